package com.quarorex.interfaces;

/**
 * Implemented by the activity hosting the share and observe dialogs; the dialogs call it when they
 * close.
 */
public interface MyDialogListener {

    void onFinishShareDrugDialog(String inputText);

    void onFinishObserveDrugDialog(String inputText);
}
