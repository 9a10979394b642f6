/*
 * Gives the app an SQLite database that ships as an asset and is copied into place on first use.
 * The constructor builds a NewDataBaseHelper, which checks for the file at DB_PATH. If the file is
 * absent, SQLiteOpenHelper creates an empty one, which is then overwritten with the asset of the
 * same name, and a separate read-only handle is opened. getReadableDatabase and
 * getWritableDatabase rebuild the helper or that handle when missing or closed, and return the
 * helper's own connection. createNewDatabaseFromSchemas instead drops and recreates the tables
 * from the statements below and fills the two drug name tables from raw text resources, one row
 * per line.
 */
package com.quarorex.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarorex.R;
import com.quarorex.tools.MyLog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class NewDatabaseAdapter {

    public static final String TAG = "NewDatabaseAdapter";

    final Context context;

    /**
     * Names for the dosages table; TABLE_DOSAGE_CREATE spells the same names as literals, so both
     * must change together.
     */
    private static final String DATABASE_TABLE_DOSAGE = "dosages";
    private static final String COLUMN_DOSAGE_ID = "_id";
    private static final String COLUMN_DOSAGE = "dosage";
    private static final String COLUMN_DOSAGE_TYPE = "dosagetype";
    private static final String COLUMN_HOUR = "hour";
    private static final String COLUMN_DOSAGE_HOUR_INT = "hourint";
    private static final String COLUMN_DOSAGE_PRESCRIPTION_ID = "prescriptionid";

    /**
     * Columns of the logs table; logid is its autoincrement key, while dosageid and prescriptionId
     * hold plain integers with no foreign key constraint.
     */
    private static final String DATABASE_TABLE_LOGS = "logs";
    private static final String COLUMN_LOG_ID = "logid";
    private static final String COLUMN_LOG_TAKEN_AT = "taken_at";
    private static final String COLUMN_LOG_DOSAGE_ID = "dosageid";
    private static final String COLUMN_LOG_LATE = "late";
    private static final String COLUMN_LOG_PRESCRIPTION_ID = "prescriptionId";
    private static final String COLUMN_LOG_SYNCHRONIZED= "log_synchronized";
    private static final String COLUMN_LOG_COMPLETED = "completed";

    /**
     * Columns of the prescriptions table; mine defaults to 1, and drugname is the only text column
     * declared not null.
     */
    private static final String DATABASE_TABLE_PRESCRIPTIONS = "prescriptions";
    private static final String COLUMN_PRESCRIPTION_ID = "id";
    private static final String COLUMN_PRESCRIPTION_NAME = "name";
    private static final String COLUMN_PRESCRIPTION_CODE = "code";
    private static final String COLUMN_PRESCRIPTION_HOURS = "hours";
    private static final String COLUMN_PRESCRIPTION_NOTES = "notes";
    private static final String COLUMN_PRESCRIPTION_DRUGNAME= "drugname";
    private static final String COLUMN_PRESCRIPTION_DURATION_DAYS = "duration_days";
    private static final String COLUMN_PRESCRIPTION_CREATED_AT = "created_at";
    private static final String COLUMN_PRESCRIPTION_MINE = "mine";
    private static final String COLUMN_PRESCRIPTION_PHONE = "phone";
    private static final String COLUMN_PRESCRIPTION_ISSHARED = "is_shared";
    private static final String COLUMN_PRESCRIPTION_UNIT = "unit";

    /**
     * Appears only in the DROP list of createNewDatabaseFromSchemas; no statement here creates it,
     * and the name is used exactly as spelled.
     */
    private static final String DATABASE_TABLE_PRESCRIPTIONS_WITH_ALERT = "alertprescirptions";

    /**
     * Two tables of the same one-column shape, one per drug list language, so either can be read
     * through COLUMN_DRUGNAME.
     */
    private static final String DATABASE_TABLE_DRUG_NAMES_PL = "drugnames_pl";
    private static final String DATABASE_TABLE_DRUG_NAMES_EN = "drugnames_en";
    private static final String COLUMN_DRUGNAME = "name";

    //sync database
    private static final String DATABASE_TABLE_SYNCREQUESTS = "syncrequests";
    private static final String COLUMN_SYNC_LINK= "link";
    private static final String COLUMN_SYNC_ID= "id";
    private static final String COLUMN_SYNC_JSON= "json";
    private static final String COLUMN_SYNC_OBJECT_TYPE = "object_type";
    private static final String COLUMN_SYNC_OBJECT_ID = "object_id";
    private static final String COLUMN_SYNC_HTTP_METHOD = "http_method";


    // for switch satements

    public static final int SYNC_OBJECT_PRESCRIPTION_TYPE = 2;
    public static final int SYNC_OBJECT_LOG = 4;
    public static final int SYNC_OBJECT_ELSE = 5;



    public static final boolean FLAG_CREATE_NEW_DB = false;

    public static final String DATABASE_NAME = "newtherapydatabase.db";
    /**
     * Passed to SQLiteOpenHelper as the expected schema version; onUpgrade is empty, so raising it
     * changes no tables.
     */
    private static final int DATABASE_VERSION = 21;


    //0 - false, 1 - true, -1 - not touched
    public static final int DOSAGE_STATUS_NOT_TAKEN = 0;
    public static final int DOSAGE_STATUS_TAKEN = 1;

    //not synchronized with server
    public static final int LOG_SYNCHRO_NOT_SYNCHRONIZED_NEW = 1;
    public static final int LOG_SYNCHRO_NOT_SYNCHRONIZED_UPDATE = 2;
    /**
     * Equals the log_synchronized default of 0 in TABLE_LOG_CREATE, so a log row inserted without
     * that column holds this value.
     */
    public static final int LOG_SYNCHRO_OK = 0;

    public static final int DOSAGE_STATUS_NOT_TOUCHED = -1;

    /**
     * Each dosage row needs hourint and prescriptionid; hour is stored as text and hourint as an
     * integer, and dosage is a real, so amounts such as 0.5 fit.
     */
    private static final String TABLE_DOSAGE_CREATE  ="create table dosages(_id integer primary key autoincrement," +
            "dosage real," +
            "dosagetype integer," +
            "hour text," +
            "hourint integer not null," +
            "prescriptionid integer not null)";

    private static final String TABLE_PRESCRIPTION_CREATE ="create table prescriptions(name text," +
            "code text," +
            "hours text," +
            "id integer primary key autoincrement," +
            "created_at integer," +
            "notes text," +
            "duration_days integer," +
            "is_shared integer," +
            "drugname text not null," +
            "phone text," +
            "unit integer," +
            "mine integer not null default 1)";

    /**
     * A log row needs dosageid and taken_at; late, log_synchronized and completed default to 0
     * when an insert leaves them out.
     */
    private static final String TABLE_LOG_CREATE ="create table logs(dosageid integer not null," +
            "taken_at integer not null," +
            "late integer not null default 0," +
            "log_synchronized integer not null default 0," +
            "completed integer default 0, " +
            "logid integer primary key autoincrement," +
            "prescriptionId integer)";

    /**
     * Each sync request row must supply object_type, object_id and http_method, while link and
     * json may be null.
     */
    private static final String TABLE_SYNC_CREATE ="create table syncrequests(link text," +
            "id integer primary key autoincrement," +
            "json text," +
            "object_type integer not null," +
            "object_id integer not null," +
            "http_method text not null)";

    /**
     * Drug name tables have one text column and no key or unique constraint, so every line loaded
     * by initDrugsTable becomes a row, duplicates included.
     */
    private static final String TABLE_DRUGS_PL_CREATE = "create table drugnames_pl(name text)";
    private static final String TABLE_DRUGS_EN_CREATE = "create table drugnames_en(name text)";


    //the Android's default system path of your application database.
    private static final String DB_PATH = "/data/data/com.quarorex/databases/";

    /**
     * Set by the constructor; both database getters build a new helper if it is ever null.
     */
    private NewDatabaseAdapter.NewDataBaseHelper DBHelper;

    /**
     * Declared as an inner class so that createNewDatabaseFromSchemas can call the outer
     * initDrugsTable and read the outer constants.
     */
    public class NewDataBaseHelper extends SQLiteOpenHelper {

        /**
         * Read-only handle opened by openDataBase, separate from the connections SQLiteOpenHelper
         * hands out; isOpen and close act on it.
         */
        private SQLiteDatabase myDataBase;

        private final Context myContext;

        /**
         * Constructor
         * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
         * @param context
         */
        public NewDataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.myContext = context;
        }

        public NewDataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.myContext = context;
        }

        /**
         * Creates a empty database on the system and rewrites it with your own database.
         * */
        public void createDataBase(){
            MyLog.i(NewDatabaseAdapter.TAG, "createDataBase" );
            boolean dbExist = checkDataBase();

            // An empty file is made and replaced with the asset only when the file is missing; an
            // existing file, even an older one, is left as it is.
            if(!dbExist) {
                //By calling this method an empty database will be created into the default system path
                //of your application, so it can be overwritten with the bundled one; it is closed
                //first, so no connection is left on the replaced file
                this.getReadableDatabase().close();

                try {

                    copyDataBase();
                } catch (IOException e) {
                    // The IOException becomes an unchecked Error, so a failed copy escapes the
                    // NewDatabaseAdapter constructor and no read-only handle is opened.
                    throw new Error("Error copying database");
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only logs; on first use the tables come from the copied asset, and
            // createNewDatabaseFromSchemas builds them explicitly.
            MyLog.i(NewDatabaseAdapter.TAG, "onCreate db" );
        }

        public void createNewDatabaseFromSchemas() {

            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
            // Tables are dropped before any create because the CREATE TABLE statements lack IF NOT
            // EXISTS and would fail on tables already there.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_DOSAGE);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_LOGS);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PRESCRIPTIONS);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNCREQUESTS);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_DRUG_NAMES_EN);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_DRUG_NAMES_PL);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PRESCRIPTIONS_WITH_ALERT);
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);


            MyLog.i("db", TABLE_DOSAGE_CREATE);
            db.execSQL(TABLE_DOSAGE_CREATE);
            MyLog.i("db", TABLE_LOG_CREATE);
            db.execSQL(TABLE_LOG_CREATE);
            MyLog.i("db", TABLE_PRESCRIPTION_CREATE);
            db.execSQL(TABLE_PRESCRIPTION_CREATE);
            MyLog.i("db", TABLE_SYNC_CREATE);
            db.execSQL(TABLE_SYNC_CREATE);
            MyLog.i("db", TABLE_DRUGS_EN_CREATE);
            db.execSQL(TABLE_DRUGS_EN_CREATE);
            MyLog.i("db", TABLE_DRUGS_PL_CREATE);
            db.execSQL(TABLE_DRUGS_PL_CREATE);
            // Runs after the drug name tables exist, since it inserts into both of them.
            initDrugsTable();

            db.close();
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //todo upgrades
        }

        /**
         * Check if the database already exist to avoid re-copying the file each time you open the application.
         * @return true if it exists, false if it doesn't
         */
        private boolean checkDataBase(){

            SQLiteDatabase checkDB = null;

            // Opening read-only throws SQLiteException when the file is missing or isn't a
            // database; that case is logged and leaves checkDB null.
            try{
                String myPath = DB_PATH + DATABASE_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            }catch(SQLiteException e){
                MyLog.e(TAG, "Database doesn't exists! cannot copy" );
            }

            if(checkDB != null){

                checkDB.close();

            }

            // True only when the open succeeded; the probe handle is closed above, so it is not
            // kept open.
            return checkDB != null;
        }


        /**
         * Copies your database from your local assets-folder to the just created empty database in the
         * system folder, from where it can be accessed and handled.
         * This is done by transferring bytestream.
         * */
        private void copyDataBase() throws IOException{
            //Open your local db as the input stream
            InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

            // Path to the just created empty db
            String outFileName = DB_PATH + DATABASE_NAME;

            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns how many bytes it filled, up to 1024, and -1 at the end; a 2500-byte
            // asset is written as 1024, 1024 and 452 bytes.
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        }

        public void openDataBase() throws SQLException {
            //Open the database
            String myPath = DB_PATH + DATABASE_NAME;
            // Throws SQLException if the file at DB_PATH is absent, which is why the constructor
            // calls createDataBase first.
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

        }

        public boolean isOpen() {
             // myDataBase is null until openDataBase has run, so this needs that call first.
             return myDataBase.isOpen();
        }

        @Override
        public synchronized void close() {

            // Closes the read-only handle, then lets SQLiteOpenHelper close its own connection.
            if(myDataBase != null) {
               myDataBase.close();
            }

            super.close();

        }


    }

    public NewDatabaseAdapter(Context context) {
        this.context = context;
        DBHelper = new NewDataBaseHelper(context);
        // Order matters: the file must exist at DB_PATH before openDataBase opens it read-only.
        DBHelper.createDataBase();
        DBHelper.openDataBase();
    }

    public void close() {
        if (DBHelper != null) {
            DBHelper.close();
        }
    }


    /**
     * Create a write able database which will trigger its
     * creation if it doesn't already exist.
     *
     * @return SQLiteDatabase mDb
     */
    public SQLiteDatabase getWritableDatabase() {
        if(DBHelper == null) {
            DBHelper = new NewDataBaseHelper(context);
            DBHelper.createDataBase();
        }

        if(!DBHelper.isOpen()) {
            DBHelper.openDataBase();
        }

        // Returns the helper's writable connection, not the read-only handle that the check above
        // reopens.
        return DBHelper.getWritableDatabase();
    }

    //some activities get writable database,
    public SQLiteDatabase getReadableDatabase() {
        if(DBHelper == null) {
            MyLog.i(NewDatabaseAdapter.TAG, "dbhelper is null" );

            if (context == null) {
                MyLog.i(NewDatabaseAdapter.TAG, "context is null" );
            }

            DBHelper = new NewDataBaseHelper(context);
            DBHelper.createDataBase();

            if(DBHelper == null) {
                MyLog.i(NewDatabaseAdapter.TAG, "dbhelper is still  null" );
            }
        }

        if (!DBHelper.isOpen()) {
            DBHelper.openDataBase();
        }

        // As in getWritableDatabase, the result is the helper's connection; the read-only handle
        // is reopened only as a side step.
        return DBHelper.getReadableDatabase();
    }

    /**
     * Loads the English list, then the Polish list, from raw resources into their tables, with one
     * insert per line. readLine drops the line ending, so a three-line file gives three rows, and
     * an empty line gives a row with an empty name.
     */
    public void initDrugsTable() {
        InputStream inputStream = context.getResources().openRawResource(R.raw.drugs_list_en);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        SQLiteDatabase sqldb = getWritableDatabase();
        String line;

        MyLog.i(NewDatabaseAdapter.TAG, "INSERT-DRUGS START" );

        try {
            while (( line = buffreader.readLine()) != null) {
                ContentValues values = new ContentValues();

                values.put(COLUMN_DRUGNAME, line);
                sqldb.insert(NewDatabaseAdapter.DATABASE_TABLE_DRUG_NAMES_EN, null, values);
            }

            buffreader.close();
            // The connection is closed after the English rows, and a new one is taken from
            // getWritableDatabase before the Polish rows.
            sqldb.close();

            sqldb = getWritableDatabase();

            inputStream = context.getResources().openRawResource(R.raw.drugs_list_pl);
            inputreader = new InputStreamReader(inputStream);
            buffreader = new BufferedReader(inputreader);

            while (( line = buffreader.readLine()) != null) {
                ContentValues values = new ContentValues();

                values.put(COLUMN_DRUGNAME, line);
                sqldb.insert(NewDatabaseAdapter.DATABASE_TABLE_DRUG_NAMES_PL, null, values);
            }

            buffreader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sqldb.close();
        MyLog.i(NewDatabaseAdapter.TAG, "INSERT-DRUGS STOP" );
    }

    /**
     * Same rows as initDrugsTable, but each insert reuses one compiled statement through
     * DatabaseUtils.InsertHelper instead of building ContentValues per line.
     */
    public void initDrugsTableFaster() {
        InputStream inputStream = context.getResources().openRawResource(R.raw.drugs_list_en);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        SQLiteDatabase sqldb = getWritableDatabase();
        String line;

        MyLog.i(NewDatabaseAdapter.TAG, "INSERT-DRUGS START" );

        try {
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(sqldb, NewDatabaseAdapter.DATABASE_TABLE_DRUG_NAMES_EN);
            // The index comes from the English table and is reused for the Polish table below,
            // which works because both tables have the same single column.
            final int nameColumn = ih.getColumnIndex(NewDatabaseAdapter.COLUMN_DRUGNAME);

            while (( line = buffreader.readLine()) != null) {
                ih.prepareForInsert();
                ih.bind(nameColumn, line);
                ih.execute();
            }

            if (ih != null) {
                ih.close();
            }

            buffreader.close();

            sqldb.close();

            sqldb = getWritableDatabase();

            inputStream = context.getResources().openRawResource(R.raw.drugs_list_pl);
            inputreader = new InputStreamReader(inputStream);
            buffreader = new BufferedReader(inputreader);

            ih = new DatabaseUtils.InsertHelper(sqldb, NewDatabaseAdapter.DATABASE_TABLE_DRUG_NAMES_PL);

            while (( line = buffreader.readLine()) != null) {
                ih.prepareForInsert();
                ih.bind(nameColumn, line);
                ih.execute();
            }

            if (ih != null) {
                ih.close();
            }

            buffreader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sqldb.close();
        MyLog.i(NewDatabaseAdapter.TAG, "INSERT-DRUGS STOP" );
    }


}
