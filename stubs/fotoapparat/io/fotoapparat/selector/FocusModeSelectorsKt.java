// Stand-in of the Fotoapparat camera library (a camera is a device): focus mode selectors.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class FocusModeSelectorsKt {

    public static Function1<Iterable<String>, String> autoFocus() {
        return SelectorsKt.single("auto");
    }

    public static Function1<Iterable<String>, String> continuousFocusPicture() {
        return SelectorsKt.single("continuous-picture");
    }

    public static Function1<Iterable<String>, String> fixed() {
        return SelectorsKt.single("fixed");
    }
}
