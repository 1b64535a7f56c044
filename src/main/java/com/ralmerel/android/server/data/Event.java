package com.ralmerel.android.server.data;

import java.util.Date;

/**
 * One event of the events list. Getters only, so values come solely from deserialization.
 */
public class Event {

    private Long id;
    private String homeTeam;
    private String opponentTeam;
    private String city;
    private String place;
    private String eventTypeName;
    private String homeLogoToken;
    private String opponentLogoToken;
    private String backgroundImageToken;
    private String eventSponsorToken;
    /**
     * Colours are strings such as "#FF0000" for Color.parseColor, or null.
     */
    private String homeColor;
    private String opponentColor;
    private Date startDate;
    /**
     * Null when images can be sent at any time.
     */
    private Date imageSendStartDate;
    private EventPrices prices;
    /**
     * True when the user has already sent an image to this event.
     */
    private boolean mySeyu;
    private boolean active;

    public Long getId() {
        return id;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public String getOpponentTeam() {
        return opponentTeam;
    }

    public String getCity() {
        return city;
    }

    public String getPlace() {
        return place;
    }

    public String getEventTypeName() {
        return eventTypeName;
    }

    public String getHomeLogoToken() {
        return homeLogoToken;
    }

    public String getOpponentLogoToken() {
        return opponentLogoToken;
    }

    public String getBackgroundImageToken() {
        return backgroundImageToken;
    }

    public String getEventSponsorToken() {
        return eventSponsorToken;
    }

    public String getHomeColor() {
        return homeColor;
    }

    public String getOpponentColor() {
        return opponentColor;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getImageSendStartDate() {
        return imageSendStartDate;
    }

    public EventPrices getPrices() {
        return prices;
    }

    public boolean isMySeyu() {
        return mySeyu;
    }

    public boolean isActive() {
        return active;
    }
}
