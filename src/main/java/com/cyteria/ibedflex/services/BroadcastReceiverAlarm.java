/*
 * Handles each firing of the repeating alarm: it posts a reminder notification that opens
 * SplashActivity in a fresh task, then reschedules the alarm with the AppConstants.dayMs interval.
 * The alarm PendingIntent has the same request code and target as the one BootBroadcastReceiver
 * schedules, so cancelling it replaces the boot-time schedule instead of adding a second alarm.
 */
package com.cyteria.ibedflex.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.derucci.ngmatt.derucci.R;
import com.cyteria.ibedflex.AppConstants;
import com.cyteria.ibedflex.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BroadcastReceiverAlarm extends BroadcastReceiver {

    private String logTag = "***** MMM *****";

    private void restartAlarm(Context context) {

        Intent alarmIntent = new Intent(context, BroadcastReceiverAlarm.class);
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // The same target class and request code 0 give back the existing PendingIntent, and
        // FLAG_UPDATE_CURRENT keeps that instance instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (am!=null) {
            am.cancel(pendingIntent);
        }

        Log.d(logTag,"BroadcastReceiverAlarm - restartAlarmNotifications");

        // The next firing is dayMs from now and then every dayMs after that; RTC_WAKEUP wakes the
        // device, and the inexact variant lets the system shift the time.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AppConstants.dayMs,
                AppConstants.dayMs,
                pendingIntent);

    }

    public int getNotificationId() {
        Date now = new Date();
        // The id is built from day, hour, minute and second. On the 15th at 14:03:09 the text is
        // "15140309", giving 15140309, and the largest possible value, 31235959, fits in an int.
        // Two notifications posted in the same second share an id, so the later one replaces the
        // earlier.
        int id = Integer.parseInt(new SimpleDateFormat("ddHHmmss",  Locale.US).format(now));
        return id;
    }


    public void showNotification(Context context) {

        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        String text = context.getString(R.string.recordatorio) + ". " + context.getString(R.string.texto_notif);
        // Casting the current time to int gives a request code that differs between calls, so each
        // notification gets its own PendingIntent instead of reusing an earlier one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), resultIntent, 0);

        // Create the notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, AppConstants.channelId);
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentText(text);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(text);
        mBuilder.setStyle(bigTextStyle);

        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);

        // Show the notification
        int mNotificationId = getNotificationId();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(mNotificationId, mBuilder.build());

    }

    // Se recibe el onReceive cuando se cumple la repetición.
    @Override
    public void onReceive(Context context, Intent intent) {

        // Mostralo
        showNotification(context);

        // una vez que se recibe, debo resetear, esto no tiene efecto hasta el próximo ciclo
        restartAlarm(context);


    }

}
