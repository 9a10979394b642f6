/*
 * Holds a user's name and phone number as plain strings.
 */
package com.quarorex.data.jsonobjects;

public class UserInfo
{
    public String name;
    public String phone;
}
