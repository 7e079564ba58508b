/*
 * Draws the note's rule lines in onDraw before the text, so the text paints over them. The line
 * positions come from the text layout, so they follow wrapping and scrolling.
 */
package com.brinono.udiary.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The lined page of a note: an EditText that draws a line under each line of its text.
 */
public class LinedEditText extends AppCompatEditText {

    private final Rect lineBounds = new Rect();
    private final Paint linePaint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // The colour is given as opaque ARGB, and the stroke style draws each rule as a plain
        // line.
        linePaint.setColor(0xFF90A4AE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < getLineCount(); i++) {
            // getLineBounds fills the line's bounds and returns its baseline y; each rule is drawn
            // 4 pixels below the baseline, across the bounds' full width.
            int baseline = getLineBounds(i, lineBounds);
            canvas.drawLine(lineBounds.left, baseline + 4, lineBounds.right, baseline + 4, linePaint);
        }
        // Called after the loop, so the text and cursor are drawn above the rules.
        super.onDraw(canvas);
    }
}
