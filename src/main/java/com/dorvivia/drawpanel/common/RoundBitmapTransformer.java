/*
 * A Picasso Transformation that cuts the centre square of the source and paints it into a circle
 * on a transparent square bitmap.
 */
package com.dorvivia.drawpanel.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops the centre square of the image to a circle (avatars).
 */
public class RoundBitmapTransformer implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // A 300×200 source gives size 200, an x offset of 50 and a y offset of 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the crop covers all of it; recycling it
        // then would destroy the bitmap still needed below.
        if (square != source) {
            source.recycle();
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        // The shader fills the circle of radius r centred in the square; the corners outside it
        // stay transparent in the ARGB_8888 output.
        canvas.drawCircle(r, r, r, paint);
        // Once drawn, the pixels are in output and square is no longer needed. When square is the
        // source, this also recycles the source, as Picasso expects for a transformation that
        // returns a new bitmap.
        square.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso builds its cache key from this, so every image with this transformation is
        // cached under the same "round" suffix.
        return "round";
    }
}
