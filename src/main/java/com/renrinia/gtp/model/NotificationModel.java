/*
 * Holds one announcement's title, body and date as text, each starting as an empty string rather
 * than null; it is Serializable, so it can be passed in a Bundle or an Intent.
 */
package com.renrinia.gtp.model;

import java.io.Serializable;

/**
 * An announcement.
 */
public class NotificationModel implements Serializable {
    private String notiTitle = "";
    private String notiBody = "";
    /**
     * The date is kept as text; nothing here parses or formats it.
     */
    private String notiDate = "";

    public String getNotiTitle() {
        return notiTitle;
    }

    public void setNotiTitle(String notiTitle) {
        this.notiTitle = notiTitle;
    }

    public String getNotiBody() {
        return notiBody;
    }

    public void setNotiBody(String notiBody) {
        this.notiBody = notiBody;
    }

    public String getNotiDate() {
        return notiDate;
    }

    public void setNotiDate(String notiDate) {
        this.notiDate = notiDate;
    }
}
