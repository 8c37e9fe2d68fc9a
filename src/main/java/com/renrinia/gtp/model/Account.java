/*
 * Holds a device account's name and whether quick sign-in is on for it; it is Serializable, so it
 * can be put in a Bundle or an Intent.
 */
package com.renrinia.gtp.model;

import java.io.Serializable;

/**
 * An account kept on the device.
 */
public class Account implements Serializable {
    /**
     * Starts as an empty string rather than null.
     */
    private String acName = "";
    private boolean quickSignInEnable;

    public String getAcName() {
        return acName;
    }

    public void setAcName(String acName) {
        this.acName = acName;
    }

    public boolean isQuickSignInEnable() {
        return quickSignInEnable;
    }

    public void setQuickSignInEnable(boolean quickSignInEnable) {
        this.quickSignInEnable = quickSignInEnable;
    }
}
