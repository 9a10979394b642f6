/*
 * Process-wide holder for the user settings and the database adapter, reached through getInstance.
 * readUserSettings loads the settings lazily through NewDataSerializer and caches them.
 * saveUserSettings replaces the cache and writes the file. getUserSettings returns null until one
 * of those two has run. The adapter is either injected with its Context by setDbAdapter or built
 * on demand by getDbAdapter from the Context stored there.
 */
package com.quarorex.data.database;

import android.content.Context;

import com.quarorex.data.jsonobjects.PrescriptionJson;

import java.util.ArrayList;

public class NewDataManager {

    private static NewDataManager instance = new NewDataManager();
    Context ctx;
    NewDatabaseAdapter dbAdapter;
    NewUserSettings userSettings;
    ArrayList<PrescriptionJson> prescriptions;
    ArrayList<PrescriptionJson> monitored;

    /**
     * If no settings file exists or it can't be read, loadData gives null, so the cache stays null
     * and the next call reads the file again.
     */
    public NewUserSettings readUserSettings(Context ctx) {
        if (userSettings == null) {
            NewDataSerializer dataSerializer = new NewDataSerializer();
            userSettings = dataSerializer.loadData(ctx);
        }

        return userSettings;
    }

    public NewUserSettings getUserSettings() {
        return userSettings;
    }

    public void setDbAdapter(NewDatabaseAdapter dbAdapter, Context ctx) {
        this.dbAdapter = dbAdapter;
        this.ctx = ctx;
    }

    public boolean isDBAdapterSet() {
        return dbAdapter != null;
    }

    public NewDatabaseAdapter getDbAdapter() {
        if(dbAdapter == null) {
            NewDatabaseAdapter dbAdapter = new NewDatabaseAdapter(ctx);
            NewDataManager.getInstance().setDbAdapter(dbAdapter, ctx);
        }

        return dbAdapter;
    }

    public void saveUserSettings(NewUserSettings userSettings, Context ctx) {
        this.userSettings = userSettings;

        NewDataSerializer dataSerializer = new NewDataSerializer();
        dataSerializer.persistAllData(ctx, userSettings);
    }

    public static NewDataManager getInstance() {
        if (instance == null) {
            instance = new NewDataManager();
        }

        return instance;
    }

    public ArrayList<PrescriptionJson> getPrescriptions() {
        return prescriptions;
    }

    public ArrayList<PrescriptionJson> getMonitored() {
        return monitored;
    }
}
