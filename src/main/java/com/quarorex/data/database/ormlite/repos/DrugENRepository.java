/*
 * Inserts and reads rows of the English drug table through an ORMLite runtime DAO from the shared
 * helper. Name lookup runs an equality query on the name column and expects at most one match,
 * while the names list loads the whole table and keeps each row's name in query order.
 */
package com.quarorex.data.database.ormlite.repos;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.DatabaseHelper;
import com.quarorex.data.database.ormlite.model.Drug_EN;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DrugENRepository{

	private DatabaseHelper db;
	RuntimeExceptionDao<Drug_EN, Integer> dao;

	public DrugENRepository(Context ctx) {
		db = DataBaseAccess.getHelper(ctx);
		dao = db.getDrugENRuntimeDao();
	}

	/**
	 * @param drug
	 * @return returns the number of rows inserted
	 */
	public int create(Drug_EN drug) {
		return dao.create(drug);
	}

	
	public Drug_EN findDrugByName(String drugName){  
		//lets drug by its name
		
		QueryBuilder<Drug_EN, Integer> qBuilder = dao.queryBuilder();
		// SelectArg sends the name as a bound parameter, so quotes in a drug name stay data
		// instead of SQL text.
		SelectArg drugArg = new SelectArg(drugName);
		List<Drug_EN> list = null;
		try {
			list = qBuilder.where().eq("name", drugArg).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		// Two or more rows with the same name throw; zero rows fall through and yield null below.
		if(list.size()>1) throw new UnsupportedOperationException("check it out");
		
		return (list.size()==1)? list.get(0):null;

		
	}
	
	/**
	 * @return the whole 'drug_en' table
	 */
	public List<Drug_EN> getAll() {
		return dao.queryForAll();
	}

	/**
	 * Gives one entry per row, so an empty table gives an empty list and repeated names appear
	 * repeatedly.
	 */
	public ArrayList<String> getAllDrugNames(){
		List<Drug_EN> listDrugs = getAll();
		ArrayList<String> listNames = new ArrayList<String>();
		for(Drug_EN drug: listDrugs){
			listNames.add(drug.name);
		}
		return listNames;
	}
	
}
