// Stand-in of the Fotoapparat camera library (a camera is a device): the selectors a camera is
// set up with.
package io.fotoapparat.configuration;

import android.util.Size;

import kotlin.jvm.functions.Function1;

public class CameraConfiguration {

    public Function1<Iterable<Size>, Size> photoResolution;
    public Function1<Iterable<String>, String> focusMode;
    public Function1<Iterable<String>, String> flash;
    public Function1<Iterable<Integer>, Integer> previewFpsRange;
    public Function1<Iterable<Integer>, Integer> sensorSensitivity;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Every selector not set on this builder stays null, unlike the library, whose builder
         * starts from default selectors; the camera stub then keeps its current value for a null
         * selector.
         */
        private final CameraConfiguration configuration = new CameraConfiguration();

        public Builder photoResolution(Function1<Iterable<Size>, Size> selector) {
            configuration.photoResolution = selector;
            return this;
        }

        public Builder focusMode(Function1<Iterable<String>, String> selector) {
            configuration.focusMode = selector;
            return this;
        }

        public Builder flash(Function1<Iterable<String>, String> selector) {
            configuration.flash = selector;
            return this;
        }

        public Builder previewFpsRange(Function1<Iterable<Integer>, Integer> selector) {
            configuration.previewFpsRange = selector;
            return this;
        }

        public Builder sensorSensitivity(Function1<Iterable<Integer>, Integer> selector) {
            configuration.sensorSensitivity = selector;
            return this;
        }

        public CameraConfiguration build() {
            return configuration;
        }
    }
}
