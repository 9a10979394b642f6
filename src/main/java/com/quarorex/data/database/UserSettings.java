/*
 * Serializable settings holder with the same fields and accessors as NewUserSettings, minus
 * drugsLanguage and its locale logic. New instances start with null strings and false flags.
 */
package com.quarorex.data.database;

import java.io.Serializable;

/**
 * User settings class with all properties.
 */
public class UserSettings implements Serializable {
    /**
     * Equal to the value in NewUserSettings, but the serialized stream also names the class. A
     * stored UserSettings read by NewDataSerializer.loadData therefore fails the cast to
     * NewUserSettings, the exception is caught there, and the result is null.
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

    public UserSettings() {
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

}
