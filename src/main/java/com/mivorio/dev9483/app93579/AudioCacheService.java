/*
 * Runs an Android service that owns an in-memory audio cache map and offers it both through a
 * binder and through start-command actions. onStartCommand turns save, load, download and delete
 * requests into calls to saveCache, loadCache, download and removeFromCache. Those methods hand
 * the work to the AudioCacheSaver, AudioCacheLoader and FileDownloader services or to a background
 * FileDeleteTask. onCreate registers receivers for those helpers' broadcasts and onDestroy
 * unregisters them. Most AudioCache methods forward to the wrapped cache and return neutral
 * defaults once onDestroy has nulled it. The savingFile, loadingFile and pending file names are
 * shared state that coordinates saves and loads.
 */
package com.mivorio.dev9483.app93579;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCache
{	
	private final Handler handler = new Handler();
	/**
	 * Name of the file last handed to the saver service. saveCache ignores a request for this same
	 * name, and it is reset to "" whenever the saver receiver is registered or unregistered.
	 */
	String savingFile;
	boolean saving;
	/**
	 * Set only by addListener. The wrapped cache gets its own AudioCacheServiceListener in
	 * onCreate, not this one.
	 */
	CacheListener listener;
	/**
	 * Created in the constructor, replaced in onCreate if null or EMPTY, and set to null in
	 * onDestroy. Every method that forwards to it checks for null first.
	 */
	AudioCache cache;
	/**
	 * Counterpart of savingFile for loads: loadCache skips a file equal to it, and it is reset to
	 * "" with the loader receiver.
	 */
	String loadingFile;
	boolean loading;
	/**
	 * An empty string means no save is pending. requestFile and onDestroy both read this value,
	 * but no method in this class assigns it.
	 */
	String pendingSaveFile = "";
	/**
	 * File to load after the pending save, set by requestFile. loadCache clears it when it starts
	 * loading that same file.
	 */
	String pendingLoadFile = "";
	/**
	 * A non-null receiver means it is registered, so onCreate registers each receiver once and
	 * onDestroy unregisters only those that were set.
	 */
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	public AudioCacheService() 
	{
		// Creating the map here means the cache is non-null even before onCreate runs.
		cache = new AudioCacheMap();
	}
	
	/**
	 * The cache travels to the saver as an intent extra cast to AudioCacheMap, so the cache must
	 * be an AudioCacheMap when this runs. The method returns early on an empty name, a null cache,
	 * or a name already being saved. The saving flags are set before startService so that a
	 * repeated call is rejected at once.
	 */
	private void saveCache(String file)
	{
		if (file == null || file.length() == 0)
			return;
		if (cache == null)
			return;
		if(file.equals(savingFile))
			return;
		Intent saverIntent = new Intent(this, AudioCacheSaver.class);
		saverIntent.putExtra("com.mivorio.dev9483.app93579.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		saverIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILENAME", file);
		saving = true;
		savingFile = file;
		startService(saverIntent);
		return;
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From API 33 (TIRAMISU) on, a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and older versions
		// use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onCreate()
	{
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		
		// The listener wraps this service, so cache changes reach it. onDestroy passes null to
		// detach it.
		cache.addListener(new AudioCacheServiceListener(this));

		if(downloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev9483.app93579.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev9483.app93579.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev9483.app93579.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev9483.app93579.FileDownloader.broadcast.ERROR");
			// A filter matches an intent only if every category on the intent is in the filter, so
			// adding CATEGORY_DEFAULT lets broadcasts that carry that category through.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if(downloaderReceiver != null)
			{
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if(saverReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev9483.app93579.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);			
			saverReceiver = new AudioCacheSaverReceiver(this);
			if(saverReceiver != null)
			{
				registerAppReceiver(saverReceiver, filter);
				// State is reset when the receiver is registered, so a leftover savingFile cannot
				// block the first save.
				saving = false;
				savingFile = "";
			}
		}
		if(loaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev9483.app93579.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);			
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if(loaderReceiver != null)
			{
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}	}

	@Override
	public IBinder onBind(Intent intent) 
	{		
		// Each bind gets a fresh ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onDestroy()
	{		
		if(downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}
		if(loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// This must run before the cache is nulled below, because saveCache returns early on a
		// null cache. savingFile was just reset, so the same-name guard does not block it.
		saveCache(pendingSaveFile);
		if (cache != null)
		{
			cache.addListener(null);
		}
		
		// After this, every forwarding method returns its default: "", false, NONE or
		// CacheItem.empty().
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		String action = intent.getAction();
		
		// A plain start request needs no further work
		if (action.equals("com.mivorio.dev9483.app93579.AudioCache.action.START"))
		{	
		}
		if(action.equals("com.mivorio.dev9483.app93579.AudioCache.action.SAVE_CACHE"))
		{
			String file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
			if(file == null || file.length() == 0)
			{
				// A missing or empty FILENAME extra falls back to a fixed default cache file. The
				// LOAD_CACHE branch below does the same.
				file = "com.mivorio.dev9483.app93579_cache.dat";
			}
			saveCache(file);
		}
		else if(action.equals("com.mivorio.dev9483.app93579.AudioCache.action.LOAD_CACHE"))
		{
			String file = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FILENAME");
			if(file == null || file.length() == 0)
			{
				file = "com.mivorio.dev9483.app93579_cache.dat";
			}
			loadCache(file);
		}
		else if(action.equals("com.mivorio.dev9483.app93579.AudioCache.action.SET_ITEM"))
		{
			
		}
		else if(action.equals("com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD"))
		{
			String uri = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev9483.app93579.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", false);
			download(uri, overwrite, autoplay);
		}
		else if(action.equals("com.mivorio.dev9483.app93579.AudioCache.action.DELETE"))
		{
			String uri = intent.getStringExtra("com.mivorio.dev9483.app93579.extra.FROM_URI");			
			removeFromCache(uri);
		}
		
	    
	    // START_NOT_STICKY: if the process is killed, the system does not recreate the service
	    // unless new start intents arrive.
	    return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		// Returning true asks the system to call onRebind, not onBind, when clients bind again
		// later.
		return true;
	}

	/**
	 * Returns true while the request is queued. The file might not be in cache yet.
	 */
	public final boolean download(String uri, boolean overwrite, boolean autoplay)
	{
		// Returns false when there is no cache, the URI is empty, or, further down, storage is
		// unavailable.
		if (cache == null || uri == null || uri.length() == 0)
			return false;

		// With overwrite set the cache lookup is skipped and the file is always downloaded again.
		boolean alreadyInCache = !overwrite && this.isCached(uri);
		
		if(alreadyInCache)
		{
			// The URI is already in the cache. We'll notify clients
			String path = this.getPath(uri);
			File cachedFile = new File(path);
			// A cache entry whose file is gone from disk falls through to a fresh download instead
			// of being reported as present.
			boolean fileExists = cachedFile.exists();
			if(fileExists)
			{
				// No downloader is started in this case: the entry is marked READY and clients get
				// ALREADY_IN_CACHE with the path and the autoplay flag.
				cache.setState(uri, CacheSource.READY);
				Intent doneIntent = new Intent();
				doneIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.ALREADY_IN_CACHE");
				doneIntent.addCategory(Intent.CATEGORY_DEFAULT);
				doneIntent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", uri);
				doneIntent.putExtra("com.mivorio.dev9483.app93579.extra.TO_PATH", path);
				doneIntent.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", autoplay);
				sendBroadcast(doneIntent);
				return true;
			}
		}
		
		if(CachePrefs.isStorageAvailable())
		{
			// The entry is marked QUEUED before the downloader starts, so cancelDownload sees
			// QUEUED until another state is set.
			cache.setState(uri, CacheSource.QUEUED);
	
			// Ensure cache directory exists
			File cacheDir = new File(cache.getCacheDirPath());
			// The mkdirs result is ignored; it returns false when the directory already exists.
			cacheDir.mkdirs();
			
			// Generate path to store locally
			String path = cache.getCacheFilePath(uri);
			// The path is stored in the entry first, so the TO_PATH extra below is read back from
			// the cache.
			cache.setPath(uri, path);
			
	        // Initiate the service download in the background
			Intent intent = new Intent(this, FileDownloader.class);  
	        intent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", uri);
	        // Pass the filter for Media Types
	        intent.putExtra("com.mivorio.dev9483.app93579.extra.ACCEPT_HEADER", "audio/*"); 
	        // Local path to save to
	        intent.putExtra("com.mivorio.dev9483.app93579.extra.TO_PATH", cache.getPath(uri)); 
	        //Pass autoplay flag
	        intent.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", autoplay);
	        // Set allow overwrite flag
	        intent.putExtra("com.mivorio.dev9483.app93579.extra.OVERWRITE", overwrite);
	        ArrayList<String> badMimes = new ArrayList<String>();
	        badMimes.add("text/html");
	        intent.putStringArrayListExtra("com.mivorio.dev9483.app93579.extra.UNACCEPTABLE_MIME_TYPES", badMimes);
	
	        // Start the download service
	        this.startService(intent);
	
	        // True means the download was handed to FileDownloader, not that it has finished.
	        return true;
		}
        return false;
	}


	@Override
	public final void setItemState(String url, int progress, CacheSource source)
	{
		if (cache != null)
			cache.setItemState(url, progress, source);
	}


	@Override
	public final void setState(String url, CacheSource source)
	{
		if (cache != null)
			cache.setState(url, source);
	}

	/**
	 * Stores the listener for this service.
	 */
	@Override
	public final void addListener(CacheListener l)
	{
		listener = l;
		
	}

	/**
	 * Returns the cache entry for the given URI.
	 */
	@Override
	public final CacheItem getItem(String uri)
	{
		if (cache != null)
			return cache.getItem(uri);
		return CacheItem.empty();
	}

	@Override
	public final void setPath(String uri, String path)
	{
		if (cache != null)
			cache.setPath(uri, path);
		
	}

	@Override
	public final void setProgress(String uri, int progress)
	{
		if (cache != null)
			cache.setProgress(uri, progress);
		
	}

	public final boolean removeFromCache(String uri)
	{
		// Returns false without touching anything when there is no cache, the URI is empty,
		// storage is unavailable, or the URI is not cached.
		if (cache == null || uri == null || uri.length() == 0 || !CachePrefs.isStorageAvailable())
			return false;

		boolean alreadyInCache = this.isCached(uri);
		
		if(alreadyInCache)
		{
			// The URI is already in the cache. We'll delete it
			String path = this.getPath(uri);
			if (path == null || path.length() == 0)
			{
				// A cached entry with no path is reported as removed without changing its state.
				return true;
			}
			
			File cachedFile = new File(path);
			boolean fileExists = cachedFile.exists();
			if(fileExists)
			{
				// Deletion runs off the calling thread. DeleteCallback receives the service, URI
				// and path to act on afterwards, so true is returned before the file is gone.
				new FileDeleteTask(new DeleteCallback(this, uri, path)).execute(path);


				return true;
			}

			// With no file on disk the entry is just unlocked and marked READY, and no DELETED
			// broadcast is sent.
			cache.setLocked(uri, false); // If there is no file, then unlock it anyway.
			cache.setState(uri, CacheSource.READY);			
			return true;
		}
		return false;
	}



	@Override
	public final String getCacheDirPath()
	{
		// The getters from here down return "", false or NONE once onDestroy has cleared the
		// cache.
		return (cache != null) ? cache.getCacheDirPath() : "";
	}

	@Override
	public final String getPath(String uri)
	{
		return (cache != null) ? cache.getPath(uri) : "";
	}

	@Override
	public final boolean isLoading(String uri)
	{
		return (cache != null) ? cache.isLoading(uri) : false;
	}

	@Override
	public final boolean isCached(String uri)
	{
		return (cache != null) ? cache.isCached(uri) : false;
	}

	@Override
	public final String getError(String uri)
	{
		return (cache != null) ? cache.getError(uri) : "";
	}

	@Override
	public final void setLocked(String uri, boolean locked)
	{
		if (cache != null)
			cache.setLocked(uri, locked);
	}

	@Override
	public final CacheSource getState(String uri)
	{
		return (cache != null) ? cache.getState(uri) : CacheSource.NONE;
	}

	@Override
	public final String getCacheFilePath(String uri)
	{
		return (cache != null) ? cache.getCacheFilePath(uri) : "";
	}

	/**
	 * Sends ERROR with an empty FILE extra, unlike broadcastErrorForFile, which names the URI.
	 */
	final void broadcastError() 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILE", "");
        sendBroadcast(broadcastIntent);
    }
	
	final void broadcastErrorForFile(String uri) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILE", uri);
        sendBroadcast(broadcastIntent);
		
	}
	
	final void broadcastErrorWithMessage(String uri, String message) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.ERROR_MESSAGE", message);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILE", uri);
        sendBroadcast(broadcastIntent);
		
	}
	
	final void broadcastStatusChange(String uri, CacheSource source) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The state is sent as the enum's name() string, not as the enum value.
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.STATUS", source.name());
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILE", uri);
        sendBroadcast(broadcastIntent);
    }
	
	final void broadcastDownloading(String uri,  String path) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.TO_PATH", path);
        sendBroadcast(broadcastIntent);
    }
	
	/**
	 * Carries the same URI and path extras as DOWNLOADING, plus the autoplay flag from the
	 * original request.
	 */
	final void broadcastDownloaded(String uri,  String path, boolean autoplay) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.TO_PATH", path);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", autoplay);
        sendBroadcast(broadcastIntent);
    }
	
	final void broadcastDeleted(String uri,  String path) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", uri);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.TO_PATH", path);
        sendBroadcast(broadcastIntent);
    }

	final void broadcastSaved(String file) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILENAME", file);
        sendBroadcast(broadcastIntent);
   }

	final void broadcastLoaded(String file) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILENAME", file);
        sendBroadcast(broadcastIntent);
        
   }

	final void broadcastCancelled(String file) 
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev9483.app93579.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILENAME", file);
        sendBroadcast(broadcastIntent);
        
   }

	/**
	 * Skips an empty name, a null cache, or a file already being loaded. The loading flags are set
	 * before startService.
	 */
	final void loadCache(String file)
	{
		if(file == null || file.length() == 0 || cache == null || file.equals(loadingFile))
			return;
		Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
		loaderIntent.putExtra("com.mivorio.dev9483.app93579.extra.FILENAME", file);
		loading = true;
		loadingFile = file;
		startService(loaderIntent);
		// Clears the pending load once that file's load has started, so it is not started twice.
		if(file.equals(pendingLoadFile))
			pendingLoadFile = "";
	}
	
	/**
	 * Example: with pendingSaveFile "a.dat", a request for "b.dat" stores "b.dat" as
	 * pendingLoadFile and saves "a.dat" first. A request for "a.dat" clears pendingLoadFile and
	 * starts nothing. With no pending save, the file is loaded at once.
	 */
	public final void requestFile(String file)
	{
		if(file == null || file.length() == 0)
			return;
		if(pendingSaveFile == null || pendingSaveFile.length() == 0)
		{
			loadCache(file);
		}
		else
		{
			if(!file.equals(pendingSaveFile))
			{
				pendingLoadFile = file;
				saveCache(pendingSaveFile);
			}
			else
			{
				pendingLoadFile = "";
			}
		}
		
	}

	/**
	 * Only a DOWNLOADING entry sends the CANCEL action with the URI to FileDownloader. QUEUED and
	 * every other state are left as they are.
	 */
	public final void cancelDownload(String uri)
	{
		if (cache == null || uri == null || uri.length() == 0)
			return;

		CacheSource state = cache.getState(uri);

		if(state == CacheSource.QUEUED)
		{
		}
		else if(state == CacheSource.DOWNLOADING)
		{
			Intent cancelIntent = new Intent("com.mivorio.dev9483.app93579.FileDownloader.action.CANCEL").setClass(this, FileDownloader.class);
	        cancelIntent.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", uri);
	        this.startService(cancelIntent);
		}
    	
	}
}
