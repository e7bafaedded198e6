/*
 * Broadcast receiver that, on each broadcast it receives, opens the private "charger" preferences
 * into a field; the shown code reads and writes no values there.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * File Name ChargerReceiver
 */

public class ChargerReceiver extends BroadcastReceiver {

    public boolean connected = false;
    
    SharedPreferences chargerPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        chargerPrefs = context.getSharedPreferences("charger", Context.MODE_PRIVATE);
 
    }

}
