/*
 * Handler-driven timer: start posts a TimerTick after intervalMs (500 ms), each tick runs the
 * callback and reposts itself, and stop removes the pending tick.
 */
package com.mivorio.dev9483.app93579;

import android.os.Handler;

// A simple class for implementing a repeating timer driven by a Handler
public final class RepeatingTimer
{
    int intervalMs;
    Runnable tick;
    Runnable callback;
    Handler handler;
    private boolean scheduled;

    public RepeatingTimer(Runnable runnable)
    {
        intervalMs = 500;

        if(runnable != null)
        {
            callback = runnable;
            tick = new TimerTick(this);
        }

        // new Handler() binds to the constructing thread's Looper, so ticks run on that thread.
        handler = new Handler();
    }

    public void start()
    {
        // The scheduled flag keeps repeated start calls from posting duplicate ticks; stop clears
        // it.
        if(!scheduled)
        {
            handler.postDelayed(tick, intervalMs);
            scheduled = true;
        }
    }

    public void stop()
    {
        handler.removeCallbacks(tick);
        scheduled = false;
    }
}
