/*
 * Same structure as the English repository but bound to the Polish drug table through its own
 * runtime DAO. Lookup by name returns the single matching row or null and rejects duplicates, and
 * the names list copies the name field of every row returned by a full-table query.
 */
package com.quarorex.data.database.ormlite.repos;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.DatabaseHelper;
import com.quarorex.data.database.ormlite.model.Drug_PL;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DrugPLRepository {
	
	private DatabaseHelper db;
	RuntimeExceptionDao<Drug_PL, Integer> dao;

	public DrugPLRepository(Context ctx) {
		db = DataBaseAccess.getHelper(ctx);
		dao = db.getDrugPLRuntimeDao();
	}

	/**
	 * @param drug_pl
	 * @return returns the number of rows inserted
	 */
	public int create(Drug_PL drug_pl) {
		return dao.create(drug_pl);
	}	
	
	public Drug_PL findDrugByName(String drugName){  
		//lets drug by its name
		
		QueryBuilder<Drug_PL, Integer> qBuilder = dao.queryBuilder();
		// Binding the name through SelectArg keeps its characters out of the generated SQL string.
		SelectArg drugArg = new SelectArg(drugName);
		List<Drug_PL> list = null;
		try {
			list = qBuilder.where().eq("name", drugArg).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		// A name matching several rows is treated as an error rather than picking one of them.
		if(list.size()>1) throw new UnsupportedOperationException("check it out");
		
		
		return (list.size()==1)? list.get(0):null;

		
	}
	
	/**
	 * @return the whole 'drug_PL' table
	 */
	public List<Drug_PL> getAll() {
		return dao.queryForAll();
	}

	/**
	 * For example, three stored drugs give a three-element list of their names.
	 */
	public ArrayList<String> getAllDrugNames(){
		List<Drug_PL> listDrugs = getAll();
		ArrayList<String> listNames = new ArrayList<String>();
		for(Drug_PL drug: listDrugs){
			listNames.add(drug.name);
		}
		return listNames;
	}

}
