/*
 * run() clears the flag, calls stoppableRun() and then sets the flag itself, so each call makes at
 * most one pass; volatile lets a stop() from another thread be seen.
 */
package com.dorbedor.player123;

/**
 * A Runnable whose work is stoppableRun(). Each posting runs it once; stop() ends the run under
 * way, and posting the task again lets it run again.
 */
public abstract class StoppableRunnable implements Runnable {
    private volatile boolean stopped;

    public abstract void stoppableRun();

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        // A new posting starts afresh, so a task that was stopped ticks again.
        stopped = false;
        while (!stopped) {
            stoppableRun();
            stop();
        }
    }
}
