/*
 * Wraps one Visit in the package-private final field diag.
 */
package com.quarorex.data.jsonobjects;

public class TherapyWrapper
{
    final Visit diag;

    public TherapyWrapper(Visit v)
    {
        this.diag = v;
    }
}
