/*
 * Counts up while showing a progress toast at every interval. Start makes a fresh Handler, resets
 * both counters and schedules tickRunnable, which adds one interval to elapsedMillis, shows the
 * label with the seconds and reposts itself. Stop cancels the chain. ShowCurrent reports the real
 * time since Start, taken from System.nanoTime, instead of the sum of the ticks.
 */
package com.dorbedor.player123;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class RunTimer {
    long elapsedMillis;
    long startNanos;
    long intervalMillis;

    String label;
    Context context;

    Handler handler;

    public RunTimer(Context context, String label, long interval) {
        this.label = label;
        this.intervalMillis = interval;
        this.context = context;
    }

    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // With an interval of 5000, the third tick brings the total to 15000 and shows 15
            // seconds.
            elapsedMillis += intervalMillis;
            Toast.makeText(context, makeText(true), Toast.LENGTH_SHORT).show();
            handler.postDelayed(this, intervalMillis);
        }
    };

    private String makeText(boolean progressOnly) {
        String text = "";
        if (progressOnly) {
            text = label + " " + (elapsedMillis / 1000) + " " + context.getResources().getString(R.string.seconds);
        }
        else {
            long currentNanos = System.nanoTime();
            // Whole seconds, truncated: 2.9 s elapsed shows 2.
            text = label + " " + ((currentNanos - startNanos) / 1000000000L) + " " + context.getResources().getString(R.string.seconds);
        }
        return text;
    }

    public void Start() {
        if (handler != null) {
            // Restarting cancels the previous tick chain so two never run at once.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // new Handler() binds to the Looper of the calling thread, so Start must run on a thread
        // that has one, such as the main thread.
        handler = new Handler();
        elapsedMillis = 0;
        startNanos = System.nanoTime();
        handler.postDelayed(tickRunnable, intervalMillis);
    }

    public void Stop() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
            elapsedMillis = 0;
        }
    }

    public void ShowCurrent() {
        Toast.makeText(context, makeText(false), Toast.LENGTH_SHORT).show();
    }
}
