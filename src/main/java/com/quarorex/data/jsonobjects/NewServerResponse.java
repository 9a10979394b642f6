/*
 * Holds a server reply: a success flag and a code string.
 */
package com.quarorex.data.jsonobjects;

public class NewServerResponse
{
    public boolean success;
    public String code;

    public NewServerResponse()
    {

    }
}
