package com.quarorex.data.database;

import android.content.Context;

import com.quarorex.tools.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializes the user settings to a file in the app's internal files dir.
 */
public class NewDataSerializer {
    /**
     * This is a fixed name under getFilesDir(), so every instance reads and writes the same file.
     */
    final String fileName = "data.bin";

    public NewDataSerializer() {
    }

    /**
     * Replaces the whole file on each call. An IOException is logged and swallowed, so callers
     * never learn that a save failed.
     */
    public void persistAllData(Context ctx, NewUserSettings userSettings) {
        try {
            File dataPath = new File(ctx.getFilesDir(),fileName);
            MyLog.v("storage", "storage: savePath:" + dataPath);

            // both streams are closed also when the write fails
            try (FileOutputStream fos = new FileOutputStream(dataPath);
                 ObjectOutputStream outStream = new ObjectOutputStream(fos)) {
                outStream.writeObject(userSettings);

                outStream.flush();
            }
        } catch (IOException e) {
            MyLog.v("storage", "storage persist exception");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or any read or cast error occurs, so callers must
     * handle null.
     */
    public NewUserSettings loadData(Context ctx) {

        //User settings variable
        NewUserSettings settings = null;

        try {
            File dataPath = new File(ctx.getFilesDir(),fileName);
            MyLog.v("storage", "storage: loadPath:" + dataPath);

            if ( dataPath.exists() ) {
                try (FileInputStream fis = new FileInputStream(dataPath);
                     ObjectInputStream inStream = new ObjectInputStream(fis)) {

                    // The stored class must be NewUserSettings with a matching serialVersionUID,
                    // or the read throws, the streams are closed and null is returned.
                    settings = (NewUserSettings) inStream.readObject();
                }
            }
        } catch (Exception e) {
            MyLog.v("storage", "storage load exception");
            e.printStackTrace();
        }

        return settings;
    }
}
