/*
 * Listens for the boot-completed broadcast and schedules a repeating, inexact wake-up alarm that
 * fires BroadcastReceiverAlarm. The first firing comes AppConstants.sessionExpiryMs from now, and
 * the alarm then repeats at that same interval.
 */
package com.cyteria.ibedflex.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyteria.ibedflex.AppConstants;

public class BootBroadcastReceiver extends BroadcastReceiver {

    private String logTag = "***** MMM *****";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            // Set the alarm here.

            Intent alarmIntent = new Intent(context, BroadcastReceiverAlarm.class);
            // Request code 0 and an Intent aimed at BroadcastReceiverAlarm match the PendingIntent
            // that BroadcastReceiverAlarm.restartAlarm builds, so that method can cancel and
            // replace this alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);

            Log.d(logTag,"BootBroadcastReceiver - alarmManager.setInexactRepeating");

            am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AppConstants.sessionExpiryMs,
                    AppConstants.sessionExpiryMs,
                    pendingIntent);

        }
    }
}
