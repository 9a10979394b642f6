/*
 * Holds a visit or therapy entry as fields, with a VISIT_TYPE enum naming the two kinds; the
 * two-argument constructor sets only name and time.
 */
package com.quarorex.data.jsonobjects;

public class Visit
{
    public enum VISIT_TYPE
    {
        VISIT, THERAPY;
    }

    public String name;
    public String code;
    public String description;

    public String day;
    public String time;

    public String location;
    public String goal;
    public boolean therapy;

    int patient_id;
    int watcher_id;

    public int dbId;
    int id;

    public Visit()
    {

    }

    public Visit(String name, String time)
    {
        this.name = name;
        this.time = time;
    }
}
