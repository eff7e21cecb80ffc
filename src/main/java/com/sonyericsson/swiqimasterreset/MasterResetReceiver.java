/*
 * Restores the persisted SWIQI enable property to its build.prop default when a master reset
 * broadcast arrives, but only on devices that report SWIQI support. onReceive filters the action,
 * masterReset checks support and calls getDefault, which scans the file, and only a default of 0
 * or 1 is written back.
 */
package com.sonyericsson.swiqimasterreset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MasterResetReceiver extends BroadcastReceiver {
	
	public static final String FN_BUILD_PROP     = "/system/build.prop";
	private static final String TAG = "SwiqiMasterReset";
	public static final boolean SWIQI_CONFIG_LOG_DEBUG = false;
	private static final String MASTER_RESET = "com.sonyericsson.settings.MASTERRESET";
    private static final String SWIQI_SUPPORTED    = "ro.service.swiqi.supported";
    private static final String SWIQI_ENABLED      = "persist.service.swiqi.enable";

	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
	        // getAction can return null, and the check keeps equals from being called on it.
	        if (action != null) {
		        if(action.equals(MASTER_RESET)){
		        	masterReset();
		        }
	        }
	}
	
    // Reads the default SWIQI state from the first matching line in build.prop; -1 if not found.
    public int getDefault() {
    	FileReader fileReader = null;
    	BufferedReader bufferedReader = null;
    	String strLine;
    	int default_swiqistatus = -1;
        try {
	    fileReader = new FileReader(FN_BUILD_PROP);
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	}
        // A missing file leaves fileReader null, so nothing is read and -1 is returned.
        if (fileReader != null) {
	    bufferedReader = new BufferedReader(fileReader);
	}
	if (bufferedReader != null) {
		try {
		    while ((strLine = bufferedReader.readLine()) != null)   {
		        if(strLine.contains("persist.service.swiqi.enable=")){
			        // For example, "persist.service.swiqi.enable=1" splits into the key and "1",
			        // giving 1.
			        String[] splited = strLine.split("=");
			        default_swiqistatus = Integer.valueOf(splited[1]);
			        break;
		        }
		    }
		} catch (IOException e) {            
		        e.printStackTrace();
		}

		// The close sits in its own try so it still runs after a read error.
		try {
		    bufferedReader.close();
		 } catch (IOException e) {
		        e.printStackTrace();
		}
	}
	return default_swiqistatus;
    }
    
	private void masterReset(){
		int default_swiqistatus = -1;
		// An unset support property reads as false, so the enable property stays untouched.
		if (SystemProperties.getBoolean(SWIQI_SUPPORTED, false)) {
			default_swiqistatus = getDefault();
			// A result of -1 (no entry found) never reaches set, so the current value is kept.
			if ((default_swiqistatus == 0) || (default_swiqistatus == 1)) {
				SystemProperties.set(SWIQI_ENABLED,Integer.toString(default_swiqistatus));
			}
		}
	}
}
