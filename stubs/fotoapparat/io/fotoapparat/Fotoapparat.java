// Stand-in of the Fotoapparat camera library (a camera is a device): a device with a back and a
// front lens whose preview and pictures are solid grey, lighter when the flash fires.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class Fotoapparat {

    // What the device offers.
    private static final List<String> LENSES = Arrays.asList("back", "front");
    private static final List<String> FLASH_MODES = Arrays.asList("off", "on", "auto", "torch");
    private static final List<Size> RESOLUTIONS = Arrays.asList(new Size(1280, 720), new Size(640, 480), new Size(320, 240));

    private final CameraView view;
    private String lens;
    private String flash = "off";
    private Size resolution = new Size(640, 480);
    private boolean started;

    private Fotoapparat(CameraView view, Function1<Iterable<String>, String> lensPosition) {
        this.view = view;
        lens = lensPosition.invoke(LENSES);
    }

    public static Builder with(Context context) {
        return new Builder();
    }

    public boolean isAvailable(Function1<Iterable<String>, String> lensPosition) {
        return lensPosition.invoke(LENSES) != null;
    }

    /** Focus, fps and sensitivity do not change a solid-colour picture, so only these apply. */
    public void switchTo(Function1<Iterable<String>, String> lensPosition, CameraConfiguration configuration) {
        lens = pick(lensPosition, LENSES, lens);
        flash = pick(configuration.flash, FLASH_MODES, flash);
        resolution = pick(configuration.photoResolution, RESOLUTIONS, resolution);
        showPreview();
    }

    public void updateConfiguration(UpdateConfiguration configuration) {
        flash = pick(configuration.flash, FLASH_MODES, flash);
        showPreview();
    }

    public void start() {
        started = true;
        showPreview();
    }

    public void stop() {
        started = false;
        view.setBackground(null);
    }

    /** A stopped camera gives no picture (null). */
    public PhotoResult takePicture() {
        Bitmap bitmap = null;
        if (started) {
            bitmap = Bitmap.createBitmap(resolution.getWidth(), resolution.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color(true));
        }
        return new PhotoResult(bitmap);
    }

    private void showPreview() {
        if (started) {
            view.setBackgroundColor(color(false));
        }
    }

    /**
     * Grey, darker for the front lens. The flash lightens it: "on" or "torch" for a picture, only
     * "torch" for the preview.
     */
    private int color(boolean picture) {
        boolean lit = "torch".equals(flash) || (picture && "on".equals(flash));
        int level = ("front".equals(lens) ? 0x44 : 0x88) + (lit ? 0x44 : 0);
        return Color.rgb(level, level, level);
    }

    /** The selected value, or the current one when there is no selector or nothing fits. */
    private static <T> T pick(Function1<Iterable<T>, T> selector, List<T> offered, T current) {
        T value = selector != null ? selector.invoke(offered) : null;
        return value != null ? value : current;
    }

    public static class Builder {
        private CameraView view;
        private Function1<Iterable<String>, String> lensPosition;

        public Builder into(CameraView view) {
            this.view = view;
            return this;
        }

        /** A solid-colour preview looks the same at any scale. */
        public Builder previewScaleType(ScaleType scaleType) {
            return this;
        }

        public Builder lensPosition(Function1<Iterable<String>, String> lensPosition) {
            this.lensPosition = lensPosition;
            return this;
        }

        public Fotoapparat build() {
            return new Fotoapparat(view, lensPosition);
        }
    }
}
