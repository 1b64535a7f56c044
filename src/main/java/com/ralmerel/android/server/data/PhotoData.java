/*
 * Describes a photo upload and is sent as the json part of sendImage, alongside the image bytes.
 * The five-argument constructor sets the event, publication type, fan message id, custom message
 * and target display. Those five fields have getters only, so they cannot be changed after
 * construction.
 */
package com.ralmerel.android.server.data;

public class PhotoData {

    private Long eventId;
    private PublicationType publicationType;
    private Long fanMessageId;
    private String customMessage;
    private DisplayType targetDisplay;
    private String email;
    private String participantEmails;

    /**
     * With this constructor the first five fields stay null, because they have no setters.
     */
    public PhotoData() {
    }

    public PhotoData(Long eventId, PublicationType publicationType, Long fanMessageId, String customMessage, DisplayType targetDisplay) {
        this.eventId = eventId;
        this.publicationType = publicationType;
        this.fanMessageId = fanMessageId;
        this.customMessage = customMessage;
        this.targetDisplay = targetDisplay;
    }

    public Long getEventId() {
        return eventId;
    }

    public PublicationType getPublicationType() {
        return publicationType;
    }

    public Long getFanMessageId() {
        return fanMessageId;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public DisplayType getTargetDisplay() {
        return targetDisplay;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Only email and participantEmails can be filled after construction.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getParticipantEmails() {
        return participantEmails;
    }

    public void setParticipantEmails(String participantEmails) {
        this.participantEmails = participantEmails;
    }
}
