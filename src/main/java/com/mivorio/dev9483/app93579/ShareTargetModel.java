package com.mivorio.dev9483.app93579;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the activities that can handle a share intent, ordered by a sorting callback using the
 * choice history. There is one instance per history file name, and observers are told of changes
 * through notifyChanged.
 */
class ShareTargetModel extends DataSetObservable {
    static final String TAG = ShareTargetModel.class.getSimpleName();

    /**
     * Lock on this when accessing any internal state. 
     */
    final Object lock = new Object();

    /**
     * Context.
     */
    final Context appContext;
    
    /**
     * Intent used for querying activities.
     */
    private Intent intent;

    /**
     * All the activities that can handle the intent.
     */
    private final List activities = new ArrayList();

    /**
     * Historical records of the chosen activities.
     */
    final List historyRecords = new ArrayList();

    /**
     * Callback for sorting the activities wrt the intent.
     */
    private ShareTargetsCallback callback = new ShareTargetSorter(this, (byte) 0);

    /**
     * The name of the choice history file.
     */
    final String historyFileName;

    /**
     * Listener notified of activity choices.
     */
    private ShareChoiceListener listener;

    /**
     * Default history size
     */
    private int historySize = 50;
    
    /**
     * Boolean indicating whether a read from file needs to happen.
     */
    private boolean loadPending = true;

    /**
     * Boolean indicating whether the read was requested.
     */
    private boolean readHistoryCalled = false;
    
    /**
     * Whether the choice history has changed and should be written to a file.
     */
    boolean dirty = true;

    /**
     * Reference to handler from the same thread.
     */
    final Handler handler = new Handler();

    /**
     * Models keyed by the name passed to getInstance, before ".xml" is added. Guarded by
     * REGISTRY_LOCK.
     */
    private static final Map INSTANCES = new HashMap();
    private static final Object REGISTRY_LOCK = new Object();

    
    /**
     * Gets the instance of this chooser as identified by the file name.
     * 
     * @param context used for finding package manager and archiver
     * @param historyFileName filename to read from and write
     */
    public static ShareTargetModel getInstance(Context context, String historyFileName) {
        // The same name always gets the same model. A history load is queued only while both
        // loadPending and dirty are set. Both start true, so the first call for a name queues one.
        synchronized (REGISTRY_LOCK) {
            ShareTargetModel ret = (ShareTargetModel) INSTANCES.get(historyFileName);
            if (ret == null) {
                ret = new ShareTargetModel(context, historyFileName);
                INSTANCES.put(historyFileName, ret);
            }

            synchronized (ret.lock) {
                if (ret.loadPending && ret.dirty) {
                    ret.loadPending = false;
                    ret.readHistoryCalled = true;
                    // With an empty or null name nothing is read, but readHistoryCalled is still
                    // set, so records can be added later.
                    if (!TextUtils.isEmpty(ret.historyFileName)) {
                        EXECUTOR.execute(new HistoryLoadTask(ret, (byte) 0));
                    }
                }
            }
            return ret;
        }
    }
    
    /**
     * Hidden constructor.
     * 
     * @param historyFileName null for none.
     */
    private ShareTargetModel(Context context, String historyFileName) {
        // The application context is kept because the instance lives in a static map and would
        // otherwise hold on to an activity.
        appContext = context.getApplicationContext();
        // Empty, null and names already ending in ".xml" are kept as given. Otherwise ".xml" is
        // appended, e.g. "share_history" becomes "share_history.xml".
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName;
        } else {
            this.historyFileName = historyFileName + ".xml";
        }
    }

    /**
     * Marks the choice history as changed.
     */
    static boolean markHistoryChanged(ShareTargetModel model) {
        // Always returns true.
        model.dirty = true;
        return true;
    }

    /**
     * Returns the numbers of activities.
     */
    public int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Returns the index of an activity.
     * 
     * @param resolveInfo resolve info of the activity
     * @return index of the activity, -1 if not found
     */
    public int getActivityIndex(ResolveInfo resolveInfo) {
        List activities = this.activities;
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            ShareTargetWeight activity = (ShareTargetWeight) activities.get(i);
            // Matches by identity, so only the ResolveInfo object held in the list is found, not
            // an equal copy.
            if (activity.resolveInfo == resolveInfo) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns the i-th activity.
     * 
     * @param index index for the activity
     * @return activity
     */
    public ResolveInfo getActivity(int index) {
        synchronized (lock) {
            return ((ShareTargetWeight) activities.get(index)).resolveInfo;
        }
    }

    /**
     * Sets the intent to be used for resolving activities.
     * notifyChanged() is called.
     * 
     * @param intent resolve intent
     */
    public void setIntent(Intent intent) {
        synchronized (lock) {
            // Only the very same Intent object is ignored. A new object with equal content
            // re-queries and re-sorts.
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            activities.clear();
            if (this.intent != null) {
                List resolveInfos = appContext.getPackageManager().queryIntentActivities(this.intent, 0);
                int resolveInfoCount = resolveInfos.size();
                for (int i = 0; i < resolveInfoCount; i++) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                    activities.add(new ShareTargetWeight(this, resolveInfo));
                }
                // If the query finds nothing, sortActivities does not notify. Observers hear of
                // the change only for a null intent or a non-empty result.
                sortActivities();
            }
            else
            {
                notifyChanged();
            }
        }
    }
    
    /**
     * Sets the listener to be notified of activity choices.
     * 
     * @param listener listener to be called
     */
    public void setListener(ShareChoiceListener listener) {
        this.listener = listener;
    }
    
    /**
     * Chooses an activity.
     * 
     * @param index index for activity
     */
    public Intent chooseActivity(int index) {
        // If the listener returns true, the choice is taken by it: null is returned and no history
        // record is added.
        ShareTargetWeight activity = (ShareTargetWeight) activities.get(index);
        ComponentName chosenName = new ComponentName(
            activity.resolveInfo.activityInfo.packageName,
            activity.resolveInfo.activityInfo.name);

        Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(chosenName);

        if (listener != null) {
            if (listener.onChooseActivity(this, new Intent(choiceIntent))) {
                return null;
            }
        }

        // Each choice kept here adds a record of weight 1.0, which queues a save and re-sorts the
        // list.
        addHistoricalRecord(new ShareTargetRecord(chosenName, System.currentTimeMillis(), 1.0f));
        return choiceIntent;
    }

    final void sortActivities() {
        synchronized (lock) {
            // Sorting needs a callback and at least one activity. The callback gets a read-only
            // view, so it can reorder activities but not the history.
            if (callback != null && !activities.isEmpty()) {
                callback.sortTargets(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }
    
    /**
     * Discards the oldest records beyond the history size.
     */
    final void trimHistory() {
        // Called with lock held from addHistoricalRecord. The oldest records are at the front, so
        // with the limit of 50 and 53 records, the first three are removed.
        List records = historyRecords;
        int excessCount = records.size() - this.historySize ;
        if (excessCount <= 0) {
            return;
        }
        dirty = true;
        for (int i = 0; i < excessCount; i++) {
            records.remove(0);
        }
    }
    
    /**
     * Gets the default activity.
     * 
     * @return The default activity, <code>null</code> not activities.
     */
    public ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            // Index 0 is the default because the sorter places the best match first.
            if (!activities.isEmpty()) {
                return ((ShareTargetWeight) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * The record weight is the top weight minus the chosen weight plus 5, e.g. top 10, chosen 3
     * gives 12. Choosing index 0 itself gives 5.
     */
    public void setDefaultActivity(int index) {
        ShareTargetWeight newDefaultActivity = (ShareTargetWeight) activities.get(index);
        ShareTargetWeight topActivity = (ShareTargetWeight) activities.get(0);
        float weight;
        if (topActivity != null) {
            // add some arbitrary bias to avoid a tie with the activity at the top of the list
            weight = topActivity.weight - newDefaultActivity.weight + 5;
        } else {
            weight = 1.0f;
        }
        ComponentName defaultName = new ComponentName(
            newDefaultActivity.resolveInfo.activityInfo.packageName,
            newDefaultActivity.resolveInfo.activityInfo.name);
        addHistoricalRecord(new ShareTargetRecord(defaultName, System.currentTimeMillis(), weight));
    }
    
    /**
     * Order: add, trim, queue the save, then re-sort. Saving clears dirty and sets loadPending
     * even when there is no file name to write. The inner lock on the same object is reentrant.
     */
    private boolean addHistoricalRecord(ShareTargetRecord historicalRecord) {
        final boolean added;
        synchronized (lock) {
            added = historyRecords.add(historicalRecord);
            if (added) {
                dirty = true;
                trimHistory();

                synchronized (lock) {
                    if (!readHistoryCalled) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (dirty) {
                        dirty = false;
                        loadPending = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            EXECUTOR.execute(new HistorySaveTask(this, (byte) 0));
                        }
                    }
                }
                sortActivities();
            }
        }
        return added;
    }

    /**
     * One thread runs loads and saves in the order they were queued, so a save never overtakes an
     * earlier load.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

}
