/*
 * Stand-in for the toggle button layout library (not served by any registry): a row of toggles,
 * each known by its id, that reports every change to its listener. Its toggles are the
 * ToggleButtons that the layout puts in it; one at a time is on, unless the layout sets
 * app:multipleSelection.
 */
package com.savvyapps.togglebuttonlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class ToggleButtonLayout extends LinearLayout {

    private Function3<ToggleButtonLayout, Toggle, Boolean, Unit> listener;
    private final boolean multipleSelection;

    public ToggleButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        multipleSelection = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "multipleSelection", false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            ((ToggleButton) getChildAt(i)).setOnCheckedChangeListener((view, checked) -> {
                for (int j = 0; checked && !multipleSelection && j < getChildCount(); j++) {
                    if (getChildAt(j) != view) {
                        ((ToggleButton) getChildAt(j)).setChecked(false);
                    }
                }
                if (listener != null) {
                    listener.invoke(this, new Toggle(view.getId()), checked);
                }
            });
        }
    }

    public void setToggled(int id, boolean toggled) {
        ((ToggleButton) findViewById(id)).setChecked(toggled);
    }

    /** Turns every toggle off. */
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ToggleButton) getChildAt(i)).setChecked(false);
        }
    }

    public void setOnToggledListener(Function3<ToggleButtonLayout, Toggle, Boolean, Unit> listener) {
        this.listener = listener;
    }
}
