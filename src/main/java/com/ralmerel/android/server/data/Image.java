/*
 * Describes one image returned by listMyImages or getPreviewImage: its id, the event it belongs
 * to, three token strings for thumbnail, preview and original, and its creation time. It is a
 * plain bean and, unlike the event classes, is not Serializable.
 */
package com.ralmerel.android.server.data;

import java.util.Date;

public class Image {

    private Long id;
    private Long eventId;
    private String thumbnailToken;
    private String previewToken;
    private String originalToken;
    /**
     * A java.util.Date, so the converter's date handling decides how it is parsed; the getter
     * returns the same mutable object.
     */
    private Date creationDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getThumbnailToken() {
        return thumbnailToken;
    }

    public void setThumbnailToken(String thumbnailToken) {
        this.thumbnailToken = thumbnailToken;
    }

    public String getPreviewToken() {
        return previewToken;
    }

    public void setPreviewToken(String previewToken) {
        this.previewToken = previewToken;
    }

    public String getOriginalToken() {
        return originalToken;
    }

    public void setOriginalToken(String originalToken) {
        this.originalToken = originalToken;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
