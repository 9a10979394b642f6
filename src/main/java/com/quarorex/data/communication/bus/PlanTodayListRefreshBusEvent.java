/*
 * Event type with no fields; receivers learn nothing except that it was sent.
 */
package com.quarorex.data.communication.bus;

public class PlanTodayListRefreshBusEvent {
}
