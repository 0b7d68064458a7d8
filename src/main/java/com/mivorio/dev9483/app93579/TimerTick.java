/*
 * One RepeatingTimer step: runs the timer's callback and reposts itself after intervalMs; with no
 * callback nothing reposts, so the loop ends.
 */
package com.mivorio.dev9483.app93579;

final class TimerTick implements Runnable
{
    final RepeatingTimer timer;

    TimerTick(RepeatingTimer timer)
    {
        this.timer = timer;
    }

    public void run()
    {
        if(timer.callback != null)
        {
            timer.callback.run();
            timer.handler.postDelayed(timer.tick, timer.intervalMs);
        }

    }
}
