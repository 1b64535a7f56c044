// Stand-in of the Fotoapparat camera library (a camera is a device): selectors pick one of the
// values a device offers, or null when none fits.
package io.fotoapparat.selector;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

public final class SelectorsKt {

    /** The first selector that finds a value wins. */
    @SafeVarargs
    public static <T> Function1<Iterable<T>, T> firstAvailable(Function1<Iterable<T>, T>... selectors) {
        return offered -> {
            for (Function1<Iterable<T>, T> selector : selectors) {
                T value = selector.invoke(offered);
                if (value != null) {
                    return value;
                }
            }
            return null;
        };
    }

    static <T> Function1<Iterable<T>, T> single(T wanted) {
        return offered -> {
            for (T value : offered) {
                if (value.equals(wanted)) {
                    return value;
                }
            }
            return null;
        };
    }

    static <T> Function1<Iterable<T>, T> highest(Comparator<T> order) {
        return offered -> {
            T best = null;
            for (T value : offered) {
                if (best == null || order.compare(value, best) > 0) {
                    best = value;
                }
            }
            return best;
        };
    }
}
