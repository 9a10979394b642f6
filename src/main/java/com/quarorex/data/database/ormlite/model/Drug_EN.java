/*
 * Maps one row of the English drug name table: a generated id, the name, and the prescriptions
 * that reference this drug.
 */
package com.quarorex.data.database.ormlite.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quarorex.data.database.ormlite.DatabaseHelper;

@DatabaseTable(tableName = DatabaseHelper.TABLE_DRUG_EN)
public class Drug_EN
{

	public static final String COLUMN_NAME = "name";

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = COLUMN_NAME)
	public String name;

	@ForeignCollectionField
	public ForeignCollection<Prescription> prescriptions;

	Drug_EN()
	{
		// needed by ormlite
	}

	/**
	 * The id stays zero until ORMLite assigns it on create.
	 */
	public Drug_EN(String name)
	{
		this.name = name;
	}

}
