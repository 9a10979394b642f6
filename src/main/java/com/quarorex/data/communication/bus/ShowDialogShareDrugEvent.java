package com.quarorex.data.communication.bus;

/**
 * showDialogShareDrug event mechanism.
 */
public class ShowDialogShareDrugEvent {

    /**
     * No constructor sets this, so it stays null unless the sender assigns it.
     */
    public String drugCode;
}
