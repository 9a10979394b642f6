/*
 * Empty event type with no fields, so only its class carries any meaning.
 */
package com.quarorex.data.communication.bus;

public class EventStateChanged {
}
