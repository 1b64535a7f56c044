package com.ralmerel.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that keeps the image only where the mask drawable is opaque. The mask is
 * inset by the given number of pixels on every side, leaving a transparent margin.
 */
public class MaskTransformation implements Transformation {

    private final Context context;
    private final int maskId;
    private final int inset;

    public MaskTransformation(Context context, int maskId) {
        this(context, maskId, 0);
    }

    public MaskTransformation(Context context, int maskId, int inset) {
        this.context = context;
        this.maskId = maskId;
        this.inset = inset;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Drawable mask = ContextCompat.getDrawable(context, maskId);
        mask.setBounds(inset, inset, source.getWidth() - inset, source.getHeight() - inset);
        mask.draw(canvas);

        // SRC_IN keeps the source pixels only where the mask has been drawn.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "mask(" + maskId + "," + inset + ")";
    }
}
