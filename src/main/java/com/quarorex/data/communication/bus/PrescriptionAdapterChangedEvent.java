package com.quarorex.data.communication.bus;

/**
 * Prescription changed.
 */
public class PrescriptionAdapterChangedEvent {
}
