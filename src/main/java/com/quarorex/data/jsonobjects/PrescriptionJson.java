/*
 * Serializable form of a prescription: note text, drug name, unit, interval, duration and two
 * parallel lists, hours holding each dose time as a timestamp in seconds and dosage holding the
 * size at the same index. The helpers read times of day back out of those timestamps through
 * DateHelper.
 */
package com.quarorex.data.jsonobjects;

import com.quarorex.tools.DateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class PrescriptionJson implements Serializable
{
    public String data;
    public ArrayList<Long> hours;
    public ArrayList<Float> dosage;
    public int days_duration;
    public String drug;
    public int unit;
    public int interval;

    public PrescriptionJson()
    {

    }

    /**
     * Stores only drug, unit, hours, data and days_duration; the other arguments are not kept and
     * dosage stays null.
     */
    public PrescriptionJson(String name, String code, String drug, int unit, ArrayList<Long> hours, String data,
                            String phone, long created, boolean mine, int unitType, int days_duration, boolean isShared)
    {
        this.drug = drug;
        this.unit = unit;
        this.hours = hours;
        this.data = data;
        this.days_duration = days_duration;
    }

    /**
     * Returns the dosage at the first index whose hour and minute both match, or -1 when none
     * does. Example: hours for 8:00 and 20:00 with dosage 1.0 and 0.5 give 0.5 for (20, 0) and -1
     * for (12, 0).
     */
    public float getDosageSize(int _hours, int _minutes)
    {
        float dosageSize = -1f;
        int h, minutes;
        for (int i = 0; i < hours.size(); i++)
        {
            h = DateHelper.postixTimestampToField(hours.get(i), Calendar.HOUR_OF_DAY);
            minutes = DateHelper.postixTimestampToField(hours.get(i), Calendar.MINUTE);

            if (h == _hours && minutes == _minutes)
            {
                dosageSize = this.dosage.get(i);
                break;
            }
        }

        return dosageSize;
    }

    /**
     * Multiplies by 1000 because Date takes milliseconds while hours holds seconds; throws
     * NoSuchElementException when hours is empty.
     */
    public long getStartDateFromDoseHours()
    {
        long minimumDosageTimestamp = Collections.min(hours);
        return DateHelper.createPosixTimestamp(0,0,0,0,new Date(minimumDosageTimestamp *1000));
    }

    public String toString()
    {
        String s = "Drug Name: " + drug;
        s += "\nDosage Size: " + dosage.size();
        s += "\nDays Duration " + days_duration;
        s += "\nhours " + hours;
        s += "\ndosages " + dosage;

        return s;
    }

    /**
     * Minutes are ints, so 8:05 prints as 8:5, and every entry, the last included, ends with " ,
     * ".
     */
    public String showHourMinutes()
    {
        String r = "";
        for (long t : hours)
        {
            r = r + DateHelper.postixTimestampToField(t, Calendar.HOUR_OF_DAY) + ":" + DateHelper.postixTimestampToField
                    (t, Calendar.MINUTE) + " , ";
        }

        return r;
    }
}
