/*
 * Lists the two display kinds PhotoData can name as targetDisplay.
 */
package com.ralmerel.android.server.data;

public enum DisplayType {
    CUBE,
    LED_PANEL
}
