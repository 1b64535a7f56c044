// Stand-in of the Fotoapparat camera library (a camera is a device): lens selectors.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class LensPositionSelectorsKt {

    public static Function1<Iterable<String>, String> front() {
        return SelectorsKt.single("front");
    }

    public static Function1<Iterable<String>, String> back() {
        return SelectorsKt.single("back");
    }
}
