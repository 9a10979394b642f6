/*
 * Wraps one Visit in the package-private final field visit.
 */
package com.quarorex.data.jsonobjects;

public class VisitWrapper
{
    final Visit visit;

    public VisitWrapper(Visit v)
    {
        this.visit = v;
    }
}
