/*
 * Holds one dosage as public fields, with the time of its first dose kept as a timestamp in
 * timeStampOfFirst. The day, month, year, hour and minute getters each read one Calendar field
 * from that timestamp through DateHelper. toString prints both the raw fields and these extracted
 * values.
 */
package com.quarorex.data.jsonobjects;

import com.quarorex.tools.DateHelper;

import java.util.Calendar;

public class NewDosage
{
    public int id;
    public String drugName;
    public String code;
    public float dosage;

    public String hour;

    public int dosageType;

    public String prescriptionName;
    public int prescriptionID;

    /**
     * Zero means no first dose is set; every getter below then returns -1 instead of a date field.
     */
    public long timeStampOfFirst;

    public String toString()
    {
        String s = "\ndrugName " + drugName;
        s+= "\ncode " + code;
        s+= "\ndosage " + dosage;
        s+="\nhour " + hour;
        s+= "\nprescriptionID " + prescriptionID;
        s+="\ntimeStampOfFirst: "+timeStampOfFirst;

        s+="\ntimeStampFirst (date) : " + DateHelper.timeStampPOSIXToDate(timeStampOfFirst);
        s+="\nhour (extracted)  " + getHour();
        s+="\nminutesInt (extracted)  " + getMinute();

        s+= "\nid " + id;

        return s;
    }

    public int getDayOfFirst()
    {
        return (timeStampOfFirst == 0l) ? -1 : DateHelper.postixTimestampToField(timeStampOfFirst, Calendar.DAY_OF_MONTH);
    }

    public int getMonthOfFirst()
    {
        return (timeStampOfFirst == 0l) ? -1 : DateHelper.postixTimestampToField(timeStampOfFirst, Calendar.MONTH);
    }
    public int getYearOfFirst()
    {
        return (timeStampOfFirst == 0l) ? -1 : DateHelper.postixTimestampToField(timeStampOfFirst, Calendar.YEAR);
    }

    /**
     * Asks for HOUR_OF_DAY, the 24-hour field, not HOUR.
     */
    public int getHour()
    {
        return (timeStampOfFirst == 0l) ? -1 : DateHelper.postixTimestampToField(timeStampOfFirst, Calendar.HOUR_OF_DAY);
    }

    public int getMinute()
    {
        return (timeStampOfFirst == 0l) ? -1 : DateHelper.postixTimestampToField(timeStampOfFirst, Calendar.MINUTE);
    }
}
