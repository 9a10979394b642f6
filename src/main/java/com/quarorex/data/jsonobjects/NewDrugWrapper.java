/*
 * Wraps a Prescription model as a PrescriptionJson in the final field rx, built once in the
 * constructor by copying the note, duration, interval, unit, drug name and the parallel dose-size
 * and dose-hour lists.
 */
package com.quarorex.data.jsonobjects;

import com.quarorex.data.database.ormlite.model.Prescription;

public class NewDrugWrapper
{
    public final PrescriptionJson rx;

    public NewDrugWrapper(Prescription p)
    {
        this.rx = convertPrescriptionToPrescriptionJson(p);

    }

    private static PrescriptionJson convertPrescriptionToPrescriptionJson(Prescription p)
    {

        PrescriptionJson pJson = new PrescriptionJson();

        pJson.data = p.note;
        pJson.days_duration = p.days;
        pJson.dosage = p.getArrayOfDosageSizes();
        pJson.drug = p.getDrugName();
        pJson.hours = p.getArrayOfDosageHours();
        pJson.interval = p.daysInterval;
        pJson.unit = p.unitType;


        return pJson;
    }
}
