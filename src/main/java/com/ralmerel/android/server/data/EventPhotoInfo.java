/*
 * Carries the per-event settings returned by getSelfieData. It repeats EventInfo's id, token and
 * footer fields, but has only a hasMessages flag where EventInfo has a message list and prices. It
 * is a Serializable bean with plain getters and setters.
 */
package com.ralmerel.android.server.data;

import java.io.Serializable;

public class EventPhotoInfo implements Serializable {

    private Long id;
    private String homeLogoToken;
    private String opponentLogoToken;
    private String selfieSponsorToken;
    private String approveSponsorToken;
    /**
     * Primitive, so it is false when never set.
     */
    private boolean footerShown;
    private Boolean hasMessages;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHomeLogoToken() {
        return homeLogoToken;
    }

    public void setHomeLogoToken(String homeLogoToken) {
        this.homeLogoToken = homeLogoToken;
    }

    public String getOpponentLogoToken() {
        return opponentLogoToken;
    }

    public void setOpponentLogoToken(String opponentLogoToken) {
        this.opponentLogoToken = opponentLogoToken;
    }

    public String getSelfieSponsorToken() {
        return selfieSponsorToken;
    }

    public void setSelfieSponsorToken(String selfieSponsorToken) {
        this.selfieSponsorToken = selfieSponsorToken;
    }

    public String getApproveSponsorToken() {
        return approveSponsorToken;
    }

    public void setApproveSponsorToken(String approveSponsorToken) {
        this.approveSponsorToken = approveSponsorToken;
    }

    public boolean isFooterShown() {
        return footerShown;
    }

    public void setFooterShown(boolean footerShown) {
        this.footerShown = footerShown;
    }

    /**
     * Returns a Boolean that is null when no value was set, so callers must check for null before
     * unboxing.
     */
    public Boolean isHasMessages() {
        return hasMessages;
    }

    public void setHasMessages(Boolean hasMessages) {
        this.hasMessages = hasMessages;
    }
}
