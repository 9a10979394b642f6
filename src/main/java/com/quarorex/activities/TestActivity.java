/*
 * Exercises the ORMLite database when created. It inserts one Prescription through the shared
 * helper's runtime DAO, then logs the name of every Drug_PL the repository returns. onDestroy
 * releases the helper taken in doTestStuff.
 */
package com.quarorex.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.quarorex.R;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.model.Drug_PL;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.DrugPLRepository;
import com.quarorex.tools.MyLog;

import java.util.List;

public class TestActivity extends SherlockFragmentActivity{

    private final String LOG_TAG = "TestActivity";

    DrugPLRepository repo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._at_test_activity);
        repo = new DrugPLRepository(this);
        doTestStuff();
    }

    @Override
    protected void onDestroy() {
        // Gives back the helper obtained through DataBaseAccess.getHelper in doTestStuff.
        DataBaseAccess.releaseHelper();
        super.onDestroy();
    }

    private void doTestStuff() {
        RuntimeExceptionDao<Prescription, Integer> presDao = DataBaseAccess.getHelper(getApplicationContext()).getPrescriptionRuntimeDao();
        Prescription p = new Prescription("xxx","new note for me!");

        // RuntimeExceptionDao turns SQL errors into unchecked exceptions, so a failed insert ends
        // onCreate with a crash.
        presDao.create(p);

        // An empty table logs nothing.
        List<Drug_PL> list = repo.getAll();
        for (Drug_PL drug : list) {
            MyLog.i(LOG_TAG, "drug :" + drug.name);
        }
    }

}
