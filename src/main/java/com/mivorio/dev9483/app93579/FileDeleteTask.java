/*
 * Deletes one file off the UI thread and reports success to a FileDeleteListener, unless the task
 * is cancelled first.
 */
package com.mivorio.dev9483.app93579;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean> implements Cancelable
{
    private FileDeleteListener callback;

    public FileDeleteTask(FileDeleteListener deleteCallback)
    {
        callback = deleteCallback;
    }

    @Override
    protected void onCancelled()
    {
        // Release the callback once cancelled
        callback = null;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Only the first path is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException.
        File file = new File(params[0]);
        // Deletion is skipped once the task is cancelled, and a skipped or failed delete yields
        // false.
        return new Boolean(!isCancelled() && file.delete());
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Skip the callback if the task was cancelled
        if (!isCancelled() && callback != null)
        {
            callback.onDeleted(result.booleanValue());
        }
    }
}
