/*
 * Records one dose event: when it was taken, whether it was completed, whether it was late, and a
 * prescription id in prId.
 */
package com.quarorex.data.jsonobjects;

public class PrescriptionLog
{
    public long taken_at;
    public boolean completed;
    public boolean late;
    public int prId;

    public PrescriptionLog(long taken_at, boolean completed, boolean late)
    {
        this.taken_at = taken_at;
        this.completed = completed;
        this.late = late;
    }

    /**
     * Leaves every field at its default: taken_at 0, both flags false, prId 0.
     */
    public PrescriptionLog()
    {

    }

    /**
     * This form always marks the entry as not late.
     */
    public PrescriptionLog(long taken_at, boolean completed)
    {
        this.taken_at = taken_at;
        this.completed = completed;
        this.late = false;
    }

    public String toString()
    {
        String s = "\ntakenAt: " + this.taken_at;
        s += "\ncompleleted: " + this.completed;
        s += "\nlate: " + this.late;
        s += "\nprId: " + this.prId;

        return s;
    }
}
