// Stand-in of the Fotoapparat camera library (a camera is a device): the result of takePicture,
// delivered on the main thread.
package io.fotoapparat.result;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function1;

public class PhotoResult {

    private final Bitmap bitmap;

    /** bitmap is null when no picture was taken. */
    public PhotoResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Pending toBitmap() {
        return new Pending(bitmap != null ? new BitmapPhoto(bitmap, 0) : null);
    }

    public static class Pending {
        private final BitmapPhoto photo;

        Pending(BitmapPhoto photo) {
            this.photo = photo;
        }

        public Pending transform(Function1<BitmapPhoto, BitmapPhoto> transformer) {
            return new Pending(photo != null ? transformer.invoke(photo) : null);
        }

        /** The listener gets null when there is no picture. */
        public void whenDone(WhenDoneListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.whenDone(photo));
        }
    }

    public interface WhenDoneListener {
        void whenDone(BitmapPhoto photo);
    }
}
