/*
 * Downloads one file per queued intent on the IntentService worker thread and reports each stage
 * as a broadcast. onHandleIntent reads the source URI, target path, accept header, rejected MIME
 * types and overwrite flag. downloadFile then resolves the target file, holds a Wi-Fi lock and
 * hands the transfer to HttpDownloader with a DownloadListener. A cancel intent is handled in
 * onStartCommand on the main thread, before it is queued, by raising the volatile cancelled flag
 * and the listener's flag. After the download returns, onHandleIntent checks cancelled to choose
 * between a cancelled and a downloaded broadcast.
 */
package com.mivorio.dev9483.app93579;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    public static final String ACTION_CANCEL = "com.mivorio.dev9483.app93579.FileDownloader.action.CANCEL";

    public static final String BROADCAST_CANCELLED =
        "com.mivorio.dev9483.app93579.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADING =
        "com.mivorio.dev9483.app93579.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED =
        "com.mivorio.dev9483.app93579.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_ERROR =
        "com.mivorio.dev9483.app93579.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS =
        "com.mivorio.dev9483.app93579.FileDownloader.broadcast.PROGRESS";

    public static final String EXTRA_TO_PATH =
        "com.mivorio.dev9483.app93579.extra.TO_PATH";
    public static final String EXTRA_FROM_URI =
        "com.mivorio.dev9483.app93579.extra.FROM_URI";
    public static final String EXTRA_OVERWRITE =
        "com.mivorio.dev9483.app93579.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES =
        "com.mivorio.dev9483.app93579.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES =
        "com.mivorio.dev9483.app93579.extra.TOTAL_BYTES";
    public static final String EXTRA_ERROR_MESSAGE =
        "com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE";
    public static final String EXTRA_ACCEPT_HEADER =
        "com.mivorio.dev9483.app93579.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
        "com.mivorio.dev9483.app93579.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_AUTOPLAY =
        "com.mivorio.dev9483.app93579.extra.AUTOPLAY";

    /**
     * Written from the main thread by a cancel request or onDestroy and read by the worker thread,
     * hence volatile; nothing in this class clears it again.
     */
    private volatile boolean cancelled;
    
    /**
     * URI of the intent most recently taken by onHandleIntent, kept so onStartCommand can match a
     * cancel request against it.
     */
    private volatile String fromUri;
    /**
     * Replaced for each download, and onStartCommand and onDestroy raise its cancelled flag from
     * the main thread.
     */
    DownloadListener downloadListener;

    public FileDownloader() {
        super("FileDownloader");
    }
    
    /**
     * Returns the target file on success, or when it already exists and overwrite is false;
     * returns null on null arguments, or on an IOException after broadcasting the error.
     */
    private File downloadFile(String fromUri, String toPath,
    String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
        if (fromUri == null || toPath == null) {
            return null;
        }
        
        File toFile = new File(toPath);
        
        // A directory target gets a file name guessed from the URL, so a downloads directory and a
        // URL ending in song.mp3 yield downloads/song.mp3.
        if (toFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException("Could not determine filename.");
            } else {
                toFile = new File(toFile, filename);
            }
        }
        
        // Skips the transfer entirely and hands back the existing file, which is then reported as
        // downloaded.
        if (!overwrite && toFile.exists()) {
            return toFile;
        }
        
        // Keeps Wi-Fi awake for the length of the transfer; since the lock is not reference
        // counted, one release frees it whatever the number of acquire calls.
        WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(WIFI_SERVICE)).
            createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
        
            final String dst = toFile.getAbsolutePath();
    
            // Announces the start with the absolute target path before the transfer begins.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_DOWNLOADING);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, dst);
            sendBroadcast(broadcastIntent);
    
            downloadListener = new DownloadListener(this, fromUri);
            // Blocks this worker thread until the transfer returns or throws.
            HttpDownloader.download(fromUri, toFile, acceptHeader,
                unacceptableMimeTypes, downloadListener);
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage());
            return null;
        } finally {
            // Runs however the try block ends, so the lock is released on success and on error
            // alike.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        
        // A file is returned even if cancelled was raised during the transfer, which is why
        // onHandleIntent checks that flag before treating this as success.
        return toFile;
    }
    
    private void broadcastCancelled(String fromUri) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_CANCELLED);
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }
    
    private void broadcastError(String fromUri, String message) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(broadcastIntent);
    }
    
    /**
     * Package-private, unlike the other broadcast helpers, so other classes in the package can
     * report progress for a URI.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
        Intent broadcastIntent = new Intent();

        broadcastIntent.setAction(BROADCAST_PROGRESS);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastIntent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        broadcastIntent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        sendBroadcast(broadcastIntent);
    }
    
    @Override
    public void onDestroy() {
        // Raising both flags means a download still running when the service is destroyed is
        // reported as cancelled rather than downloaded.
        cancelled = true;
        if (downloadListener != null) {
            downloadListener.cancelled = true;
        }
        
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored in the shared field before validation so that a cancel arriving on the main
        // thread can match it.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwriting is the default when the extra is absent.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        
        if (fromUri == null || toPath == null) {
            // fromUri may be null here, so receivers must accept an error broadcast with no source
            // URI.
            broadcastError(fromUri, "Invalid Parameters");
            return;
        }

        final File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
        
        // Checked before the result, so once cancelled no downloaded broadcast is sent, even for a
        // file that finished.
        if (cancelled) {
            broadcastCancelled(fromUri);
            return;
        }
        
        // Null here means downloadFile already broadcast an error, so nothing more is sent.
        if (downloadedFile != null) {
            final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction(BROADCAST_DOWNLOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_FROM_URI, fromUri);
            broadcastIntent.putExtra(EXTRA_TO_PATH, downloadedFile.getAbsolutePath());
            broadcastIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
            sendBroadcast(broadcastIntent);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a cancel takes effect while an
        // earlier intent is still downloading.
        if (intent != null) {
            final String action = intent.getAction();

            if (action != null && action.equals(ACTION_CANCEL)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                
                // A cancel with no URI stops whatever is running, while one with a URI must equal
                // the current download, and an empty string matches nothing.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri))) {
                    cancelled = true;
                    if (downloadListener != null) {
                        downloadListener.cancelled = true;
                    }
                    // Reports the URI actually being cancelled, not the one in the request.
                    broadcastCancelled(this.fromUri);
                    stopSelf();
                }
            }
        }
        
        // Every intent, cancel intents included, is still passed to super, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
