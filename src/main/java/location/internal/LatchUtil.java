package location.internal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Awaits a count down latch, retrying when interrupted and restoring the interrupt flag afterwards.
 */
public abstract class LatchUtil {
    /**
     * Waits on {@code latch} for 30 units of {@code timeUnit}. On {@link InterruptedException} the
     * wait goes on with the time left, and the thread is interrupted again via
     * {@link Thread#interrupt()} before the method returns.
     *
     * @param latch    latch to wait on
     * @param timeout  not used; the wait is always 30 units of {@code timeUnit}
     * @param timeUnit time unit of the wait
     * @return true if count reaches zero, false if the waiting time elapsed before count reaches 0
     */
    public static boolean awaitLatch(CountDownLatch latch, long timeout, TimeUnit timeUnit) {
        boolean wasInterrupted = false;
        try {
            // The deadline is fixed once, so an interrupt shortens the wait instead of restarting
            // it. A zero or negative remainder makes await return at once.
            long remainingTime = timeUnit.toNanos(30L);
            long endTime = System.nanoTime() + remainingTime;
            while (true) {
                try {
                    return latch.await(remainingTime, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    wasInterrupted = true;
                    remainingTime = endTime - System.nanoTime();
                }
            }
        } finally {
            // Restored only after waiting ends, because a set flag would make each await throw
            // straight away.
            if (wasInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
