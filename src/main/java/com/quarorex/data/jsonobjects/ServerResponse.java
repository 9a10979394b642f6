/*
 * Holds a server reply: a success flag and a code string.
 */
package com.quarorex.data.jsonobjects;

public class ServerResponse{

    public boolean success;

    public String code;

    public ServerResponse(){

    }
}
