/*
 * Runs a callback on the main thread after a delay, either once or repeatedly at a fixed interval,
 * using coroutines. startTimer cancels any earlier job before launching a new one, so each
 * instance drives at most one timer.
 */
package com.nortafen.util.tools

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Timer {
    /**
     * The SupervisorJob keeps the scope usable when one launched child fails.
     */
    private val supervisorJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Default + supervisorJob)

    private var job: Job? = null
    private var listener: (() -> Unit)? = null

    /**
     * A repeat interval of 0 or less runs the action once; any larger interval loops until the job
     * is cancelled.
     */
    private fun startCoroutineTimer(delayMillis: Long, repeatMillis: Long, action: () -> Unit) =
        scope.launch(Dispatchers.IO) {
            delay(delayMillis)
            if (repeatMillis <= 0L) {
                action.invoke()
            } else {
                while (true) {
                    action.invoke()
                    delay(repeatMillis)
                }
            }
        }

    fun startTimer(millsFuture: Long, millsInterval: Long, listener: (() -> Unit)?) {
        job?.cancel()
        this.listener = listener
        job = startCoroutineTimer(millsFuture, millsInterval) {
            // the listener is delivered on the main thread
            scope.launch(Dispatchers.Main) {
                listener?.invoke()
            }
        }
        job?.start()
    }
}
