/*
 * Holds an examination or therapy entry as fields; the constructors fill only the name and time,
 * plus the day in the three-argument form.
 */
package com.quarorex.data.jsonobjects;

public class NewExamination
{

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

    public NewExamination()
    {

    }

    public NewExamination(String n, String time)
    {
        this.name = n;
        this.time = time;
    }

    /**
     * The second argument is stored in day, not time.
     */
    public NewExamination(String name, String date, String time)
    {
        this.name = name;
        this.time = time;
        this.day = date;
    }
}
