/*
 * Runs the SDK's background work on three static ten-thread scheduled pools: one for location
 * uploads, one for network tasks and one for action handlers and general jobs. Network tasks of
 * eight priority types are deduplicated per class through activeNetworkTasks, which holds one
 * entry per canonical class name, and a new submission is dropped while the existing entry is a
 * retryable OkNetworkTask. Each run wrapper or rejection handler removes the task's entry. A
 * terminated pool is rebuilt before use, and network and location tasks are refused while their
 * pool is still terminating.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.network.CheckInNetTask;
import com.nortafen.m2m.internal.network.DeviceInitNetTask;
import com.nortafen.m2m.internal.network.GetCheckInLocationNetTask;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.network.LocationLogNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyExitNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.network.OkNetworkTask;
import com.nortafen.m2m.internal.network.PublisherInitNetTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecutorUtil {

    private static String logTag = "inmarket." + ExecutorUtil.class.getSimpleName();

    /**
     * A ScheduledThreadPoolExecutor never grows past its core size and queues the rest without
     * bound, so at most ten uploads run at once.
     */
    private static ScheduledThreadPoolExecutor locationExecutor = new ScheduledThreadPoolExecutor(10);

    private static ScheduledThreadPoolExecutor networkExecutor = new ScheduledThreadPoolExecutor(10);

    private static ScheduledThreadPoolExecutor actionExecutor = new ScheduledThreadPoolExecutor(10);

    /**
     * Keyed by canonical class name, so there is at most one entry per network task class, holding
     * the last recorded instance.
     */
    private static final Map<String, Runnable> activeNetworkTasks = new ConcurrentHashMap<>();

    /**
     * Keyed by request id, so unlike network tasks several uploads are tracked at once; each entry
     * lives from scheduling until the run ends or is rejected.
     */
    private static final Map<String, LocationLogNetTask> activeLocationTasks = new ConcurrentHashMap<>();

    /**
     * Binds the shared context into every handler, then invokeAll submits them together and blocks
     * the caller until each has finished; an interrupt while waiting surfaces as
     * InterruptedException.
     */
    public static void executeActionHandlers2(ActionHandlerContext ahContext, List<ActionHandler> actionHandlers) throws InterruptedException {
        Log.verbose(logTag,"entering executeActionHandlers(ActionHandlerContext context, List<ActionHandler> handlers)");
        for(ActionHandler actionHandler : actionHandlers){
            Log.verbose(logTag,"executeActionHandlers() - executing a " + actionHandler.getClass().getCanonicalName() );
            actionHandler.withContext(ahContext);
        }
        actionExecutor.invokeAll(actionHandlers);
    }

    /**
     * Wraps only the given Context in a fresh ActionHandlerContext, then blocks until every
     * runnable deferred handler has finished.
     */
    public static void executeDeferredActionHandlers2(Context context) throws InterruptedException{
        Log.verbose(logTag,"entering executeDeferredActionHandlers(Context context)");
        ActionHandlerContext ahContext = new ActionHandlerContext();
        ahContext.withContext(context);
        executeDeferredActionHandlersSynchronous2(ahContext);
    }

    public static void scheduleLocationUpload(LocationLogNetTask locationTask) {
        String taskId = locationTask.getRequestId();
        // Recorded before the pool checks so that the rejection handler and the run wrapper always
        // find an entry to remove.
        activeLocationTasks.put(taskId, locationTask);
        // A pool that is shutting down would reject the task, so it is dropped here and its entry
        // undone.
        if (locationExecutor.isTerminating()) {
            activeLocationTasks.remove(taskId);
            return;
        }
        if (locationExecutor.isTerminated()) {
            // Double-checked under the class lock so that two callers who both see a terminated
            // pool create only one replacement.
            synchronized (ExecutorUtil.class) {
                if (locationExecutor.isTerminated()) {
                    locationExecutor = new ScheduledThreadPoolExecutor(10);
                }
            }
        }
        // The handler applies to the whole pool; on rejection it removes this task's id so it is
        // not left marked active.
        locationExecutor.setRejectedExecutionHandler((runnable, executor) -> onLocationTaskRejected(taskId, runnable, executor));
        Log.fileLog.error(logTag, taskId + " for upload is added");

        locationExecutor.execute(() -> runLocationUpload(locationTask, taskId));
    }

    public static void executeNetworkTask(Runnable okNetworkTask) {
        // The dedupe key is the class, not the instance, so two DeviceInitNetTask objects share
        // one slot.
        String networkTaskId = okNetworkTask.getClass().getCanonicalName();
        synchronized (activeNetworkTasks) {
        // Only the eight priority types are checked for a running twin: a retryable twin makes
        // this call return, while a non-retryable one is evicted and replaced.
        if (!isUnprioritizedTask(okNetworkTask)) {
            Runnable activeRunnable = activeNetworkTasks.get(networkTaskId);
            if (activeRunnable != null) {
                if (OkNetworkTask.class.isAssignableFrom(activeRunnable.getClass())) {
                    if (((OkNetworkTask) activeRunnable).isRetryable()) {
                        Log.info(logTag, " inside isNetworkTaskActive - task already active");
                        return;
                    } else {
                        activeNetworkTasks.remove(networkTaskId);
                    }
                }
            }
        }
        // Unlike scheduleNetworkTask, every task is recorded here, unprioritized ones included,
        // overwriting any earlier entry of the same class.
        activeNetworkTasks.put(networkTaskId, (okNetworkTask));
        }
        if (networkExecutor.isTerminating()) {
            activeNetworkTasks.remove(networkTaskId);
            return;
        }
        if (networkExecutor.isTerminated()) {
            synchronized (ExecutorUtil.class) {
                if (networkExecutor.isTerminated()) {
                    networkExecutor = new ScheduledThreadPoolExecutor(10);
                }
            }
        }
        networkExecutor.setRejectedExecutionHandler((runnable, executor) -> onNetworkTaskRejected(networkTaskId, runnable, executor));

        // runNetworkTask removes the entry when the task ends, so a later task of this class can
        // be accepted.
        networkExecutor.execute(() -> runNetworkTask(okNetworkTask, networkTaskId));
    }

    public static void scheduleNetworkTask(Runnable okNetworkTask, int delay, Boolean retryTask) {
        // The random id only tags the log lines of a retry run so that its start and end can be
        // matched; it plays no part in deduplication.
        String loggingTaskRetryId = retryTask ? " retry ID:" + UUID.randomUUID().toString() : "";
        String networkTaskId = okNetworkTask.getClass().getCanonicalName();
        synchronized (activeNetworkTasks) {
        if (!isUnprioritizedTask(okNetworkTask)) {
            Runnable activeRunnable = activeNetworkTasks.get(networkTaskId);
            if (activeRunnable != null) {
                if (OkNetworkTask.class.isAssignableFrom(activeRunnable.getClass())) {
                    if (((OkNetworkTask)activeRunnable).isRetryable()) {
                        Log.warn(logTag, String.format("A %s NetworkTask is already running", okNetworkTask.getClass().getSimpleName()));
                        if(okNetworkTask.getClass().getSimpleName().equalsIgnoreCase(AdvertiserDecisionNetTask.class.getSimpleName())) {
                            M2MServiceUtil.logDeviceEntry(State.getInstance().getContext().getApplicationContext(),"log", String.format("A %s NetworkTask is already running", okNetworkTask.getClass().getSimpleName()));
                        }
                        return;
                    } else {
                        activeNetworkTasks.remove(networkTaskId);
                    }
                }
            }
            // Only priority types are recorded on this path; unprioritized ones are scheduled
            // without an entry.
            activeNetworkTasks.put(networkTaskId, (okNetworkTask));
        }
        }
        Log.verbose(logTag, "M2M Scheduling " + okNetworkTask.getClass().getSimpleName() + " for execution in " + delay + " seconds it is retry:" + retryTask + loggingTaskRetryId);
        // Counts taken for logging only, e.g. 2 running and 5 queued log not completed = 7.
        int queuedTaskCount = networkExecutor.getQueue().size();
        int activeCount = networkExecutor.getActiveCount();

        Log.info(logTag,"active = "+activeCount + "queued = " +queuedTaskCount + "not completed = "+ (queuedTaskCount + activeCount));

        if (networkExecutor.isTerminating()) {
            Log.warn(logTag, "not adding Task" + okNetworkTask + " as it is terminating");
            activeNetworkTasks.remove(networkTaskId);
            return;
        }
        if (networkExecutor.isTerminated()) {
            synchronized (ExecutorUtil.class) {
                if (networkExecutor.isTerminated()) {
                    Log.warn(logTag, "restarting after termination");
                    networkExecutor = new ScheduledThreadPoolExecutor(10);
                }
            }
        }
        networkExecutor.setRejectedExecutionHandler((runnable, executor) -> onDelayedTaskRejected(networkTaskId, runnable, executor));

        String finalLoggingTaskRetryId = loggingTaskRetryId;
        // The delay is in seconds: scheduleNetworkTask(task, 30, true) runs the wrapper about 30
        // seconds later, with the retry id in its logs.
        networkExecutor.schedule(() -> runScheduledTask(okNetworkTask, retryTask, finalLoggingTaskRetryId,networkTaskId), delay, TimeUnit.SECONDS);
    }

    /**
     * Synchronized on the class, so rebuilding the action pool and swapping its rejection handler
     * cannot interleave between callers; a null runnable fails at once with NullPointerException.
     */
    public static synchronized void executeTask(Runnable runnable) {
        Objects.requireNonNull(runnable);

        if (actionExecutor.isTerminated()) {
            actionExecutor = new ScheduledThreadPoolExecutor(10);
        }
        actionExecutor.setRejectedExecutionHandler((runnable1, executor) -> onTaskRejected(runnable1, executor));


        actionExecutor.execute(() -> runTask(runnable));

    }

    /**
     * Submits each runnable separately; none of them is waited for, and the order in which they
     * complete is not fixed.
     */
    public static void executeAll(Collection<Runnable> collection) {
        for (Runnable runnable : collection) {
            executeTask(runnable);
        }
    }

    /**
     * Uses the same test as the submit paths: true only for a retryable OkNetworkTask entry of
     * this class. A non-retryable entry is removed as stale, and any other entry type reports
     * false.
     */
    public static boolean isNetworkTaskActive(Class cls) {
        String networkTaskId = cls.getCanonicalName();
        Runnable activeRunnable = activeNetworkTasks.get(networkTaskId);
        if (activeRunnable != null) {
            if (OkNetworkTask.class.isAssignableFrom(activeRunnable.getClass())) {
                if (((OkNetworkTask)activeRunnable).isRetryable()) {
                    Log.info(logTag, "active networks "+activeNetworkTasks.size()+" tasks; current task "+activeRunnable.getClass().getSimpleName());
                    return true;
                } else {
                    activeNetworkTasks.remove(networkTaskId);
                }
            }
        }

        return false;
    }

    // Below are the handlers which get executed on various Executor events to maintain correct state of
    // concurrent index of the downstream maps

    private static void onLocationTaskRejected(String locationTaskId, Runnable runnable, ThreadPoolExecutor executor) {
        Log.fileLog.error(logTag, runnable.toString() + " is rejected");
        activeLocationTasks.remove(locationTaskId);
    }

    /**
     * The finally removes the upload's entry on every outcome; exceptions are logged and rethrown
     * unchecked.
     */
    private static void runLocationUpload(LocationLogNetTask locationLogNetTask, String taskId) {
        try {
            locationLogNetTask.run();
        } catch (Exception e) {
            Log.errorWithThrowable(logTag,"Exception", e);
            throw new RuntimeException(e);
        } finally {
            activeLocationTasks.remove(taskId);
        }
    }

    private static void onNetworkTaskRejected(String networkTaskId, Runnable runnable, ThreadPoolExecutor executor) {
        Log.fileLog.error(logTag, runnable.toString() + " is rejected");

        activeNetworkTasks.remove(networkTaskId);
    }

    /**
     * The finally frees the class slot on success and on failure alike; the rethrown exception
     * then reaches the pool thread's uncaught-exception handling.
     */
    private static void runNetworkTask(Runnable okNetworkTask, String networkTaskId) {
        try {
            okNetworkTask.run();
        } catch (Exception e) {
            Log.errorWithThrowable(logTag,"Exception",e);
            throw new RuntimeException(e);
        } finally {
            activeNetworkTasks.remove(networkTaskId);
        }
    }

    private static void onDelayedTaskRejected(String networkTaskId, Runnable runnable, ThreadPoolExecutor executor) {
        Log.warn(logTag, runnable.toString() + " is rejected in delayedThreadPool");
        activeNetworkTasks.remove(networkTaskId);
    }

    /**
     * Runs through schedule, so an exception rethrown here is captured by the returned future
     * instead of reaching the thread; the finally still frees the class slot.
     */
    private static void runScheduledTask(Runnable networkTask, Boolean retryTask, String loggingTaskRetryId,String networkTaskId) {
        try {
            Log.verbose(logTag, "M2M Scheduled Task " + networkTask.getClass().getSimpleName() + " kicking-off it is a retry:" + retryTask + loggingTaskRetryId);
            networkTask.run();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            Log.verbose(logTag, "M2M Scheduled Task " + networkTask.getClass().getSimpleName() + " complete it is a retry:" + retryTask + " retryId:" + loggingTaskRetryId);
            activeNetworkTasks.remove(networkTaskId);
        }
    }

    /**
     * Only logs, because action tasks keep no map entry to clean up.
     */
    private static void onTaskRejected(Runnable runnable1, ThreadPoolExecutor executor) {
        Log.fileLog.error(logTag, runnable1.toString() + " is rejected");

    }

    private static void runTask(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            Log.errorWithThrowable(logTag,"Exception", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * True for every type outside the eight listed; for example a CheckInNetTask returns false and
     * is deduplicated, while any other Runnable returns true.
     */
    public static boolean isUnprioritizedTask(Runnable okNetworkTask){
        return !(okNetworkTask instanceof AdvertiserDecisionNetTask)
                && !(okNetworkTask instanceof GetLocationsNetTask)
                && !(okNetworkTask instanceof LocationNotifyExitNetTask)
                && !(okNetworkTask instanceof LocationNotifyNetTask)
                && !(okNetworkTask instanceof PublisherInitNetTask)
                && !(okNetworkTask instanceof CheckInNetTask)
                && !(okNetworkTask instanceof GetCheckInLocationNetTask)
                && !(okNetworkTask instanceof DeviceInitNetTask);
    }


    /**
     * executeDeferredActionHandlersSynchronous() - retrieves deferred actionHandlers from
     * storage and runs them.  This method may also be invoked directly, if it is preferred to
     * refresh deferred actions that cannot execute, or if it's preferred to execute them all
     * synchronously.
     */
    public static void executeDeferredActionHandlersSynchronous2(ActionHandlerContext ahContext) throws InterruptedException {
        Log.verbose(logTag,"entering executeDeferredActionHandlers(ActionHandlerContext ahContext)");
        JSONArray deferredActions = State.getInstance().getDeferredActionStore().getAll();

        try {
            JSONArray nonRunnableActions = new JSONArray();
            List<ActionHandler> actionHandlers = new ArrayList<ActionHandler>();
            if (deferredActions != null && deferredActions.length() > 0) {

                for (int i = 0; i < deferredActions.length(); i++) {
                    try {
                        JSONObject actionJson = deferredActions.getJSONObject(i);
                        // A null handler means no type matched; such entries, and entries that
                        // fail to parse, are logged and lost once the store is cleared below.
                        ActionHandler actionHandler = ActionHandler.Type.fromJson(actionJson);
                        if (actionHandler != null) {
                            if (actionHandler.canRun(ahContext)) {
                                actionHandlers.add(actionHandler);
                            } else {
                                // The original JSON is kept rather than the handler, so that it
                                // can be stored back unchanged.
                                nonRunnableActions.put(actionJson);
                            }
                        } else {
                            Log.warn(logTag, "executeDeferredActionHandlersSynchronous() - handler not found for json: " + actionJson);
                        }
                    } catch (JSONException e) {
                        Log.warnWithThrowable(logTag, "JSONException", e);
                    } catch (ActionHandlerFactoryException e) {
                        Log.warnWithThrowable(logTag, "ActionHandlerFactoryException", e);
                    }
                }
            }

            // The store is emptied and then refilled with only the held-back entries: if stored
            // actions are A runnable, B unable to run and C unparsable, B alone remains and A is
            // run.
            State.getInstance().getDeferredActionStore().clear();
            Log.verbose(logTag, "deferred handlers, " + actionHandlers.size() + " runnable, " + nonRunnableActions.length() + " nonrunnable");

            for (int i = 0; i < nonRunnableActions.length(); i++) {
                State.getInstance().getDeferredActionStore().add(nonRunnableActions.getJSONObject(i));
            }

            // Runs after the store is rewritten and blocks until the runnable handlers finish; an
            // empty list returns at once.
            executeActionHandlers2(ahContext,actionHandlers);
        } catch (JSONException e) {
            // A failure while re-reading held-back JSON also skips running the runnable handlers.
            Log.warnWithThrowable(logTag, "JSONException", e);
        }
    }
}
