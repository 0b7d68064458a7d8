/*
 * Runnable that forwards each run to update on its AudioService.
 */
package com.mivorio.dev9483.app93579;

final class UpdateRunnable implements Runnable
{
    final AudioService service;

    UpdateRunnable(AudioService service)
    {
        this.service = service;
    }

    public void run()
    {
        service.update();
    }
}
