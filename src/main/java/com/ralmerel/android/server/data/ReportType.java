/*
 * Each report category holds a label read from string resources when the enum class is
 * initialized. The application context must therefore be available before the first use of any
 * constant.
 */
package com.ralmerel.android.server.data;

import com.ralmerel.android.R;
import com.ralmerel.android.app.SeyuApplication;

public enum ReportType {
    OFFENSIVE_CONTENT(SeyuApplication.getAppContext().getString(R.string.offensive_content)),
    IMPROPER_USE(SeyuApplication.getAppContext().getString(R.string.improper_use)),
    FEEDBACK(SeyuApplication.getAppContext().getString(R.string.feedback));

    String label;

    ReportType(String literal) {
        this.label = literal;
    }
}
