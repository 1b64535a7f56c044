// Stand-in of the Fotoapparat camera library (a camera is a device): flash mode selectors.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class FlashSelectorsKt {

    public static Function1<Iterable<String>, String> autoFlash() {
        return SelectorsKt.single("auto");
    }

    public static Function1<Iterable<String>, String> off() {
        return SelectorsKt.single("off");
    }

    public static Function1<Iterable<String>, String> on() {
        return SelectorsKt.single("on");
    }

    public static Function1<Iterable<String>, String> torch() {
        return SelectorsKt.single("torch");
    }
}
