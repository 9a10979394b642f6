package com.quarorex.data.database.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.quarorex.R;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Drug_EN;
import com.quarorex.data.database.ormlite.model.Drug_PL;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.DrugENRepository;
import com.quarorex.data.database.ormlite.repos.DrugPLRepository;
import com.quarorex.tools.MyLog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * The schema and data come from a database file copied out of the assets, not from onCreate. DAOs
 * are cached per table until close().
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	public static final String TABLE_PRESCRIPTION = "prescription";
	public static final String TABLE_DOSE = "dose";
	public static final String TABLE_DRUG_PL = "drug_pl";
	public static final String TABLE_DRUG_EN = "drug_en";
	public static final String TABLE_EVENT = "event";

	private static final String TAG = "DatabaseHelper";
	/**
	 * An installed file at this version is kept on upgrade. Any other older version is replaced by
	 * the asset.
	 */
	private static final int DATABASE_SHIPPED_VERSION = 14;
	/**
	 * Raising this above the installed file's version makes the next open run onUpgrade.
	 */
	private static final int DATABASE_VERSION = 16;

	private static final String DATABASE_NAME = "helloAndroid.db";

	private String DB_PATH = ""; // will be given later

	private SQLiteDatabase myDataBase;

	private Context mContext;

	// cached DAO objects, one per table
	private RuntimeExceptionDao<Prescription, Integer> prescriptionRuntimeExceptionDao = null;
	private RuntimeExceptionDao<Dose, Integer> doseRuntimeDao = null;
	private RuntimeExceptionDao<Drug_PL, Integer> drugPLRuntimeDao = null;
	private RuntimeExceptionDao<Drug_EN, Integer> drugENRuntimeDao = null;
	private RuntimeExceptionDao<Event, Integer> eventRuntimeDao = null;

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;

		// copyDataBase and checkDataBase use this path. It has to match where the open helper
		// keeps DATABASE_NAME, or the copy lands in a file that is never opened.
		DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";

	}

	/**
	 * A file that cannot be opened, including a corrupt one, counts as missing and is overwritten
	 * with the asset. A failed copy is raised as an Error.
	 */
	public void createDataBase() throws IOException
	{
		boolean dbExist = checkDataBase();

		if (dbExist)
		{
			MyLog.i(TAG, "database exist!");

		} else
		{
			MyLog.i(TAG, "database doesnot exist!");
			// creates the empty database in the default system path,
			// which is then overwritten by the bundled one once closed
			this.getReadableDatabase().close();
			try
			{
				copyDataBase();
			} catch (IOException e)
			{
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Left empty because the tables already exist in the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion)
	{
		// upgrading replaces the database file with the bundled asset,
		// except when coming from the shipped version
		MyLog.i(TAG,
				"upgrading DB, so copying the file from assets to "
						+ DB_PATH
						+ DATABASE_NAME
						+ ", oldVersion:"
						+ oldVersion
						+ ", newVersion:"
						+ newVersion);
		// Keeps the user's file as is. For any other old version, the copy below replaces it and
		// drops its rows. A failed copy is raised as an Error, so the version is not raised and the
		// upgrade runs again at the next open.
		if (oldVersion == DATABASE_SHIPPED_VERSION)
		{

		} else
		{
			try
			{
				copyDataBase();
			} catch (IOException e)
			{
				e.printStackTrace();
				MyLog.i(TAG, "error while upgrading DB file");
				throw new Error("Error copying database");
			}
		}
	}

	// -----------------------------------------------------
	// getters for the DAOs for each table, expand for new tables

	public RuntimeExceptionDao<Prescription, Integer> getPrescriptionRuntimeDao()
	{
		// Built on first use and reused until close() clears it. The other DAO getters work the
		// same way.
		if (prescriptionRuntimeExceptionDao == null)
		{
			prescriptionRuntimeExceptionDao = getRuntimeExceptionDao(Prescription.class);
		}
		return prescriptionRuntimeExceptionDao;
	}

	public RuntimeExceptionDao<Drug_EN, Integer> getDrugENRuntimeDao()
	{
		if (drugENRuntimeDao == null)
		{
			drugENRuntimeDao = getRuntimeExceptionDao(Drug_EN.class);
		}
		return drugENRuntimeDao;
	}

	public RuntimeExceptionDao<Drug_PL, Integer> getDrugPLRuntimeDao()
	{
		if (drugPLRuntimeDao == null)
		{
			drugPLRuntimeDao = getRuntimeExceptionDao(Drug_PL.class);
		}
		return drugPLRuntimeDao;
	}

	public RuntimeExceptionDao<Dose, Integer> getDosesDao()
	{
		if (doseRuntimeDao == null)
		{
			doseRuntimeDao = getRuntimeExceptionDao(Dose.class);
		}
		return doseRuntimeDao;
	}

	public RuntimeExceptionDao<Event, Integer> getEventDao()
	{
		if (eventRuntimeDao == null)
		{
			eventRuntimeDao = getRuntimeExceptionDao(Event.class);
		}
		return eventRuntimeDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public synchronized void close()
	{
		if (myDataBase != null)
		{
			myDataBase.close();
		}
		// The cached DAOs are cleared after closing, so the next getter call builds new ones.
		super.close();
		prescriptionRuntimeExceptionDao = null;
		doseRuntimeDao = null;
		drugPLRuntimeDao = null;
		drugENRuntimeDao = null;
		eventRuntimeDao = null;
	}

	public void openDataBase() throws SQLException
	{

		// Open the database
		String myPath = DB_PATH + DATABASE_NAME;
		// This handle is read-only. close() closes it.
		myDataBase = SQLiteDatabase
				.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}

	/**
	 * True only when the file opens read-only. Any SQLiteException counts as "no database".
	 */
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;

		try
		{
			String myPath = DB_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e)
		{

			// database does't exist yet.
			MyLog.i(TAG,
					"Didn't find dataase, so we'll have to copy our own!!");

		}

		if (checkDB != null)
		{
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Overwrites whatever file is at the target path with the asset's bytes.
	 */
	private void copyDataBase() throws IOException
	{
		// Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open(DATABASE_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DATABASE_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// The loop ends when read returns -1 at end of stream, or 0.
		while ((length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Inserts one row per line, first from drugs_list_en and then from drugs_list_pl. The tables
	 * are not cleared first, so a second run inserts every name again. A blank line becomes a row
	 * with an empty name.
	 */
	public static void updateDrugsPLENTablesFromRawFiles(Context context)
			throws IOException
	{
		String line;

		InputStream is = context.getResources().openRawResource(
				R.raw.drugs_list_en);

		InputStreamReader isr = new InputStreamReader(is);

		BufferedReader reader = new BufferedReader(isr);
		DrugENRepository drugENRepository = new DrugENRepository(context);
		int counter = 0;
		MyLog.i(TAG, "Start inserting  rows to drugn EN");
		while ((line = reader.readLine()) != null)
		{
			Drug_EN entry = new Drug_EN(line);
			drugENRepository.create(entry);

			// Logs at rows 0, 100, 200 and so on. After the loop, counter equals the number of
			// lines read.
			if (counter % 100 == 0)
			{
				MyLog.i(TAG, "inserted " + counter + " rows for drug EN");
			}

			counter++;
		}
		MyLog.i(TAG, "Finished inserting " + counter + " rows to drugn EN");
		reader.close();

		is = context.getResources().openRawResource(R.raw.drugs_list_pl);

		isr = new InputStreamReader(is);

		reader = new BufferedReader(isr);
		counter = 0;
		DrugPLRepository drugPLRepository = new DrugPLRepository(context);
		MyLog.i(TAG, "Start inserting  rows to drugn PL");
		while ((line = reader.readLine()) != null)
		{
			Drug_PL entry = new Drug_PL(line);
			drugPLRepository.create(entry);
			if (counter % 100 == 0)
			{
				MyLog.i(TAG, "inserted " + counter + " rows for drug PL");
			}
			counter++;
		}
		MyLog.i(TAG, "Finished inserting " + counter + " rows to drugn PL");
		reader.close();

	}
}
