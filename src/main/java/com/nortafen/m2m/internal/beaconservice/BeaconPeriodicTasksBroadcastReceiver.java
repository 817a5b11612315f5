package com.nortafen.m2m.internal.beaconservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The beacon scan alarm. Each wake reports the beacons ranged since the last one and runs a short
 * scan session (a special range), whose end schedules the next wake after the current scan sleep.
 * A wake time of our own is offered to the other apps with the SDK (ScanSyncReceiver); one taken
 * from them is not offered again.
 */
public class BeaconPeriodicTasksBroadcastReceiver extends BroadcastReceiver {
    private static final String logTag = "beaconsdk." + BeaconPeriodicTasksBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!M2MBeaconMonitor.isInitialized() && M2MServiceUtil.logNotInitialized(context, getClass(), "onReceive")) return;
        BeaconService.setContext(context);
        BeaconService.updateBeaconSleep(context);
        BeaconService.notifyRangedBeacons();
        BeaconService.startSpecialRange(context, 0, M2MSvcConfig.loadInstance(context).getMonitorSessionTime());
    }

    public static void reschedule(Context context, boolean synced) {
        schedule(context, TimeUnit.SECONDS.toMillis(BeaconService.serviceState.getScanPeriod()), synced);
    }

    public static void schedule(Context context, long delayMillis, boolean synced) {
        scheduleAlarm(context, System.currentTimeMillis() + delayMillis, synced);
    }

    public static void scheduleAlarm(Context context, long wakeTime, boolean synced) {
        Log.debug(logTag, "next beacon scan at " + new Date(wakeTime));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, wakeTime, alarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
        if (!synced) {
            ScanSyncReceiver.pingOthers2(context, wakeTime);
        }
    }

    public static void cancelAlarm(Context context) {
        PendingIntent pendingIntent = alarmIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public static boolean isAlarmScheduled(Context context) {
        return alarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    private static PendingIntent alarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, BeaconPeriodicTasksBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
