/*
 * Stateless static helpers for an Android app. They copy the database file to external storage,
 * build a debug text of a PrescriptionJson, format numbers, show toasts and check connectivity.
 * They also pick label arrays by count and convert Long lists to and from comma-separated text.
 * getTimeUnit and getNrOfModuledUnits test the same divisors in the same order, so the unit code
 * from one matches the count from the other.
 */
package com.quarorex.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.quarorex.R;
import com.quarorex.data.jsonobjects.PrescriptionJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Helper {
    /**
     * Copies the database file between two fixed paths one byte at a time, then shows a long toast
     * telling whether it worked; any exception is printed and reported as an error toast.
     */
    public static void getDB(Context ctx) {
        File f = new File("/data/data/com.quarorex/databases/newtherapydatabase.db");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(f);
            fos = new FileOutputStream("/mnt/sdcard/newtherapydatabase.db");

            int res = 0;
            while (true) {
                res = fis.read();
                // read() returns -1 only at end of stream, which ends the copy.
                if (res == -1) break;
                fos.write(res);
            }
            fos.flush();
            Toast.makeText(ctx, "DB dump OK", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ctx, "DB dump ERROR", Toast.LENGTH_LONG).show();
        } finally {
            try {
                // Close failures are swallowed, so the toast already shown stands.
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Section markers are always appended, but each field only when set; a days_duration of 0 and
     * a unit of -1 count as unset and are left out.
     */
    public static String logPrescriptionJson(PrescriptionJson presJson) {
        StringBuilder strB = new StringBuilder("");
        strB.append("\nfrom 1of5 : ");
        if(presJson.drug != null) {
            strB.append("\n drug : ");
            strB.append(presJson.drug);
        }
        strB.append("\nfrom 2of5 : ");
        if(presJson.days_duration != 0) {
            strB.append("\n drug days duration: ");
            strB.append(presJson.days_duration);
        }
        strB.append("\nfrom 3of5 : \n");
        if(presJson.dosage != null) {
            strB.append("\n dosages size: ");
            strB.append(presJson.dosage.size());
        }
        strB.append("\nfrom 4of5 : \n");
        if(presJson.dosage != null) {
            strB.append("\n dosages size: ");
            strB.append(presJson.dosage.size());
        }
        if(presJson.hours != null) {
            strB.append("\ntimestamps size: ");
            strB.append(presJson.hours.size());
        }
        if(presJson.hours != null) {
            strB.append("\n (timestamps)  ");
            strB.append(presJson.hours);
        }
        // showHourMinutes is only reached when hours is non-null.
        if (presJson.hours != null) {
            strB.append("\n (hours extracted)  ");
            strB.append(presJson.showHourMinutes());
        }
        if(presJson.unit != -1) {
            strB.append("\ndrug unit: ");
            strB.append(presJson.unit);
        }
        if(presJson.dosage != null) {
            strB.append("\ndosages : ");
            strB.append(presJson.dosage);
        }
        strB.append("\nfrom 5of5 : \n");
        if(presJson.data != null) {
            strB.append("drug add desc:"+presJson.data);
        }
        return strB.toString();
    }

    /**
     * Drops the fraction when there is none: 2.0f gives "2", while 2.5f gives "2.5" because 2.5
     * minus the truncated 2 is not zero.
     */
    public static String getTextForSize(float f) {
        if (f - (int) f == 0)
            return Integer.toString((int) f);
        else
            return Float.toString(f);
    }

    /**
     * The toast appears only when value is true.
     */
    public static void makeToast(Context context, String info, boolean value) {
        if(value) {
            Toast.makeText(context, info, Toast.LENGTH_LONG).show();
        }
    }

    public static void makeToast(Context ctx, String out) {
        // Passes false, so this overload never shows a toast.
        makeToast(ctx, out, false);
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network makes netInfo null, which returns false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) return true;
        else return false;
    }

    /**
     * Chooses a label array by count: below 1 uses _0 and exactly 1 uses _1. Values above 1 and
     * below 5, or 22 and up ending in 2 to 4, use _2, and everything else uses _5. For example, 23
     * has 23 % 10 == 3 and uses _2, while 12 uses _5.
     */
    public static String[] getRelevantUnitLabels(Context context, float value) {
        String[] valuesList;
        if(value < 1) {
            valuesList = context.getResources().getStringArray(R.array.drug_dosages_0);
        } else if(value == 1) {
            valuesList = context.getResources().getStringArray(R.array.drug_dosages_1);
        } else if(value > 1 && value < 5) {
            valuesList = context.getResources().getStringArray(R.array.drug_dosages_2);
        } else if(value >= 22 && (value % 10 == 2 || value % 10 == 3 || value % 10 == 4)) {
            valuesList = context.getResources().getStringArray(R.array.drug_dosages_2);
        } else {
            valuesList = context.getResources().getStringArray(R.array.drug_dosages_5);
        }
        return valuesList;
    }

    /**
     * Same count rules as the unit labels, but with no below-1 case: 0 and negatives get
     * time_scope_5_more_amount, as do 11 to 21.
     */
    public static String[] getRelevantTimeScopeLabels(Context context, int value) {
        String[] valuesList;
        if(value == 1) {
            valuesList = context.getResources().getStringArray(R.array.time_scope_1_amount);
        } else if(value > 1 && value < 5) {
            valuesList = context.getResources().getStringArray(R.array.time_scope_2_amount);
        } else if(value >= 22 && (value % 10 == 2 || value % 10 == 3 || value % 10 == 4)) {
            valuesList = context.getResources().getStringArray(R.array.time_scope_2_amount);
        } else {
            valuesList = context.getResources().getStringArray(R.array.time_scope_5_more_amount);
        }
        return valuesList;
    }

    /**
     * Returns 3, 2, 1 or 0 for divisibility by 365, 30, 7 or none, tested in that order. So 210
     * gives 2 despite being a multiple of 7, and 0 gives 3.
     */
    public static int getTimeUnit(int days_duration) {
        int result = 0;
        if(days_duration % 365 == 0) {
            result = 3;
        } else if(days_duration % 30 == 0) {
            result = 2;
        } else if(days_duration % 7 == 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Divides by the divisor getTimeUnit picked: 210 becomes 7, 14 becomes 2, and 10 is returned
     * unchanged.
     */
    public static int getNrOfModuledUnits(int days_duration) {
        int result = days_duration;
        if(days_duration % 365 == 0) {
            result /= 365;
        } else if(days_duration % 30 == 0) {
            result /= 30;
        } else if(days_duration % 7 == 0) {
            result /= 7;
        }
        return result;
    }

    /**
     * Joins with commas and no trailing comma; an empty list gives "".
     */
    public static  String convertArrayLongToString(ArrayList<Long> mReminders) {
        StringBuilder strBuilder = new StringBuilder();
        for(int i=0;i<mReminders.size();i++) {
            strBuilder.append(mReminders.get(i));
            if(i < mReminders.size() -1 ) strBuilder.append(",");
        }
        return strBuilder.toString();
    }

    public static ArrayList<Long> convertStringToLongArray(String mRemindersTxt) {
        // An empty string splits into one empty token, which Long.parseLong rejects with a
        // NumberFormatException, as does any non-numeric token.
        String[] arr = mRemindersTxt.split(",");
        ArrayList<Long> lArr = new ArrayList<>();
        for (int i = 0; i < arr.length;i++) {
            lArr.add(Long.parseLong(arr[i]));
        }
        return lArr;
    }

}
