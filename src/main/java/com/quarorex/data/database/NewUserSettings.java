/*
 * Holds the user's preferences as one serializable object that NewDataSerializer writes and reads
 * whole. Fields are package-private, so code in this package can read them directly as well as
 * through the accessors. drugsLanguage takes DRUGS_LANGUAGE_PL or DRUGS_LANGUAGE_EN, set either
 * directly or from the device locale by setCurrentLanguage.
 */
package com.quarorex.data.database;

import java.io.Serializable;
import java.util.Locale;

/**
 * User settings class with all properties.
 */
public class NewUserSettings implements Serializable {
    /**
     * Kept fixed so a stored file still deserializes after compatible changes to this class;
     * changing it makes existing files fail to load, and loadData then returns null.
     */
    private static final long serialVersionUID = 2744678820117405905L;

    String userName;
    String userPhoneNumber;
    String soundName;
    String uuid;

    boolean syncOnline;
    boolean setNotifications;
    boolean useSoundToNotifications;
    boolean showMessages;
    /**
     * Starts at 0 on a new object, which matches neither language constant until a setter runs.
     */
    int drugsLanguage;

    public static final  int DRUGS_LANGUAGE_PL = 1;
    public static final  int DRUGS_LANGUAGE_EN = 2;

    public NewUserSettings() {
    }

    @Override
    public String toString() {
        // Parts are joined with no separator; for example, true, false, true gives "notifications:
        // trueshow messages: falseuse sound: true".
        String s = "notifications: " + setNotifications;
        s += "show messages: " + showMessages;
        s += "use sound: " + useSoundToNotifications;
        return s;
    }

    //public getters and setters

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isSyncOnline() {
        return syncOnline;
    }

    public void setSyncOnline(boolean syncOnline) {
        this.syncOnline = syncOnline;
    }

    public boolean isSetNotifications() {
        return setNotifications;
    }

    public void setSetNotifications(boolean setNotifications) {
        this.setNotifications = setNotifications;
    }

    public boolean isUseSoundToNotifications() {
        return useSoundToNotifications;
    }

    public void setUseSoundToNotifications(boolean useSoundToNotifications) {
        this.useSoundToNotifications = useSoundToNotifications;
    }

    public boolean isShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public int getDrugsLanguage() {
        return drugsLanguage;
    }

    public void setDrugsLanguage(int languageCode) {
        this.drugsLanguage = languageCode;
    }

    public void setCurrentLanguage() {
        // Any default locale language other than "pl", such as "de", selects English.
        if (Locale.getDefault().getLanguage().equals("pl")) {
            drugsLanguage = DRUGS_LANGUAGE_PL;
        } else {
            drugsLanguage = DRUGS_LANGUAGE_EN;
        }
    }

}
