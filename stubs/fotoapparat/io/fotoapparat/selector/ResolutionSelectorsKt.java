// Stand-in of the Fotoapparat camera library (a camera is a device): resolution selectors.
package io.fotoapparat.selector;

import android.util.Size;

import kotlin.jvm.functions.Function1;

public final class ResolutionSelectorsKt {

    public static Function1<Iterable<Size>, Size> highestResolution() {
        return SelectorsKt.highest((a, b) -> a.getWidth() * a.getHeight() - b.getWidth() * b.getHeight());
    }
}
