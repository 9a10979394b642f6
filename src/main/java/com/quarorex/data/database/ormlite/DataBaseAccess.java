/*
 * Holds one shared DatabaseHelper for the process, taken from OrmLite's OpenHelperManager on the
 * first getHelper call, which also makes sure the database file exists and opens it. releaseHelper
 * hands the helper back and clears the field, so the next getHelper repeats that setup.
 */
package com.quarorex.data.database.ormlite;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quarorex.tools.MyLog;

import java.io.IOException;
import java.sql.SQLException;

public class DataBaseAccess
{

	private static final String TAG = "DataBaseAccess";
	private static DatabaseHelper databaseHelper = null;

	public static void releaseHelper()
	{
		if (databaseHelper != null)
		{
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	public static DatabaseHelper getHelper(Context ctx)
	{
		if (databaseHelper == null)
		{
			databaseHelper = OpenHelperManager
					.getHelper(ctx, DatabaseHelper.class);

			try
			{
				databaseHelper.createDataBase();
			} catch (IOException e)
			{
				throw new Error("Unable to create database");
			}

			try
			{
				databaseHelper.openDataBase();// Opens that db for use!
			} catch (SQLException e)
			{
				MyLog.e(TAG, e.toString());
			}

		}
		return databaseHelper;
	}

}
