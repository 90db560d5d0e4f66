/*
 * Holds a fixed expiry date in static fields and either reports whether the current time is past
 * it or formats it as text; main only prints a welcome banner.
 */
package com.elneto.ptdb;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PtDB {
    private static int expireYear = 2012;
    private static int expireMonth = Calendar.MAY;
    private static int expireDay = 1;
    
    public static boolean licenseHasExpired (String applicationName) {
        boolean rVal = false; // default is licensed 
        Calendar now = Calendar.getInstance();
        Calendar expireDate = Calendar.getInstance();

        // clear zeroes the time fields, so the expiry instant is midnight at the start of that day
        // in the default time zone, and any moment after it counts as expired.
        expireDate.clear(); // reset the expiration date to NULL
        expireDate.set(expireYear, expireMonth, expireDay);
        if (now.after(expireDate)) {
            rVal = true;
        }
        
        return rVal;
    }

    public static String getLicenseExpireDate () {
        String rVal = null;
        Calendar expireDate = Calendar.getInstance();
        expireDate.clear(); // reset the expiration date to NULL
        expireDate.set(expireYear, expireMonth, expireDay);

        // Because of the earlier clear, the time part always formats as 00:00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        rVal = sdf.format(expireDate.getTime());

        return rVal;
    }
    
    
    public static void main (String[] args) {
        PTDBOutput.println(PTDBOutput.Pipe.OUT, "PtDB: Welcome to PtDB!");
        PTDBOutput.println(PTDBOutput.Pipe.OUT, "PtDB: supported functionality:");
    }
}
