/*
 * Holds one dosage entry as plain public fields: drug, amount, time of day, dosage type and owning
 * prescription.
 */
package com.quarorex.data.jsonobjects;

class Dosage
{
    public int id;
    public String drugName;
    public String code;
    public int dosage;

    public String hour;
    public int hourInt;
    public int minutesInt;
    public int dosageType;

    public String prescriptionName;
    public int prescriptionID;
}
