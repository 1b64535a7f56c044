/*
 * Plain mutable holder for one social provider entry: an id, the provider and a selected flag,
 * each read and written through a getter and setter.
 */
package com.ralmerel.android.models;

import com.ralmerel.android.server.data.SocialProvider;

public class SocialProfile {

    private Long id;

    private SocialProvider socialType;

    /**
     * Starts as false until set.
     */
    private boolean selected;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SocialProvider getSocialType() {
        return socialType;
    }

    public void setSocialType(SocialProvider socialType) {
        this.socialType = socialType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
