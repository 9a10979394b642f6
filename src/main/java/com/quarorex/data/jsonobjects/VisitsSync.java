/*
 * Declares no fields and only an empty no-argument constructor.
 */
package com.quarorex.data.jsonobjects;

public class VisitsSync
{
    public VisitsSync()
    {

    }
}
