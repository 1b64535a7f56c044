/*
 * Lists the three publication targets a PhotoData can request.
 */
package com.ralmerel.android.server.data;

public enum PublicationType {
    ARENA,
    ARENA_SOCIAL_MEDIA,
    SOCIAL_MEDIA
}
