// Stand-in of the Fotoapparat camera library (a camera is a device): a change to a running camera.
package io.fotoapparat.configuration;

import kotlin.jvm.functions.Function1;

public class UpdateConfiguration {

    public Function1<Iterable<String>, String> flash;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UpdateConfiguration configuration = new UpdateConfiguration();

        public Builder flash(Function1<Iterable<String>, String> selector) {
            configuration.flash = selector;
            return this;
        }

        public UpdateConfiguration build() {
            return configuration;
        }
    }
}
