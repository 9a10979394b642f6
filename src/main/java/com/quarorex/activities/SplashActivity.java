/*
 * Runs at app launch and picks one of two paths from the stored user settings. When none are saved
 * yet, it treats the launch as a first run: it saves default settings and shows the tutorial
 * button, which opens the tutorial and closes the splash. Otherwise a background thread waits
 * SPLASH_SHOW_TIME, then opens the main screen and finishes. Drug notifications are scheduled on
 * both paths. onDestroy interrupts the wait, so a splash that was left never starts the main
 * screen later.
 */
package com.quarorex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.data.communication.MyAsyncTasks;
import com.quarorex.data.database.NewDataManager;
import com.quarorex.data.database.NewUserSettings;
import com.quarorex.graphics.fonts.BtGothamBook;
import com.quarorex.tools.MyLog;
import com.quarorex.ui.MyProgressDialog;

import java.util.UUID;

public class SplashActivity extends SherlockFragmentActivity {

    public static final String TAG = "SplashActivity";
    /**
     * 2 * 1000 = 2000 ms, so returning users see the splash for two seconds.
     */
    public static  final int SPLASH_SHOW_TIME = 2 * 1000;

    /**
     * Stays hidden unless this is a first run; then tapping it is the only way past the splash.
     */
    BtGothamBook buttonStartTutorial;

    MyProgressDialog pgDialog;

    /** The wait before the main screen; interrupted when the splash is destroyed. */
    Thread splashWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above has to come before this call, because Android rejects feature
        // requests once content has been set.
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        buttonStartTutorial = (BtGothamBook) findViewById(R.id.splash_button_start_tutorial);
        buttonStartTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start Tutorial Activity
                Intent i = new Intent(SplashActivity.this, TutorialTutorialActivity.class);
                startActivity(i);
                finish();
            }
        });

        NewDataManager manager = NewDataManager.getInstance();
        // A null result means no settings were ever saved, and that is what marks a first run.
        NewUserSettings userSettings = manager.readUserSettings(getApplicationContext());

        // Called before the branch, so notifications are scheduled for new and returning users
        // alike.
        MyAsyncTasks.createNotificationsForAllDrugs(this);

        // Built before the branch because performInitialSteps shows it.
        pgDialog = new MyProgressDialog(this);
        if (userSettings == null) {
            performInitialSteps();
            buttonStartTutorial.setVisibility(View.VISIBLE);

        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    MyLog.i(TAG, "dismissed!");
                    try {
                        // Sleeping off the UI thread keeps the splash responsive while it waits.
                        Thread.sleep(SPLASH_SHOW_TIME);
                    } catch (InterruptedException e) {
                        // the splash was left or recreated, which starts its own wait
                        return;
                    }
                        Intent i = new Intent(SplashActivity.this, NewMainActivity.class);
                        startActivity(i);
                        finish();

                }
            };
            splashWait = new Thread(runnable);
            splashWait.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (splashWait != null) {
            // Interrupting makes the sleep throw, so the runnable returns without starting
            // NewMainActivity.
            splashWait.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Builds the default settings (every option on, a fixed user name and a fresh random id) and
     * saves them. The next launch then reads non-null settings and takes the timed path.
     */
    private void performInitialSteps() {
        // creating user id
        UUID uid = UUID.randomUUID();
        String userName = "user-name";

        // setting user default settings and save it to database.
        // also turn on data sync by default.
        NewUserSettings userSettings = new NewUserSettings();
        userSettings.setSetNotifications(true);
        userSettings.setShowMessages(true);
        userSettings.setSyncOnline(true);
        userSettings.setUseSoundToNotifications(true);
        userSettings.setUserName(userName);
        // Stored as the 36-character hyphenated hex form of the UUID.
        userSettings.setUuid(uid.toString());
        userSettings.setCurrentLanguage();

        // save it
        NewDataManager manager = NewDataManager.getInstance();
        // Saving here is what stops the tutorial button from appearing on later launches.
        manager.saveUserSettings(userSettings, getApplicationContext());

        // start dialog!
        MyLog.i(TAG, "showed!!");
        pgDialog.show();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                pgDialog.dismiss();
                MyLog.i(TAG, "dismissed!");
            }
        };
        Thread t = new Thread(runnable);
        t.start();
    }


}
