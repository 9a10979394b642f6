/*
 * Maps one row of the event table: a dated entry tied to a dose and a prescription, with one int
 * for whether it was confirmed and one for its sync state. Both ints take the constants declared
 * below, and both foreign links are loaded in full whenever an event is read.
 */
package com.quarorex.data.database.ormlite.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quarorex.data.database.ormlite.DatabaseHelper;

@DatabaseTable(tableName = DatabaseHelper.TABLE_EVENT)
public class Event
{
	Event()
	{

	}

	public static final String PRESCRIPTION_COLUMN_ID = "prescription_id";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CONFIRMED = "confirmed";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_SYNCED = "synced";
	/**
	 * These values go in the synced column. None of them is zero, so an Event made with the
	 * no-argument constructor and never loaded holds none of them.
	 */
	public final static int SYNC_NOT_SYNCED_AND_NOT_ON_SERVER = 1;
	public final static int SYNC_NOT_SYNCED_AND_ON_SERVER = 2;
	public final static int SYNC_YES = 3;

	/**
	 * These values go in the confirmed column. 0 is the default of a new int field, so an unset
	 * event reads as undefined.
	 */
	public final static int CONFIRMED_TYPE_UNDEFINED = 0;
	public final static int CONFIRMED_TYPE_YES = 1;

	public final static int CONFIRMED_TYPE_NO = 2;

	@DatabaseField(columnName = COLUMN_ID, generatedId = true)
	public int id;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public Dose dose;

	/**
	 * Uses the column name held in PRESCRIPTION_COLUMN_ID, while dose keeps ORMLite's default
	 * column name for foreign fields.
	 */
	@DatabaseField(columnName = PRESCRIPTION_COLUMN_ID, foreign = true, foreignAutoRefresh = true)
	public Prescription prescription;

	@DatabaseField(columnName = COLUMN_CONFIRMED)
	public int confirmed;

	@DatabaseField(columnName = COLUMN_DATE)
	public long date;

	@DatabaseField(columnName = COLUMN_SYNCED)
	public int synced;

	public Event(int confirmed, long date, int synced, Dose dose,
							 Prescription prescription)
	{
		this.confirmed = confirmed;
		this.date = date;
		this.synced = synced;
		this.dose = dose;
		this.prescription = prescription;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\nid=").append(id).append("\n");
		sb.append("date=").append(date).append("\n");
		sb.append("synced=").append(synced).append("\n");
		sb.append("confirmed=").append(confirmed).append("\n");
		return sb.toString();
	}

}
