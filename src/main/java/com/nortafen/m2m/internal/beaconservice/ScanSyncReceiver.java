/*
 * Coordinates the next background scan wake time with other apps on the device that handle the
 * same sync broadcast action. pingOthers2 starts a round: it clears the stored offers, resets the
 * evaluated flag and sends this app's wake time and monitor settings to every matching receiver.
 * onReceive filters each incoming offer, records the accepted ones by package hash in the
 * "m2m_scan_wake_times" preferences, and the first accepted offer of a round posts a delayed
 * main-thread task. That task closes the round, picks a winning offer and, if another app's time
 * wins, moves the BeaconPeriodicTasksBroadcastReceiver alarm to that time. The evaluated flag, the
 * stored offers and the static handler are all shared state, and every access to them runs under
 * the class lock.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.IoUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScanSyncReceiver extends BroadcastReceiver {
    private static final String logTag = "sdk." + ScanSyncReceiver.class.getSimpleName();

    static String getLogTag() {
        return logTag;
    }

    // === Public interface

    public synchronized static void pingOthers2(Context context, long myWakeTime) {
        // Sending stops here unless scan sync is enabled in the loaded config; onReceive applies
        // the same check before it handles an offer.
        if (!M2MSvcConfig.loadInstance(context).isScanSyncEnabled()) {
            Log.debug(logTag, "pingOthers() - scan sync is not enabled; returning");
            return;
        }

        // Don't pass broadcast if foregrounded
        if (State.getInstance().isInForeground(context)) {
            Log.debug(logTag, "pingOthers() - in foreground, so not emitting scan sync broadcast");
            return;
        }

        // At this point, we're ready to compose and emit the outgoing broadcast

        int myHashCode = context.getPackageName().hashCode();
        Log.debug(logTag, "pingOthers() - Pinging others with wake time "+new Date(myWakeTime)+" from app with hash code "+myHashCode);
        // The flag is reset and the stored offers are cleared before anything is sent, so offers
        // from an earlier round cannot leak into this one, and onReceive may post a new evaluation
        // task.
        setWakeTimeEvaluated(context, false);
        saveWakeTimes(context, new HashMap<Integer, AppInfo>());
        // onReceive accepts only this action, compared without regard to case, so the two strings
        // must stay identical.
        Intent wakeIntent = new Intent("com.nortafen.m2m.internal.beaconservice.BeaconPeriodicTasksBroadcast.SYNC");

        AppInfo myAppInfo = new AppInfo();
        // The outgoing offer carries the caller's wake time together with this app's release
        // number, scan period and monitor settings; receivers compare those settings with their
        // own in isDoable2.
        myAppInfo.populate(context, myWakeTime);
        myAppInfo.writeToIntent(wakeIntent);

        // The stock extras are written to the intent before sending, so every copy made in
        // sendSyncBroadcast carries the same payload.
        sendSyncBroadcast(context, wakeIntent);
    }

    /**
     * Sends one explicit broadcast for each receiver component that the package manager resolves
     * for the action, which can include a receiver in this same package; if nothing resolves,
     * nothing is sent.
     */
    private static void sendSyncBroadcast(Context context, Intent wakeIntent) {
        // Explicitly address the broadcast to each receiver that handles the sync action
        for(ResolveInfo resolveInfo : context.getPackageManager().queryBroadcastReceivers(wakeIntent, 0)) {
            // A new copy is made for each target so that setComponent changes only that copy and
            // leaves the template intent without a component.
            Intent intentDuplicate = new Intent(wakeIntent);
            Log.debug(logTag, "sending sync ping to "+resolveInfo.activityInfo.applicationInfo.packageName);
            intentDuplicate.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
            context.sendBroadcast(intentDuplicate);
        }
    }

    /**
     * Reads false until a round has been set up, because the preference key defaults to false.
     */
    public synchronized static  Boolean isWakeTimeEvaluated(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);
        return prefs.getBoolean("wakeTimeEvald", false);
    }

    public synchronized static void setWakeTimeEvaluated(Context context, Boolean flag) {
        SharedPreferences prefs = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);
        // commit writes the value synchronously, so the next read under the class lock sees it.
        prefs.edit().putBoolean("wakeTimeEvald", flag).commit();
    }

    /**
     * Serializes the whole map through IoUtil and stores it as one Base64 string, replacing the
     * previous value; when toBytes returns null, nothing is written and the old map stays in
     * place.
     */
    public synchronized static void saveWakeTimes(Context context, HashMap<Integer, AppInfo> wakeTimes) {
        SharedPreferences prefs = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);
        byte[] wakeTimesBytes = IoUtil.toBytes(wakeTimes);
        if (wakeTimesBytes != null) {
            String encodedWakeTimes = Base64.encodeToString(wakeTimesBytes, Base64.DEFAULT);
            prefs.edit().putString("wakeTimesByHashCode", encodedWakeTimes).commit();
        }
    }

    /**
     * A missing key yields a new empty map, so callers can add to the result without a null check;
     * otherwise the stored string is decoded and deserialized back into the map.
     */
    public synchronized static HashMap<Integer, AppInfo> loadWakeTimes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);
        String encodedWakeTimes = prefs.getString("wakeTimesByHashCode", null);
        if (encodedWakeTimes == null) {
            return new HashMap<Integer, AppInfo>();
        } else {
            byte[] wakeTimesBytes = Base64.decode(encodedWakeTimes, Base64.DEFAULT);
            return (HashMap) IoUtil.fromBytes(wakeTimesBytes);
        }
    }

    // === Incoming broadcast handler

    private static Handler handler;

    /**
     * The checks run in a fixed order: initialization, beacon opt-in, scan sync enabled,
     * background state, action and extras. Only after all of them does an offer reach the locked
     * section.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The handler returns only when the SDK is not initialized and logNotInitialized also
        // reports true.
        if (!M2MBeaconMonitor.isInitialized() && M2MServiceUtil.logNotInitialized(context, ScanSyncReceiver.class, "onReceive")) return;

        if (!M2MSvcConfig.loadInstance(context).isBeaconOptIn()) {
            // User hasn't agreed to beacon ranging; quit
            Log.debug(logTag, "onReceive() - beacon optin false; returning");
            return;
        }

        if (!M2MSvcConfig.loadInstance(context).isScanSyncEnabled()) {
            Log.debug(logTag, "onReceive() - scan sync is not enabled; returning");
            return;
        }

        // Ignore any broadcasts that are received when we're in the foreground
        if (State.getInstance().isInForeground(context)) {
            Log.debug(logTag, "onReceive() - in foreground, so not processing received scan sync broadcast");
            return;
        }

        // An intent with a null action falls through to the error branch, because the null check
        // comes before the comparison.
        if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.nortafen.m2m.internal.beaconservice.BeaconPeriodicTasksBroadcast.SYNC")) {
        } else {
            Log.error(logTag, "onReceive() - Wrong intent action for the sync receiver");
            return;
        }

        AppInfo broadcasterInfo = new AppInfo(intent);
        // Any missing extra is read as 0, so an intent that was not built by writeToIntent fails
        // this check.
        if (!broadcasterInfo.isValid()) {
            Log.error(logTag, "onReceive() - Expected extras not received");
            return;
        }

        // We have an incoming broadcast intent from a sync-enabled app
        AppInfo myAppInfo = new AppInfo();
        // The local fallback time is now plus 1,000,000 ms, about 16.7 minutes ahead. It seeds the
        // winner selection, so any offer with the same release number and an earlier time beats
        // it.
        myAppInfo.populate(context, System.currentTimeMillis() + 1000*1000);

        // Holding the class lock makes the filter and the read-modify-write of the stored map
        // atomic with respect to pingOthers2 and the other synchronized static methods.
        synchronized (ScanSyncReceiver.class) {
            // Filter wake time offer if not within our session-start parameters
            if (!broadcasterInfo.isDoable2(myAppInfo)) {
                Log.debug(logTag, "onReceive() - ignoring (not doable) received wake time \""+new Date(broadcasterInfo.nextWakeTime)+"\" from package hashCode "+broadcasterInfo.pkgHashCode);
                return;
            }

            // A true flag means an evaluation task has already closed this round; while the alarm
            // is still scheduled, later offers are dropped.
            if (isWakeTimeEvaluated(context)) {
                // Ignore new inbound wake offers when we already have accumulated all wake offers and have scheduled our intent to run the session start
                if (BeaconPeriodicTasksBroadcastReceiver.isAlarmScheduled(context)) {
                    Log.debug(logTag, "onReceive() - ignoring (wake handler already ran this round) received wake time \"" + new Date(broadcasterInfo.nextWakeTime) + "\" from package hashCode " + broadcasterInfo.pkgHashCode);
                    return;
                }
                Log.debug(logTag, "onReceive() - (would ignore, except no intent is scheduled) received wake time \""+new Date(broadcasterInfo.nextWakeTime)+"\" from package hashCode "+broadcasterInfo.pkgHashCode);
                // With no alarm pending, the flag is cleared and the offer is recorded, so the
                // block below may post a new evaluation task.
                setWakeTimeEvaluated(context, false);  // hack
            }

            Log.debug(logTag, "onReceive() - recording wake time \""+new Date(broadcasterInfo.nextWakeTime)+"\" from package hashCode "+broadcasterInfo.pkgHashCode);
            HashMap<Integer, AppInfo> wakeTimes = loadWakeTimes(context);
            // Entries are keyed by package hash, so a repeat offer from the same app replaces its
            // earlier one instead of adding another.
            wakeTimes.put(broadcasterInfo.pkgHashCode, broadcasterInfo);
            saveWakeTimes(context, wakeTimes);
        }

        synchronized (ScanSyncReceiver.class) {
            // Create handler single (shared) handler to accumulate broadcasts, and then decides whether to run a wake loop and when
            if (handler == null) {
                if (!isWakeTimeEvaluated(context)) {
                    handler = new Handler(Looper.getMainLooper());

                    // The task runs after the monitor sleep interval, measured in uptime; a 60 s
                    // interval, for example, gives uptime + 60,000 ms. Uptime does not advance
                    // while the device is in deep sleep.
                    handler.postAtTime(() -> {
                        Log.debug(logTag, "onReceive().updateWakeHandler entering runnable");
                        // The field is cleared before the lock is taken, so an offer that arrives
                        // during evaluation can post a new task once the flag is cleared again.
                        handler = null;

                        synchronized (ScanSyncReceiver.class) {
                            // Setting the flag first makes offers that arrive after this point
                            // follow the already-evaluated path in onReceive.
                            setWakeTimeEvaluated(context, true);

                            HashMap<Integer, AppInfo> wakeTimes = loadWakeTimes(context);
                            // The flag stays true when nothing was collected, so the round is
                            // closed even though no alarm is touched.
                            if (wakeTimes.size() == 0) {
                                Log.debug(logTag, "onReceive().updateWakeHandler no wakeTimes accumulated");
                                return;
                            }

                            // Pick winner
                            AppInfo winnerWakeTime = new AppInfo();
                            // The winner is seeded with this app's own info at the fallback time
                            // captured when the task was posted. If no stored offer is preferred
                            // over the seed, the winner keeps this app's hash and no alarm is
                            // moved.
                            winnerWakeTime.populate(context, myAppInfo.nextWakeTime);
                            for (Map.Entry<Integer, AppInfo> entry : wakeTimes.entrySet()) {
                                // Ties on both release number and time keep the current winner, so
                                // the result can depend on the order in which the map is iterated.
                                if (entry.getValue().isPreferredOver(winnerWakeTime))
                                    winnerWakeTime = entry.getValue();
                            }

                            // The winning time must be more than 250 ms ahead of the current clock
                            // when the task runs.
                            if (winnerWakeTime.nextWakeTime > System.currentTimeMillis() + 250) {
                                // it's a doable time
                                if (winnerWakeTime.pkgHashCode != myAppInfo.pkgHashCode) {
                                    // The existing alarm is cancelled and then rescheduled for the
                                    // winner's time, which aligns this app's next wake with the
                                    // winning app.
                                    Log.debug(logTag, "SyncReceiver.onReceive() - accepted wake time \""+new Date(winnerWakeTime.nextWakeTime)+"\" from package hashCode "+winnerWakeTime.pkgHashCode+" (my hash code "+myAppInfo.pkgHashCode+")");

                                    // Cancel existing alarm
                                    BeaconPeriodicTasksBroadcastReceiver.cancelAlarm(context);

                                    // Schedule winning broadcaster's next intended wake time
                                    BeaconPeriodicTasksBroadcastReceiver.scheduleAlarm(context, winnerWakeTime.nextWakeTime, true);  // reschedule
                                    return;
                                } else {
                                    Log.debug(logTag, "SyncReceiver.onReceive() - the selected app to sync with has the same hashcode as ours, so ignoring");
                                }
                            } else {
                                // rejecting wake time that's not at least 250 ms in the future
                                Log.debug(logTag, "SyncReceiver.onReceive() - rejecting old wake time \""+new Date(winnerWakeTime.nextWakeTime)+"\" from package hashCode "+winnerWakeTime.pkgHashCode+" (my hash code "+myAppInfo.pkgHashCode+")");
                            }
                        }
                    }, SystemClock.uptimeMillis() + M2MSvcConfig.loadInstance(context).getMonitorSleepInterval() * 1000);
                }
            }
        }
    }

    /**
     * Holds one app's offer. It travels as intent extras between apps and is stored serialized
     * inside the preferences map.
     */
    private static class AppInfo implements Serializable {
        /**
         * A fixed serialVersionUID lets maps already stored in preferences deserialize as long as
         * the fields stay compatible.
         */
        public static final long serialVersionUID = 20170829_120402L;
        public long nextWakeTime;
        public int pkgHashCode;
        public int m2mRelsno;

        /**
         * Set from the scan period in BeaconService.serviceState when the offer is populated;
         * isValid requires it to be non-zero.
         */
        public int currentSleepInterval;

        public int monitorSessionTime;
        public int monitorMaxSleepInterval;
        public int monitorSleepInterval;
        public int monitorPercentageDecay;

        public AppInfo() {
        }

        /**
         * Each missing extra defaults to 0, and isValid uses that to reject incomplete offers.
         */
        public AppInfo(Intent intent) {
            // Next intended wake time
            this.nextWakeTime = intent.getLongExtra("next_wake_time", 0L);
            this.pkgHashCode = intent.getIntExtra("pkg_hash_code", 0);
            this.m2mRelsno = intent.getIntExtra("m2m_relsno", 0);
            this.currentSleepInterval = intent.getIntExtra("current_sleep_interval", 0);

            this.monitorSessionTime = intent.getIntExtra("monitor_session_time", 0);
            this.monitorMaxSleepInterval = intent.getIntExtra("monitor_max_sleep_interval", 0);
            this.monitorSleepInterval = intent.getIntExtra("monitor_sleep_interval", 0);
            this.monitorPercentageDecay = intent.getIntExtra("monitor_percentage_decay", 0);
        }

        public void populate(Context context, long myWakeTime) {
            nextWakeTime = myWakeTime;
            pkgHashCode = context.getPackageName().hashCode();
            // The release number is a constant parsed from a string; isPreferredOver ranks offers
            // by this value before it compares times.
            m2mRelsno = Integer.valueOf("339");
            // This reads the static BeaconService.serviceState, so it must already be set whenever
            // populate runs.
            currentSleepInterval = BeaconService.serviceState.getScanPeriod();
            monitorSessionTime = M2MSvcConfig.loadInstance(context).getMonitorSessionTime();
            monitorMaxSleepInterval = M2MSvcConfig.loadInstance(context).getMonitorMaxSleepInterval();
            monitorSleepInterval = M2MSvcConfig.loadInstance(context).getMonitorSleepInterval();
            monitorPercentageDecay = M2MSvcConfig.loadInstance(context).getMonitorPercentageDecay();
        }

        /**
         * The extra keys must match the constructor that reads from an Intent, or receivers will
         * read zeros and reject the offer.
         */
        public void writeToIntent(Intent intent) {
            intent.putExtra("next_wake_time", nextWakeTime);
            intent.putExtra("pkg_hash_code", pkgHashCode);
            intent.putExtra("m2m_relsno", m2mRelsno);
            intent.putExtra("current_sleep_interval", currentSleepInterval);
            intent.putExtra("monitor_session_time", monitorSessionTime);
            intent.putExtra("monitor_max_sleep_interval", monitorMaxSleepInterval);
            intent.putExtra("monitor_sleep_interval", monitorSleepInterval);
            intent.putExtra("monitor_percentage_decay", monitorPercentageDecay);
        }

        /**
         * monitorPercentageDecay is not part of this check, so a value of 0 there is still
         * accepted.
         */
        public boolean isValid() {
            return nextWakeTime != 0L && pkgHashCode != 0 && m2mRelsno != 0 && currentSleepInterval != 0 && monitorSessionTime != 0 && monitorMaxSleepInterval != 0 && monitorSleepInterval != 0;
        }

        /**
         * The higher release number wins; when the release numbers are equal, the earlier time
         * wins. For example, two offers with release 339 at T+5 s and T+10 s resolve to the T+5 s
         * offer, and equal times return false.
         */
        public boolean isPreferredOver(AppInfo that) {
            if (this.m2mRelsno > that.m2mRelsno) return true;
            if (this.m2mRelsno < that.m2mRelsno) return false;

            if (this.nextWakeTime < that.nextWakeTime) return true;
            return false;
        }

        /**
         * @param that the settings to compare against
         * @return whether nextWakeTime lies within the monitor sleep window and the monitor settings
         * match those of that object.
         */
        public boolean isDoable2(AppInfo that) {
            // The time window comes from the global config instance, while the settings comparison
            // uses the fields of the argument.
            long now = System.currentTimeMillis();
            boolean result =
                    nextWakeTime > now + (M2MSvcConfig.getInstance().getMonitorSleepInterval() * 1000) - 10000
                            &&
                            nextWakeTime < now + (M2MSvcConfig.getInstance().getMonitorMaxSleepInterval() * 1000) + 10000
                            &&
                            that.monitorMaxSleepInterval == this.monitorMaxSleepInterval
                            &&
                            that.monitorSessionTime == this.monitorSessionTime
                            &&
                            that.monitorPercentageDecay == this.monitorPercentageDecay
                            &&
                            that.monitorSleepInterval == this.monitorSleepInterval;
            Log.debug(ScanSyncReceiver.getLogTag(), "isDoable("+nextWakeTime+") - is "+(result?"":"NOT ")+"doable.");
            return result;
        }
    }
}
