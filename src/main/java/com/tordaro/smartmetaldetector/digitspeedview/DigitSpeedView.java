/*
 * A text view preset to bold, monospace, centred text; updateSpeed replaces the text with the
 * number in decimal, including any minus sign.
 */
package com.tordaro.smartmetaldetector.digitspeedview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a whole number in digits.
 */
public class DigitSpeedView extends TextView {

    public DigitSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        setGravity(Gravity.CENTER);
        // A freshly inflated view therefore shows 0 before any reading arrives.
        updateSpeed(0);
    }

    public void updateSpeed(int speed) {
        setText(String.valueOf(speed));
    }
}
