/*
 * Holds what getEventData returns: the event id, four token strings, a footer flag, fan messages,
 * prices and a test-user flag. It is a plain bean with getters and setters. Because it is
 * Serializable, serializing an instance also serializes its message list and EventPrices, so those
 * objects must be serializable at runtime.
 */
package com.ralmerel.android.server.data;

import java.io.Serializable;
import java.util.List;

public class EventInfo implements Serializable {

    private Long id;
    private String homeLogoToken;
    private String opponentLogoToken;
    private String selfieSponsorToken;
    private String approveSponsorToken;
    /**
     * Primitive, so it is false when never set, while the boxed testUser stays null.
     */
    private boolean footerShown;
    private List<FanMessage> messages;
    private EventPrices prices;
    private Boolean testUser;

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
     * Returns the stored list itself, not a copy, and may return null.
     */
    public List<FanMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<FanMessage> messages) {
        this.messages = messages;
    }

    public EventPrices getPrices() {
        return prices;
    }

    public void setPrices(EventPrices prices) {
        this.prices = prices;
    }

    /**
     * Returns the boxed value, which is null when unset, so a caller needs a null check before
     * treating it as a boolean.
     */
    public Boolean isTestUser() {
        return testUser;
    }

    public void setTestUser(Boolean testUser) {
        this.testUser = testUser;
    }
}
