/*
 * Makes a drawable's reported size whatever setBounds last set, not the inner image's own size.
 * Bounds are passed through to the inner drawable, and the intrinsic width and height are read
 * back from them. Drawing, alpha and the color filter go straight to the inner drawable. A null
 * inner drawable draws nothing and reports itself transparent.
 */
package com.welbelix.klitron.classes;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable at this one's bounds, and reports those bounds as its own size, so a
 * compound drawable keeps the size that setBounds gave it.
 */
public class WrappedDrawable extends Drawable {

    private final Drawable drawable;

    public WrappedDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The super call records the bounds that getBounds returns; without it the intrinsic size
        // would stay 0.
        super.setBounds(left, top, right, bottom);
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    /**
     * Before setBounds the bounds are empty, giving 0 by 0; after setBounds(0, 0, 48, 24) this
     * returns 48 and the height 24.
     */
    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable == null ? PixelFormat.TRANSPARENT : drawable.getOpacity();
    }
}
