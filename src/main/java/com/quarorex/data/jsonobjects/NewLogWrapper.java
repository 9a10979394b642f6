/*
 * Bundles a Dose, its PrescriptionLog, a code and a log id into one holder with final fields.
 */
package com.quarorex.data.jsonobjects;

import com.quarorex.data.database.ormlite.model.Dose;

public class NewLogWrapper
{
    public final Dose dsg;
    public final PrescriptionLog log;
    public final String code;
    public final long logId;

    public NewLogWrapper(Dose dosage, PrescriptionLog log, String code, long id)
    {
        this.dsg = dosage;
        this.log = log;
        this.code = code;
        this.logId = id;
    }

    /**
     * Throws NullPointerException if dsg or log was passed in as null, since both are
     * dereferenced.
     */
    public String toString()
    {
        String s = "\n dose: " + dsg.toString();

        s+= "\n code: " + this.code;
        s+= "\n logDBId: " + logId ;
        s+="\n taken: " + this.log.completed;
        s+="\n takenAt: " + this.log.taken_at;

        return s;
    }
}
