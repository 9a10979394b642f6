/*
 * Maps one row of the Polish drug name table, and is Serializable: a generated id, the name, and
 * the prescriptions that reference this drug.
 */
package com.quarorex.data.database.ormlite.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quarorex.data.database.ormlite.DatabaseHelper;

import java.io.Serializable;

@DatabaseTable(tableName = DatabaseHelper.TABLE_DRUG_PL)
public class Drug_PL implements Serializable
{

	public static final String COLUMN_NAME = "name";

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = COLUMN_NAME)
	public String name;

	@ForeignCollectionField
	public ForeignCollection<Prescription> prescriptions;

	/**
	 * No-argument constructor that ORMLite needs to build rows.
	 */
	Drug_PL()
	{
	}

	public Drug_PL(String name)
	{
		this.name = name;
	}

}
