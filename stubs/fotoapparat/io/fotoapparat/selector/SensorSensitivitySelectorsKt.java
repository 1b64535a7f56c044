// Stand-in of the Fotoapparat camera library (a camera is a device): sensor sensitivity (ISO)
// selectors.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class SensorSensitivitySelectorsKt {

    public static Function1<Iterable<Integer>, Integer> highestSensorSensitivity() {
        return SelectorsKt.highest(Integer::compare);
    }
}
