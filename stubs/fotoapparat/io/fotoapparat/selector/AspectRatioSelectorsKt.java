// Stand-in of the Fotoapparat camera library (a camera is a device): aspect ratio selectors.
package io.fotoapparat.selector;

import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class AspectRatioSelectorsKt {

    /** Applies selector to the 4:3 resolutions only. */
    public static Function1<Iterable<Size>, Size> standardRatio(Function1<Iterable<Size>, Size> selector) {
        return offered -> {
            List<Size> standard = new ArrayList<>();
            for (Size size : offered) {
                if (size.getWidth() * 3 == size.getHeight() * 4) {
                    standard.add(size);
                }
            }
            return selector.invoke(standard);
        };
    }
}
