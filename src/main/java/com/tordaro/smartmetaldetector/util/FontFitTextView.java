/*
 * Recomputes the text size whenever the width or the text changes. Each pass starts from the size
 * set at construction, so the text can grow back as well as shrink.
 */
package com.tordaro.smartmetaldetector.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text view that shrinks its text size until the text fits its width.
 */
public class FontFitTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8f;

    private final float maxTextSize;

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    private void refitText(String text, int textWidth) {
        int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so calls made then return here without touching the size.
        if (availableWidth <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        // The floor is 8 scaled pixels. With a scaled density of 2 that is 16 px, and the text
        // stops shrinking there even if it still overflows.
        float minSize = MIN_TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
        while (size > minSize && paint.measureText(text) > availableWidth) {
            // Steps down 1 px per pass. From 40 px, text measuring 300 px in 200 px of room keeps
            // shrinking until measureText reports at most 200 px.
            size -= 1;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }
}
