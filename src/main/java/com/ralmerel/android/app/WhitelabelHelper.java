/*
 * Maps the build's WHITELABEL id to a Whitelabel constant; this build's null id resolves to
 * VANILLA.
 */
package com.ralmerel.android.app;

import com.ralmerel.android.BuildConfig;

import java.util.Objects;

public class WhitelabelHelper {
    public static Whitelabel get() {
        return Whitelabel.byId(BuildConfig.WHITELABEL);
    }


    public enum Whitelabel {
        VANILLA(null),
        MAINZ("mainz"),
        TIPPMIX("fanxp");

        private String id = null;

        Whitelabel(String id) {
            this.id = id;
        }

        /**
         * Objects.equals lets a null id match VANILLA; any id not listed throws instead of falling
         * back to a default.
         */
        private static Whitelabel byId(String id) {
            for (Whitelabel item : Whitelabel.values()) {
                if (Objects.equals(item.id, id)) {
                    return item;
                }
            }
            throw new IllegalStateException("Uknown whitelabel " + "\"" + id + "\".");
        }
    }
}
