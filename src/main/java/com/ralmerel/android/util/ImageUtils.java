/*
 * Paints a text view's glyphs with a vertical two-color gradient shader.
 */
package com.ralmerel.android.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

public class ImageUtils {

    public static void makeTextGradient(TextView textView) {
        // The gradient spans y 0 to 100 pixels, and CLAMP extends the end color past that.
        Shader textShader = new LinearGradient(
                0, 0, 0, 100,
                Color.parseColor("#B82086"), Color.parseColor("#E81D41"),
                Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
    }
}
