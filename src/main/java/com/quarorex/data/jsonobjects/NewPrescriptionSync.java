/*
 * Holds a list of PrescriptionJson entries in the package-private field monitored.
 */
package com.quarorex.data.jsonobjects;

import java.util.ArrayList;

public class NewPrescriptionSync
{
    ArrayList<PrescriptionJson> monitored;

    public NewPrescriptionSync()
    {

    }
}
