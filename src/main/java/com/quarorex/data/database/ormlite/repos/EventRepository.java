package com.quarorex.data.database.ormlite.repos;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.DatabaseHelper;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.tools.DateHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class EventRepository {
	private static final String TAG = "EventRepository";
	private DatabaseHelper db;
	RuntimeExceptionDao<Event, Integer> dao;
	
	public EventRepository(Context ctx){
		db = DataBaseAccess.getHelper(ctx);
		dao = db.getEventDao();
	}
	
	
	
	/**
	 * @param event
	 * @return returns the number of rows inserted
	 */
	public int create(Event event){
		return dao.create(event);
	}
	
	
	public void deleteEvent(Event e){
		// Throws unless exactly one row was removed, e.g. when the event is already gone.
		if(dao.delete(e)!=1)
			throw new UnsupportedOperationException("");
	}
	
	
	public void update(Event event){
		// Throws when no row matches the event's id.
		if(dao.update(event)!=1){
			throw new UnsupportedOperationException("shoud;nt happen");
		}
	}
	
	
	/**
	 * @return - share of the prescription's past events where 'confirmed' == 1
	 */
	public double getComplianceForPresId(long presId){
		double all = 0;
		double taken=0;
		// Events at or before this second count as past. Example: 3 past events with 2 confirmed
		// give 0.667; with no past events the division is 0/0 and returns NaN.
		long posixNow = DateHelper.createPOSIXTimeStamp(new Date());
		List<Event> passedEvents=null;
		try {
			QueryBuilder<Event, Integer> eventQb = dao.queryBuilder();
			eventQb.where().le("date", posixNow).and().eq("prescription_id", presId);
			passedEvents = eventQb.query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		for(Event e : passedEvents){
			if(e.confirmed == Event.CONFIRMED_TYPE_YES) taken++;
			all++;
		}
		return (taken/all);
	}
	
	public List<Event> getAll(){
		return dao.queryForAll();
	}
	
	public ArrayList<Long> getEventsDatesOfPrescriptionForNrOfDaysFromToday (long presId, int nrDays){
		
		/*
		 * We calculate the end of the period by multiplying the days count by 24 hours,
		 * then we take all events of this prescription with a date between now and that end
		 * and return their dates.
		 */
		
		long now = DateHelper.createPOSIXTimeStamp(new Date());
		// The L suffix makes the multiplication by 3600 run in long. Example: nrDays 7 gives now +
		// 604800 seconds.
		long endDate = now + (nrDays*24*3600L);
		List<Event> events=null;
		QueryBuilder<Event, Integer> eventQb = dao.queryBuilder();
		try {
			// The window is (now, endDate]: an event exactly at now is excluded, one exactly at
			// endDate is included.
			eventQb.where().eq("prescription_id", presId).and().gt("date", now).and().le("date", endDate);
			events = eventQb.query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		ArrayList<Long> eventsDates = new ArrayList<Long>();
		for (Event e : events){
			eventsDates.add(e.date);
		}
		
		return eventsDates;
	}
	
	
	/**
	 * @param now
	 * @return list of the nr of events (doses that were neeeded to take - up till the timw)  from a given day, up till this exat time
	 */
	public int getNrOfNeededTakenUpTillDate(Date now){
		// Counts events from every prescription on that day, not just one.
		ArrayList<Event> allForToday = getAllForDay(now);
		Iterator<Event> iter = allForToday.iterator();
		while(iter.hasNext()){
			Event e = iter.next();
			// Events later than the given moment are dropped through the iterator, so the list can
			// shrink while being walked without a ConcurrentModificationException.
			if(e.date>DateHelper.createPOSIXTimeStamp(now))
				iter.remove();
		}
		
		return allForToday.size();
	}
	
	
	/**
	 * @param dayForDosages
	 * @return this returns allEventsForTheDay
	 */
	public ArrayList<Event> getAllForDay(Date dayForDosages){ //dayForDosages a day for which events should be returned
		// Day bounds use the default time zone, so "day" means the device's local calendar day.
		GregorianCalendar calEndDay = new GregorianCalendar();
		calEndDay.setTime(dayForDosages);
		calEndDay.set(Calendar.HOUR_OF_DAY, 23);
		calEndDay.set(Calendar.MINUTE, 59);
		calEndDay.set(Calendar.SECOND, 59);
		calEndDay.set(Calendar.MILLISECOND, 59);
		//so end of current day
		
		GregorianCalendar calBeginDay = new GregorianCalendar();
		calBeginDay.setTime(dayForDosages);
		calBeginDay.set(Calendar.HOUR_OF_DAY, 0);
		calBeginDay.set(Calendar.MINUTE, 0);
		calBeginDay.set(Calendar.SECOND, 0);
		calBeginDay.set(Calendar.MILLISECOND, 0);
		//so beggining of current day
		
		long beginDayPosix=calBeginDay.getTimeInMillis()/1000;
		long endDayPosix=calEndDay.getTimeInMillis()/1000;
		
		List<Event> dosesForToday = new ArrayList<Event>();
		
		
		try {
			QueryBuilder<Event, Integer> doseQb = dao.queryBuilder();
			// Both bounds are inclusive and there is no prescription filter, so events of all
			// prescriptions are returned.
			doseQb.where().ge("date", beginDayPosix).and().le("date", endDayPosix);
			dosesForToday = doseQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return (ArrayList<Event>) dosesForToday;
	}
	
	public ArrayList<Event> getEventsNotSynchronizedNew(){
		List<Event> events = new ArrayList<Event>();
		QueryBuilder<Event, Integer> eventQb = dao.queryBuilder();
		try {
			// synced == 1 selects what the method name calls new events; confirmed != 0 leaves out
			// unconfirmed ones.
			eventQb.where().eq("synced", Event.SYNC_NOT_SYNCED_AND_NOT_ON_SERVER).and().not().eq("confirmed", Event.CONFIRMED_TYPE_UNDEFINED);
			events=eventQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (ArrayList<Event>) events;
	}
	
	public ArrayList<Event> getEventsNotSynchronizedExistingOnServer(){
		List<Event> events = new ArrayList<Event>();
		QueryBuilder<Event, Integer> eventQb = dao.queryBuilder();
		try {
			// synced == 2 selects events already on the server; unconfirmed ones are left out.
			eventQb.where().eq("synced", Event.SYNC_NOT_SYNCED_AND_ON_SERVER).and().not().eq("confirmed", Event.CONFIRMED_TYPE_UNDEFINED);
			events=eventQb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (ArrayList<Event>) events;
	}
	
}
