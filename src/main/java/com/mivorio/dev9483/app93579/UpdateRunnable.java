package com.mivorio.dev9483.app93579;

/**
 * Runnable that calls the service's update on whichever thread runs it.
 */
final class UpdateRunnable implements Runnable
{
    final AudioService service;

    UpdateRunnable(AudioService s)
    {
        service = s;
    }

    public void run()
    {
        service.update();
    }
}
