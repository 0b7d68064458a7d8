/*
 * Callback that receives whether a background file delete succeeded.
 */
package com.mivorio.dev9483.app93579;

public interface FileDeleteListener
{
    /**
     * Called from onPostExecute with the result of File.delete.
     */
    void onDeleted(boolean result);
}
