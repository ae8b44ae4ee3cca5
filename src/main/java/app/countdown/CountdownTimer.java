/*
 * Wraps an Android CountDownTimer whose tick interval equals its whole duration, so only its
 * finish matters, and keeps a running flag that start sets and both cancel and the finish clear.
 */
package app.countdown;

import android.os.CountDownTimer;

/**
 * Runs an action once after a delay, unless cancelled before.
 */
public class CountdownTimer {

    private final long durationMillis;
    private final Runnable onFinish;
    private CountDownTimer timer;
    private boolean running;

    public CountdownTimer(long durationMillis, Runnable onFinish) {
        this.durationMillis = durationMillis;
        this.onFinish = onFinish;
    }

    public void start() {
        // Cancelling first means a second start replaces the pending countdown instead of running
        // the action twice.
        cancel();
        running = true;
        timer = new CountDownTimer(durationMillis, durationMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Cleared before the action runs.
                running = false;
                onFinish.run();
            }
        };
        timer.start();
    }

    public boolean isRunning() {
        return running;
    }

    /** Stops the countdown; the action does not run. */
    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }
}
