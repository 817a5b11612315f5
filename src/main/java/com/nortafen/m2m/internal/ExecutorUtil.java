/*
 * Runs Runnables on one shared ScheduledThreadPoolExecutor with 10 core threads, either at once or
 * after a delay in seconds, and runs lists of ActionHandlers through invokeAll. Instances of nine
 * network task classes are tracked in activeNetworkTasks, keyed by simple class name. A new
 * instance is refused while the tracked one reports isBusy. Entries are not removed when a task
 * finishes: isTaskActive drops them later, and cancelTask, rejection, a terminating pool or
 * shutDownExecutor also remove them. The pool is replaced whenever it is found terminated, and map
 * updates happen under the map's own monitor.
 */
package com.nortafen.m2m.internal;

import android.content.Context;

import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.network.DeviceInitNetTask;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyNetTask;
import com.nortafen.m2m.internal.network.IBeaconNotifyWildNetTask;
import com.nortafen.m2m.internal.network.ImpressionTrackingNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyExitNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.network.NetworkTask;
import com.nortafen.m2m.internal.network.PublisherInitNetTask;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtil {

	static String logTag = "inmarket."
			+ ExecutorUtil.class.getSimpleName();

	/**
	 * Not final because scheduleTask, executeTaskNow and executeActionHandlers2 swap in a fresh
	 * pool once this one is shut down or terminated.
	 */
	private static ScheduledThreadPoolExecutor scheduledExecutor;
	/**
	 * Raw map from simple class name to the instance last admitted. Only one instance per class
	 * name can be held, so a second admitted instance replaces the first.
	 */
	static Map activeNetworkTasks;
	static {
		scheduledExecutor = new ScheduledThreadPoolExecutor(10);
		activeNetworkTasks = new HashMap();
	}

	// get number of active tasks
	public static synchronized int getActiveTaskCount() {
		// Logs each tracked task with its status, as a diagnostic only.
		Iterator it;
		Map.Entry pair;
		NetworkTask cTask;
		synchronized (activeNetworkTasks) {
			it = activeNetworkTasks.entrySet().iterator();
			while (it.hasNext()) {
				pair = (Map.Entry) it.next();
				cTask = (NetworkTask) pair.getValue();
				Log.debug("SOWRITEST",
						" task " + pair.getKey() + " = " + pair.getValue()
								+ "progress " + cTask.getStatus());
			}
		}
		// The size also counts finished tasks whose entries isTaskActive has not yet pruned.
		return activeNetworkTasks.size();
	}

	// overload that takes the android context
	public static void executeDeferredActionHandlers2(Context context)
			throws InterruptedException {
		Log.verbose(logTag, "entering executeDeferredActionHandlers(Context context)");
		// Wraps the plain Context so the ActionHandlerContext overload can do the actual work.
		ActionHandlerContext ahContext = new ActionHandlerContext();
		ahContext.withContext(context);
		executeDeferredActionHandlers3(ahContext);
	}

	public static void executeDeferredActionHandlers3(
			ActionHandlerContext ahContext) throws InterruptedException {
		Log.verbose(logTag,
				"entering executeDeferredActionHandlers(ActionHandlerContext ahContext)");
		// The handlers are read before State clears its deferred set. They then run from the list
		// obtained here.
		List actionHandlers = State.getInstance().getDeferredActionHandlers();
		State.getInstance().clearDeferredActionHandlers();
		executeActionHandlers2(ahContext, actionHandlers);
	}

	// kick off List<ActionHandler>
	public static void executeActionHandlers2(ActionHandlerContext ahContext,
			List actionHandlers) throws InterruptedException {
		Log.verbose(logTag,
				"entering executeActionHandlers(ActionHandlerContext context, List<ActionHandler> handlers)");
		// hand the context to each handler before running them all
		for (ActionHandler actionHandler : (List<ActionHandler>) actionHandlers) {
			Log.verbose(logTag,
					"executeActionHandlers() - executing a "
							+ actionHandler.getClass().getCanonicalName());
			// Every handler gets the context before any of them is submitted.
			actionHandler.withContext(ahContext);
		}

		if (scheduledExecutor.isShutdown()) {
			// a shut down pool would reject the handlers and leave invokeAll waiting
			scheduledExecutor = new ScheduledThreadPoolExecutor(10);
		}
		// invokeAll blocks this thread until every handler completes. The returned futures are
		// dropped, so a handler's failure is not passed on to the caller.
		scheduledExecutor.invokeAll(actionHandlers);
	}

	public static synchronized void cancelTask(Class clazz) {
		synchronized (activeNetworkTasks) {
			// Removes only the tracking entry. A running or queued instance keeps going, and the
			// busy check just logs, so a new instance of the class can be admitted while the old
			// one is still running.
			String taskName = clazz.getSimpleName();
			NetworkTask task = (NetworkTask) activeNetworkTasks.get(taskName);
			if (task != null) {
				if (task.isBusy()) {
					Log.debug("SOWRITEST",
							"************currently task is Active**********"
									+ task.getClass().getSimpleName());
				}
				activeNetworkTasks.remove(taskName);
			}
		}
	}

	// schedule a task
	public static void scheduleTask(final Runnable runnable, int delay) {
		// The check and the put happen under one map lock, so two callers cannot both admit the
		// same class.
		synchronized (activeNetworkTasks) {
			// The double negative is true only for instances of the nine tracked classes.
			if (!isNotNetworkTask(runnable)) {
				// isTaskActive also removes a stale entry that is no longer busy, so the put below
				// starts fresh.
				if (isTaskActive(runnable.getClass())) {
					Log.error(logTag, String.format(
							"A %s NetworkTask is already running", runnable
									.getClass().getSimpleName()));
					return;
				} else {
					activeNetworkTasks
							.put(runnable.getClass().getSimpleName(),
									(NetworkTask) runnable);
				}

			}
			Log.verbose(logTag,
					"M2M Scheduling "
							+ runnable.getClass().getSimpleName()
							+ " for execution in " + delay + " seconds");

			int queued = scheduledExecutor.getQueue().size();
			int active = scheduledExecutor.getActiveCount();
			Log.debug("SOWRITEST", "active = " + active
					+ "queued = " + queued + "not completed = "
					+ (queued + active));
			// A terminating pool would reject the task. The entry just added is undone, and
			// nothing is scheduled.
			if (scheduledExecutor.isTerminating()) {
				Log.error("SOWRITEST", "not adding Task" + runnable
						+ " as it is terminating");
				activeNetworkTasks.remove(runnable.getClass().getSimpleName());
			} else {
				if (scheduledExecutor.isTerminated()) {
					// restart if terminated
					Log.error("SOWRITEST",
							"restarting after termination");
					scheduledExecutor = new ScheduledThreadPoolExecutor(10);
				}
				// Replaced on every call. It captures this call's runnable, so a rejection removes
				// the entry named after the class passed to whichever call installed the handler
				// last.
				scheduledExecutor
						.setRejectedExecutionHandler(new RejectedExecutionHandler() {

							@Override
							public void rejectedExecution(Runnable r,
									ThreadPoolExecutor executor) {
								Log.error("SOWRITEST",
										r.toString()
												+ " is rejected in delayedThreadPool");
								activeNetworkTasks.remove(runnable.getClass()
										.getSimpleName());
							}
						});
				// The wrapper logs the start and the end. For example, a delay of 30 runs the task
				// about 30 seconds after this call.
				scheduledExecutor.schedule(new Runnable() {
					public void run() {
						Log.verbose(logTag,
								"M2M Scheduled Task "
										+ runnable.getClass().getSimpleName()
										+ " kicking-off");
						try {
							runnable.run();
						} catch (Exception e) {
							Log.verboseWithThrowable(logTag,
									"M2M Scheduled Task "
											+ runnable.getClass()
													.getSimpleName()
											+ " Uncaught exception", e);
							// A scheduled task's exception is stored in its ScheduledFuture, which
							// is not kept, so the failure shows only in the log.
							throw new RuntimeException(e);
						}
						Log.verbose(logTag,
								"M2M Scheduled Task "
										+ runnable.getClass().getSimpleName()
										+ " complete");
					}
				}, delay, TimeUnit.SECONDS);
			}

		}

	}

	public static void executeTasks(Collection collection) {
		// Each runnable goes through executeTaskNow in iteration order. A tracked class that is
		// already busy is skipped with an error log.
		for (final Runnable runnable : (Collection<Runnable>) collection) {
			executeTaskNow(runnable);
		}
	}

	public static boolean isNotNetworkTask(Runnable runnable) {
		// Subclasses of the listed classes also pass instanceof, so they count as tracked.
		if ((!(runnable instanceof AdvertiserDecisionNetTask))
				&& (!(runnable instanceof GetLocationsNetTask))
				&& (!(runnable instanceof IBeaconNotifyNetTask))
				&& (!(runnable instanceof IBeaconNotifyWildNetTask))
				&& (!(runnable instanceof LocationNotifyNetTask))
				&& (!(runnable instanceof LocationNotifyExitNetTask))
				&& (!(runnable instanceof PublisherInitNetTask))
				&& (!(runnable instanceof ImpressionTrackingNetTask))
				&& (!(runnable instanceof DeviceInitNetTask))) {
			return true;
		}
		return false;
	}

	// shutdown the executor if more than 10 tasks are queued in the thread pool
	public static synchronized void shutDownExecutor() {
		int queued = scheduledExecutor.getQueue().size();
		int active = scheduledExecutor.getActiveCount();
		Log.debug("SOWRITEST", "Remove all Tasks:active " + active
				+ "queued " + queued + "not completed= " + (queued + active));

		// Acts only when more than 10 tasks are waiting in the queue, for example 11. Running
		// tasks do not count toward that limit.
		if (queued > 10) {
			Log.debug("SOWRITEST", "ShutDown");

			// shutdown all
			List incompleteTasks = scheduledExecutor.shutdownNow();
			try {
				scheduledExecutor.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Even when the wait is interrupted, execution continues, and the tracking map is
				// still cleared.
				e.printStackTrace();
			}
			Log.debug("SOWRITEST", "Incomplete tasks"
					+ incompleteTasks);
			synchronized (activeNetworkTasks) {
				activeNetworkTasks.clear();
			}
		}

	}

	/**
	 * Follows the same admission rules as scheduleTask. It also holds the class monitor, so it
	 * cannot run alongside cancelTask, isTaskActive or shutDownExecutor.
	 */
	public static synchronized void executeTaskNow(final Runnable runnable) {
		synchronized (activeNetworkTasks) {
			if (!isNotNetworkTask(runnable)) {
				if (isTaskActive(runnable.getClass())) {
					Log.error(logTag,
							String.format(
									"M2M A %s NetworkTask is already running",
									runnable.getClass().getSimpleName()));
					return;
				} else {
					activeNetworkTasks
							.put(runnable.getClass().getSimpleName(),
									(NetworkTask) runnable);
					Log.m2mLogger.verbose("SOWRITEST",
							"size of activeNetworkTasks +++ "
									+ activeNetworkTasks.size()
									+ " ***active networks "
									+ activeNetworkTasks.toString());
				}
			}
			Log.m2mLogger.verbose(logTag,
					"M2M Scheduling " + runnable.getClass().getSimpleName()
							+ " for execution immediately");

			// Unlike scheduleTask, this branch does not skip the execute call below. The task is
			// still submitted to the terminating pool, which passes it to the rejection handler.
			if (scheduledExecutor.isTerminating()) {
				Log.m2mLogger.verbose("SOWRITEST", "not adding Task" + runnable
						+ " as it is terminating");
				activeNetworkTasks.remove(runnable.getClass().getSimpleName());
			} else if (scheduledExecutor.isTerminated()) {
				// restart if terminated
				Log.m2mLogger.verbose("SOWRITEST",
						"restarting after termination");
				scheduledExecutor = new ScheduledThreadPoolExecutor(10);
			}
			scheduledExecutor
					.setRejectedExecutionHandler(new RejectedExecutionHandler() {

						@Override
						public void rejectedExecution(Runnable r,
								ThreadPoolExecutor arg1) {
							Log.m2mLogger.verbose("SOWRITEST", r.toString()
									+ " is rejected");
							activeNetworkTasks.remove(runnable.getClass()
									.getSimpleName());
						}
					});
			// With all 10 core threads busy, the task waits in the queue until one is free.
			scheduledExecutor.execute(new Runnable() {
				public void run() {
					Log.m2mLogger.verbose(logTag,
							"M2M Task " + runnable.getClass().getSimpleName()
									+ " kicking-off");
					try {
						runnable.run();
					} catch (Exception e) {
						Log.verboseWithThrowable(logTag, "M2M Task Uncaught exception", e);
						// execute on this pool schedules with zero delay, so this rethrown
						// exception also ends up in a future that nobody reads.
						throw new RuntimeException(e);
					}
					Log.m2mLogger.verbose(logTag,
							"M2M Task " + runnable.getClass().getSimpleName()
									+ " complete");

				}
			});

		}
	}

	public static synchronized boolean isTaskActive(Class clazz) {
		synchronized (activeNetworkTasks) {
			String taskName = clazz.getSimpleName();
			// Returns true only when an entry exists and is busy. A non-busy entry is removed here
			// and false is returned, which lets callers admit a new instance.
			NetworkTask task = (NetworkTask) activeNetworkTasks.get(taskName);
			if (task != null) {
				if (task.isBusy()) {
					Log.debug("SOWRITEST", "active networks "
							+ activeNetworkTasks.toString()
							+ "current task "
							+ task.getClass().getSimpleName());
					return true;
				} else {
					activeNetworkTasks.remove(taskName);
				}
			}
			return false;
		}
	}

}
