/*
 * Maps one row of the prescription table and derives schedule data from it. The drug is linked to
 * either a Polish or an English drug row. The doses and events that point to this prescription
 * come through ORMLite foreign collections, which the list getters copy into ArrayLists. startDate
 * holds seconds since the epoch, which getStartDate and getCalculatedExpirationDateInPOSIX convert
 * to and from milliseconds.
 */
package com.quarorex.data.database.ormlite.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quarorex.data.database.ormlite.DatabaseHelper;
import com.quarorex.tools.DateHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = DatabaseHelper.TABLE_PRESCRIPTION)
public class Prescription implements Serializable
{
	public static final transient int UNIT_PILL = 0;
	public static final transient int UNIT_SPOON = 1;
	public static final transient int UNIT_GRAM = 2;
	public static final transient int UNIT_DROP = 3;
	public static final transient int UNIT_INHALATION = 4;

	public static final transient String COLUMN_IS_OWNER = "isOwner";

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField
	public String code;

	@DatabaseField
	public String note;

	@DatabaseField
	public long startDate;

	@DatabaseField
	public int daysInterval;

	@DatabaseField
	public int unitType;

	@DatabaseField
	public int days;

	@DatabaseField(columnName = COLUMN_IS_OWNER)
	public boolean isOwner;

	@DatabaseField
	public boolean shared;

	/**
	 * transient keeps these links and the collections below out of Java serialization, so a
	 * deserialized copy has them null.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public transient Drug_PL drugPl;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public transient Drug_EN drugEn;

	@ForeignCollectionField
	public transient ForeignCollection<Dose> doses;

	@ForeignCollectionField
	public transient ForeignCollection<Event> events;

	// statistics
	int nrDosagesPerDay;

	Prescription()
	{
		// needed by ormlite
	}

	public Prescription(String code, String note)
	{
		this.code = code;
		this.note = note;
	}

	public Prescription(long startDate, int interval, int drugTypeUnit,
											int treatmentLengthInDays)
	{
		this.startDate = startDate;
		this.daysInterval = interval;
		this.unitType = drugTypeUnit;
		this.days = treatmentLengthInDays;
	}

	public int getNrDosagesPerDay()
	{
		return nrDosagesPerDay;
	}

	public long getStartDatePOSIX()
	{
		return this.startDate;
	}

	/**
	 * startDate is in seconds, so it is scaled by 1000 to the milliseconds Date expects. For
	 * example, 1000000 becomes 1000000000 ms.
	 */
	public Date getStartDate()
	{
		return new Date(this.startDate
				* 1000);
	}

	public ArrayList<Float> getArrayOfDosageSizes()
	{
		ArrayList<Float> dosageSizes = new ArrayList<Float>();
		for (Dose d : this.doses)
		{
			dosageSizes.add(d.quantity);
		}
		return dosageSizes;
	}

	public ArrayList<Long> getArrayOfDosageHours()
	{
		ArrayList<Long> dosageHours = new ArrayList<Long>();
		for (Dose d : this.doses)
		{
			dosageHours.add(d.firstDate);
		}
		return dosageHours;
	}

	public long getCalculatedExpirationDateInPOSIX()
	{
		// Passes the start date and days to DateHelper.getNextDay, then divides the resulting
		// milliseconds by 1000 to return seconds.
		Date expDate = DateHelper.getNextDay(this.getStartDate(),
				this.days);
		return expDate.getTime() / 1000;
	}

	public ArrayList<Dose> getDoses()
	{
		ArrayList<Dose> doses = new ArrayList<Dose>();
		for (Dose d : this.doses)
		{
			doses.add(d);
		}
		return doses;
	}

	public String getDrugName()
	{
		// When both links are set, the Polish drug's name is used, and the English name is read
		// only when drugPl is null.
		return drugPl != null ? drugPl.name : drugEn.name;
	}

	/**
	 * Returns the dose with the smallest firstDate, or null when the collection is null or empty.
	 * Because the comparison is strict, a tie keeps the first dose met in iteration order.
	 */
	public Dose getFirstDose()
	{
		if (this.doses == null || this.doses.size() == 0)
		{
			return null;
		}
		Dose dose = null;
		long earliestFirstDate = Long.MAX_VALUE;
		for (Dose d : this.doses)
		{
			if (d.firstDate < earliestFirstDate)
			{
				dose = d;
				earliestFirstDate = d.firstDate;
			}
		}
		return dose;
	}

	public void setNrDosagesPerDay(int nrDosagesPerDay)
	{
		this.nrDosagesPerDay = nrDosagesPerDay;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\nid=").append(id).append("\n");
		sb.append("note=").append(note).append("\n");
		sb.append("code=").append(code).append("\n");
		sb.append("startDate=").append(startDate).append("\n");
		sb.append("interval=").append(daysInterval).append("\n");
		sb.append("drugUnit=").append(unitType).append("\n");
		sb.append("lengthDays=").append(days).append("\n");
		// The NOT-DB line is the in-memory count, and the DB line is the size of the loaded doses
		// collection.
		sb.append("nrDosages[NOT-DB]=").append(nrDosagesPerDay).append("\n");
		if (this.doses != null)
		{
			sb.append("nrDosages[DB]=").append(this.doses.size()).append("\n");
			sb.append("dosages:\n");
			for (Dose d : this.doses)
			{
				sb.append(d.toString()).append("\n");
			}
		}

		return sb.toString();
	}
}
