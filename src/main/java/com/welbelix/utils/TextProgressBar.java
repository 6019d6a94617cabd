/*
 * A progress bar that draws a white text label, starting as "0%", near its right edge. Each
 * constructor calls initializeProgressBar, so the paint exists before onDraw runs. The text size
 * is chosen there, and onDraw chooses the horizontal offset; both choices come from the screen
 * density. setProgressText replaces the label.
 */
package com.welbelix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welbelix.cleverlok.R;

/**
 * Progress bar that draws a progress text over itself
 */
public class TextProgressBar extends ProgressBar
{
    private String mProgressText;
    private Paint mProgressPaint;

    public TextProgressBar( Context context ) {
        super( context );
        initializeProgressBar();
    }

    public TextProgressBar( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initializeProgressBar();
    }

    public TextProgressBar( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        initializeProgressBar();
    }

    public void initializeProgressBar(){
        mProgressText = "0%";
        mProgressPaint = new Paint();
        // Sizes are pixel values picked per density; any density not listed, such as 160, gets the
        // same 50 as 640.
        int dpi = this.getResources().getDisplayMetrics().densityDpi;
        // Text size depends on screen density
        switch ( dpi )
        {
            case 213:
                mProgressPaint.setTextSize(14f);
                break;
            case 240:
                mProgressPaint.setTextSize(16f);
                break;
            case 320:
                mProgressPaint.setTextSize(30);
                break;
            case 480:
                mProgressPaint.setTextSize(40);
                break;
            case 640:
                mProgressPaint.setTextSize(50f);
                break;
            default:
                mProgressPaint.setTextSize(50f);
                break;
        }
        mProgressPaint.setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected synchronized void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        Rect bounds = new Rect();
        mProgressPaint.getTextBounds( mProgressText, 0, mProgressText.length(), bounds );
        int dpi = this.getResources().getDisplayMetrics().densityDpi;
        int x;
        // Text is placed near the right edge, offset by screen density
        switch ( dpi )
        {
            case 213:
                // Example: a 500-pixel-wide bar at 213 dpi starts its text at x = 430.
                x = getWidth() - 70;
                break;
            case 240:
                x = getWidth() - 80;
                break;
            case 320:
                x = getWidth() - 100;
                break;
            case 480:
                x = getWidth() - 120;
                break;
            case 640:
                x = getWidth() - 140;
                break;
            default:
                x = getWidth() - 140;
                break;
        }

        // getTextBounds measures from the baseline, so centerY is usually negative. With a height
        // of 60 and bounds from -20 to 0, centerY is -10 and the baseline lands at 40, which
        // centres the glyphs vertically.
        int y = getHeight() / 2 - bounds.centerY();
        canvas.drawText( mProgressText, x, y, mProgressPaint );
    }

    /**
     * Holds the same lock as onDraw, so the label is not swapped while a draw is running.
     */
    public synchronized void setProgressText( String text ){
        mProgressText = text;
        drawableStateChanged();
    }
}
