// Stand-in of the Fotoapparat camera library (a camera is a device): preview frame rate selectors
// (a range is given by its highest frame rate).
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class PreviewFpsRangeSelectorsKt {

    public static Function1<Iterable<Integer>, Integer> highestFps() {
        return SelectorsKt.highest(Integer::compare);
    }
}
