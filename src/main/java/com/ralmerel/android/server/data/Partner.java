package com.ralmerel.android.server.data;

/**
 * A partner the user can mark as favourite. The selected flag is also toggled locally.
 */
public class Partner {

    private Long id;
    private String name;
    private String logoToken;
    private boolean selected;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoToken() {
        return logoToken;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
