// Stand-in of the Fotoapparat camera library (a camera is a device): a taken picture.
package io.fotoapparat.result;

import android.graphics.Bitmap;

public class BitmapPhoto {

    public final Bitmap bitmap;
    public final int rotationDegrees;

    public BitmapPhoto(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }
}
