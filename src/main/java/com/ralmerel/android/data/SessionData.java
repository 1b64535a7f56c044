/*
 * Holds one invitation Uri in a static field that any code can read or replace.
 */
package com.ralmerel.android.data;

import android.net.Uri;

public class SessionData {

    public static Uri invitationUri;

}
