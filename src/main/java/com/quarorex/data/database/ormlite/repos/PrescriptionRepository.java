package com.quarorex.data.database.ormlite.repos;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.DatabaseHelper;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Drug_EN;
import com.quarorex.data.database.ormlite.model.Drug_PL;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.jsonobjects.PrescriptionFromCodeWrapper;
import com.quarorex.tools.MyLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrescriptionRepository{

	private static final String TAG = "PrescriptionRepository";
	private DatabaseHelper db;
	RuntimeExceptionDao<Prescription, Integer> dao;

	public PrescriptionRepository(Context ctx) {
		db = DataBaseAccess.getHelper(ctx);
		dao = db.getPrescriptionRuntimeDao();
	}

	/**
	 * @param pres
	 * @return returns the number of rows inserted
	 */
	public int create(Prescription pres) {
		return dao.create(pres);
	}	
	public void deletePrescription(Prescription p, EventRepository eventRepo, DoseRepository dosesRepo) {
		
		//delete prescription + all related events + doses
		
		dao.refresh(p);
		
		// The refresh above reloads p from its row, so the events and doses walked below match
		// what is stored. The prescription row goes first; if it does not remove exactly one row,
		// the method throws before any event or dose is touched.
		if(dao.delete(p)!=1)
			 throw new UnsupportedOperationException("");
		MyLog.i(TAG, "deletePresription: is DB opened "+db.isOpen());
		
		// Each delete throws on a missing row, which stops the loop and leaves the remaining
		// events and doses in place.
		for(Event e: p.events){
			eventRepo.deleteEvent(e);
		}
		
		for(Dose d : p.doses){
			dosesRepo.deleteDose(d);
		}
		
	}
	public boolean idExists(Prescription p){
		return dao.idExists(p.id);
	}

	/**
	 * @param presWrapper
	 * @return returns prescription (a reference to row), if succesfull, successfull means : we managed to add drug name,form, add event and then the prescripion itself
	 */
	public Prescription insertPrescriptionFromCode(PrescriptionFromCodeWrapper presWrapper, Context ctx, String code) { //CONTEXT IN ORDER TO ACCESS RESOURCES
		Prescription p = presWrapper.getPrescription();
		p.code = code;
		
		// getDrug yields a Drug_PL, a Drug_EN or null. A name found in neither table is added to
		// the Polish table, so p always gets a drug reference in that case.
		Object drug = presWrapper.getDrug(new DrugPLRepository(ctx), new DrugENRepository(ctx));
		if(drug ==null){
			MyLog.i(TAG, "didn't find drug in database - we're adding it to Polish one!");
			Drug_PL drugPl = new Drug_PL(presWrapper.getDrugName());
			new DrugPLRepository(ctx).create(drugPl);
			p.drugPl=drugPl;
		}else if(drug instanceof Drug_PL){
			p.drugPl=(Drug_PL) drug;
			
		}else if(drug instanceof Drug_EN){
			p.drugEn=(Drug_EN) drug;
		}
		
		// The row must be created before the doses, because create fills p.id and each dose refers
		// to p through setPrescription.
		dao.create(p);
		
		int id = p.id;

		MyLog.i(TAG," inserted pres from code with id: "+id );
		

		ArrayList<Dose> doses = presWrapper.getDosesFromPrescriptionWrapper();
		for (Dose d:doses){
			d.setPrescription(p);
			new DoseRepository(ctx).create(d);
			MyLog.i(TAG, d.toString());
		}
		// Reloads p after the doses are inserted, so the returned object reflects the stored row.
		dao.refresh(p);


		
		return p;
	}


	public List<Prescription> getAll() {
		return dao.queryForAll();
	}
	public Prescription getPresWithId(int id){
		return dao.queryForId(id);
	}
	
	
	/**
	 * @param isOwner
	 * @return	all prescriptions (represented by these as rows in DB) that their expiry date later than now
	 */
	public ArrayList<Prescription> getAllValidPresciptions(boolean isOwner){
		// Expiry dates are compared in POSIX seconds, hence millis / 1000.
		long todaysPosix = new Date().getTime()/1000;
		ArrayList<Prescription> validPrescriptions = new ArrayList<Prescription>();
		List<Prescription> allPrescriptions;
		try {
			// Expiry is computed per prescription rather than stored, so it is filtered in Java.
			// Only dates strictly later than now pass. An SQLException leaves the list empty.
			allPrescriptions = dao.queryBuilder().where().eq("isOwner", isOwner).query();
			for(Prescription p: allPrescriptions){
				long expirationDate = p.getCalculatedExpirationDateInPOSIX();
				if(expirationDate>todaysPosix)
					validPrescriptions.add(p);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		
		return validPrescriptions;
	}

	/**
	 * @return all prescriptions - both patient's observed and patients personal (useful in main Activity where we don't distinguish between two types)
	 */
	public ArrayList<Prescription> getAllValidPrescriptions(){
		// The owner's prescriptions come first, followed by observed ones.
		ArrayList<Prescription> myPrescription = getAllValidPresciptions(true);
		ArrayList<Prescription> observedPrescriptions = getAllValidPresciptions(false);
		myPrescription.addAll(observedPrescriptions);
		return myPrescription;

	}
	
	
	public void getRefreshedPrescription(Prescription p){
		// Throws unless exactly one row was reloaded, e.g. when the prescription was deleted.
		if(dao.refresh(p)!=1)
			throw new UnsupportedOperationException("Coundl't refresh this data");
	}
	
	public void update(Prescription pres){
		if(dao.update(pres)!=1)
			throw new UnsupportedOperationException("problem with update");
	}

}
