/*
 * Wraps the ORMLite runtime DAO for Dose rows, taken from the shared database helper, to offer
 * insert, delete, update and list-all, with database errors surfacing as unchecked exceptions.
 */
package com.quarorex.data.database.ormlite.repos;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.DatabaseHelper;
import com.quarorex.data.database.ormlite.model.Dose;

import java.util.List;

public class DoseRepository {
	
	private DatabaseHelper db;
	RuntimeExceptionDao<Dose,Integer> dao;
	
	public DoseRepository(Context ctx){
		db = DataBaseAccess.getHelper(ctx);
		dao = db.getDosesDao();
	}
	public int  create(Dose dose){
		return dao.create(dose);
	}
	
	public void deleteDose(Dose d){
		// Deleting must remove exactly one row, so a dose whose id matches no row throws here.
		if(dao.delete(d)!=1)
			throw new UnsupportedOperationException("");
	}
	
	public void update(Dose d){
		// The returned row count is not checked, unlike the delete above.
		dao.update(d);
	}
	
	public List<Dose> getAll (){
		return dao.queryForAll();
	}

}
