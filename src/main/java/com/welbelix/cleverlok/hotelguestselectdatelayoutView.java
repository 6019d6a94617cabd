/*
 * Custom LinearLayout that fills itself by inflating the hotelguestselectdatelayout layout into
 * itself when constructed.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

class hotelguestselectdatelayoutView extends LinearLayout {
    public hotelguestselectdatelayoutView(Context context)
    {
        super(context);
        MainSmartLockActivity.getInstance().getLayoutInflater().inflate(R.layout.hotelguestselectdatelayout, null);

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Passing this as root with attachToRoot true adds the layout's views as children of this
        // view.
        li.inflate(R.layout.hotelguestselectdatelayout, this,true);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
