/*
 * Maps one row of the dose table: a quantity with its first time, tied to one prescription, with
 * the events that point back to it exposed through an ORMLite foreign collection.
 */
package com.quarorex.data.database.ormlite.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quarorex.data.database.ormlite.DatabaseHelper;

import java.io.Serializable;

@DatabaseTable(tableName = DatabaseHelper.TABLE_DOSE)
public class Dose implements Serializable
{

	@DatabaseField(generatedId = true)
	public int id;
	public static final String COLUMN_FIRST_DATE = "firstDate";

	@DatabaseField(columnName = COLUMN_FIRST_DATE)
	public long firstDate;

	@DatabaseField
	public float quantity;

	/**
	 * Stored as the prescription's id column, and foreignAutoRefresh makes ORMLite load the full
	 * Prescription whenever a dose is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	Prescription prescription;

	@ForeignCollectionField
	public ForeignCollection<Event> events;

	/**
	 * No-argument constructor that ORMLite uses when it builds rows.
	 */
	Dose()
	{
	}

	public Dose(long firstDate, float quantity)
	{
		this.firstDate = firstDate;
		this.quantity = quantity;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(id).append("\n");
		sb.append("firstDate=").append(firstDate).append("\n");
		sb.append("quantity=").append(quantity).append("\n");
		return sb.toString();
	}

	public Prescription getPrescription()
	{
		return prescription;
	}

	public void setPrescription(Prescription prescription)
	{
		this.prescription = prescription;
	}

}
