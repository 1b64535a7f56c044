/*
 * Groups an event's integer prices: one for each photo or message option, an emoji price and a
 * minimum price. An EventInfo embeds one instance. The no-argument constructor sets every price to
 * 0, so any deserializer that builds instances through it leaves absent prices at 0 rather than
 * null.
 */
package com.ralmerel.android.server.data;

import java.io.Serializable;

public class EventPrices implements Serializable {

    private Integer normalPhoto;
    private Integer guaranteedPhoto;
    private Integer defaultMessage;
    private Integer chosenMessage;
    private Integer customMessage;
    private Integer emoji;
    private Integer minimumPrice;

    /**
     * Starting at 0 means the getters return 0, not null, until a setter runs; a setter can still
     * store null.
     */
    public EventPrices() {
        this.normalPhoto = 0;
        this.guaranteedPhoto = 0;
        this.defaultMessage = 0;
        this.chosenMessage = 0;
        this.customMessage = 0;
        this.emoji = 0;
        this.minimumPrice = 0;
    }

    public Integer getNormalPhoto() {
        return normalPhoto;
    }

    public void setNormalPhoto(Integer normalPhoto) {
        this.normalPhoto = normalPhoto;
    }

    public Integer getGuaranteedPhoto() {
        return guaranteedPhoto;
    }

    public void setGuaranteedPhoto(Integer guaranteedPhoto) {
        this.guaranteedPhoto = guaranteedPhoto;
    }

    public Integer getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(Integer defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public Integer getChosenMessage() {
        return chosenMessage;
    }

    public void setChosenMessage(Integer chosenMessage) {
        this.chosenMessage = chosenMessage;
    }

    public Integer getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(Integer customMessage) {
        this.customMessage = customMessage;
    }

    public Integer getEmoji() {
        return emoji;
    }

    public void setEmoji(Integer emoji) {
        this.emoji = emoji;
    }

    public Integer getMinimumPrice() {
        return minimumPrice;
    }

    public void setMinimumPrice(Integer minimumPrice) {
        this.minimumPrice = minimumPrice;
    }
}
