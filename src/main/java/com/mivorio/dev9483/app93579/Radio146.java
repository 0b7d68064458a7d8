/*
 * Shows a radio playlist as a list and forwards play, pause, stop, skip, shuffle, repeat,
 * ringtone, download, share and track-info requests to background services, mostly through
 * intents. onCreate either builds the playlist directly from array resources or asks the playlist
 * manager service to load or expand it. onStart binds the audio and cache services and registers
 * three broadcast receivers. onStop saves an expandable playlist, unbinds and unregisters, so
 * audioService and audioCacheService are only usable between those two calls. The helper
 * listeners, receivers and runnables get this instance and share its package-visible fields, such
 * as playlist, audioService, statusText and the trackInfo values.
 */
package com.mivorio.dev9483.app93579;

import android.text.format.DateUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the play, pause and stop buttons that onCreate finds in the
 * inflated controls; onClick also handles prev, next, shuffle and repeat ids if those views send
 * clicks here.
 */
public class Radio146 extends SherlockListActivity implements View.OnClickListener {

	// Bundle keys
	private static final String sActionListState = "listState";
	/**
	 * Keys under which onSaveInstanceState stores track-info and refresh state and onCreate reads
	 * it back; the list-state key above is read in onRestoreInstanceState instead.
	 */
	private static final String sActionShowingTrackInfo = "ShowingTrackInfo";
	/**
	 * Holds the AudioItem whose info was being fetched; it is written only when trackInfoItem is
	 * non-null, so a missing key means no fetch was pending.
	 */
	private static final String sActionGettingTrackInfo = "GettingTrackInfo";
	private static final String sActionTrackInfoTitle = "TrackInfoTitle";
	private static final String sActionTrackInfoAlbum = "TrackInfoAlbum";
	private static final String sActionTrackInfoArtist = "TrackInfoArtist";
	private static final String sActionTrackInfoYear = "TrackInfoYear";
	private static final String sActionTrackInfoShoutcast = "TrackInfoShoutcast";
	private static final String sActionTrackInfoDescription = "TrackInfoDescription";
	private static final String sActionTrackInfoScrollY = "TrackInfoScrollY";
	/**
	 * Stores refreshPending, so a spinner that was asked for before the menu existed is still
	 * shown after recreation.
	 */
	private static final String sActionStartProgressWhenActionReady = "StartProgressWhenActionReady";
	private static final String sActionNeedRefreshAction = "NeedRefreshAction";
	private static final String sActionPlaylistIsExpandable = "PlaylistIsExpandable";
	private static final String sActionStatusText = "StatusText";
	
	// Dialog IDs
	private static final int sDialogId_AboutDialog = 0;
	/**
	 * Ids for the managed dialogs; onCreateDialog builds each one once and onPrepareDialog
	 * refreshes it on every showDialog call.
	 */
	static final int sDialogId_TrackInfo = 2;
	static final int sDialogId_GettingTrackInfo = 3;
	
	// Preferences filename and keys
	private static final String sPreferences_FileName = "com.mivorio.dev9483.app93579.AudioActivity";
	/**
	 * Playlist and repeat modes are written to the named preferences file as enum names; the list
	 * and player keys below go to the activity's own getPreferences file, written by
	 * saveListPosition and read by updateList.
	 */
	private static final String sPreferences_PlaylistMode_Name = "PLAYLIST_MODE";
	private static final String sPreferences_RepeatMode_Name = "REPEAT_MODE";
	private static final String sPreferences_ListIndex = "listIndex";
	private static final String sPreferences_ListTop = "listTop";
	private static final String sPreferences_PlayerState = "playerState";
	private static final String sPreferences_CurrentTrack = "currentTrack";

    /**
     * A value of -1 means the navigation index is not known yet; onCreate resolves it through
     * ActivityNavigation, and it is also used to pick the activity title for share text.
     */
    int activityIndex = -1;

    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused by showMessage, so a quick series of mode changes replaces the text
     * instead of queueing several toasts.
     */
    private Toast toast = null;

    /**
     * serviceBound is cleared in onStop after unbinding. bindRequested stops onStart and playTrack
     * from issuing a second bind while one is already requested.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; only share starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When true, onCreateOptionsMenu attaches a ShareActionProvider; otherwise the share item is
     * removed from the menu.
     */
    private boolean shareMenuEnabled = false;
    boolean loaded = false;
    
    /**
     * True while the track-info dialog is on screen. onPrepareDialog fills the dialog only when
     * this is set, and onSaveInstanceState records the dialog's scroll offset only in that case.
     */
    boolean showingTrackInfo;
    /**
     * The item chosen for "track info"; onPrepareDialog for the progress dialog reads it to pick a
     * loader, and it is saved across recreation so the fetch can be resumed.
     */
    AudioItem trackInfoItem;
    /**
     * Metadata shown in the track-info dialog; an empty or null value hides that row. All six
     * strings are saved in onSaveInstanceState and restored in onCreate.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the description ScrollView, read live when state is saved and restored by
     * the scroll runnable posted in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * The running metadata loader, so onDestroy can cancel it; the static clearTrackInfoTask lets
     * package helpers drop it.
     */
    Cancelable trackInfoTask;
    /**
     * Inflated once in onCreateDialog for the info dialog and reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * True when the track resources describe a playlist that the manager service must load or
     * expand; onStop saves the playlist only in that case.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made while refreshItem was still null, so onCreateOptionsMenu can
     * apply it once the item exists.
     */
    private boolean refreshPending;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * The refresh menu item whose action view turns into an indeterminate progress spinner; null
     * when the menu is not built or has no refresh item.
     */
    private MenuItem refreshItem;
    /**
     * Added to list positions to form playlist indices in the click and context-menu handlers.
     */
    private int playlistOffset;

    /**
     * Set through the service connection; the code null-checks it everywhere because it is null
     * before binding and after onDestroy.
     */
    AudioService audioService;
    /**
     * This screen's playlist, which may or may not be the one the service is playing;
     * isPlaylistActive compares the two.
     */
    Playlist playlist;
    /**
     * Last text passed to setTrackTitle, saved so the title survives recreation.
     */
    String statusText;

    /**
     * Looked up lazily by setTimeText; updateNowPlaying posts the progress runnable on this view.
     */
    TextView currentTimeView;
    SeekBar seekBar;
    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop;
     * the null checks stop a second registration.
     */
    private Radio146AudioServiceReceiver audioServiceReceiver;
    private Radio146SetRingtoneReceiver setRingtoneReceiver;
    private Radio146PlaylistManagerReceiver playlistManagerReceiver;
    
    private ImageView albumArtView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Created when the activity is constructed, so it posts to the main thread; used to defer
     * error toasts and retry runnables out of onPrepareDialog.
     */
    private final Handler handler = new Handler();
    boolean cacheServiceBound;

    /**
     * Connection objects get this instance so their callbacks can set audioService,
     * audioCacheService and the bound flags.
     */
    private ServiceConnection audioConnection = new Radio146AudioServiceConnection(this);

    AudioCacheService audioCacheService;
    private CacheCleanupTask cacheCleanupTask;
	private ServiceConnection cacheConnection = new Radio146CacheServiceConnection(this);

    /**
     * Blink and progress runnables also get this instance; progressRunnable is first posted one
     * second after updateNowPlaying sees playback.
     */
    RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkRunnable146(this));
    Runnable progressRunnable = new ProgressRunnable146(this);
    boolean blinkVisible = false;

    /**
     * Builds share text as "<listening_to> title (album, artist, year) uri" and leaves out any
     * empty part. For example, title "Song", no album, artist "Band" and year "1999" give
     * "<listening_to> Song (Band, 1999)". Without a title only the uri is used, and with neither
     * it returns "", which callers replace with the activity title.
     */
    private String describeTrack(AudioItem currentItem) {
        // Listening to <title> (<album>, <artist>, <year>) [<uri>]
        String description = "";
        if (currentItem != null) {
            String listeningTo = getString(R.string.listening_to);
            String title = currentItem.getTitle();
            if (title != null && title.length() > 0) {
                description = listeningTo + " " + title;
                String album = currentItem.getAlbum();
                String artist = currentItem.getArtist();
                String year = currentItem.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of album, artist or year is
                // present, and the comma-joined order is always album, artist, year.
                if (haveAlbum || haveArtist || haveYear) {
                    description += " (";
                    if (haveAlbum) {
                        description += album;
                        if (haveArtist) {
                            description += ", " + artist;
                        }
                        if (haveYear) {
                            description += ", " + year;
                        }
                    } else if (haveArtist) {
                        description += artist;
                        if (haveYear) {
                            description += ", " + year;
                        }
                    } else if (haveYear) {
                        description += year;
                    }
                    description += ")";
                }
                // A shareable uri is appended after a space, so the shared text can be followed
                // back to the stream or file.
                if (currentItem.hasShareableUri()) {
                    final String labelPrefix = description.length() > 0 ? " " : "";
                    description += labelPrefix + currentItem.getUri();
                }
            } else {
                String uri = currentItem.getUri();
                if (uri != null && uri.length() > 0) {
                    description = listeningTo + " " + currentItem.getUri();
                }
            }
        }
        return description;
    }

    /**
     * Checks in order external storage, an attached playlist, a valid index and a non-live source,
     * and shows a toast at the first failure. The copy itself runs in SetRingtoneService, whose
     * RINGTONE_SET or ERROR broadcast is picked up by setRingtoneReceiver.
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    SourceType audioSource = item.getSourceType();
                    // Live streams are refused with a message that names the requested sound type.
                    if (audioSource.isLiveStream()) {
                        String typeName = getRingtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_ITEM", item);
                        // The playlist folder is sent with the item so the service can find an
                        // asset that is stored under it.
                        setRingtone.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtone.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, so the same adapter
     * survives reloads. It then scrolls to the index and pixel offset saved by saveListPosition,
     * which default to the top (0, 0).
     */
    void updateList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio146);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                final int index = settings.getInt(sPreferences_ListIndex, 0);
                final int top = settings.getInt(sPreferences_ListTop, 0);
                // The position is applied to getListView() rather than the passed view; both are
                // the same list on this screen.
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * The mode is written to both the local playlist and the service's current playlist, because
     * the service may be playing a different Playlist object. It is then stored by enum name, and
     * the toast is skipped for a null or empty message such as the options-menu calls pass.
     */
    private void setPlaylistMode(final PlaylistMode newPlaylistMode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newPlaylistMode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newPlaylistMode);
        }
        SharedPreferences settings = getSharedPreferences(sPreferences_FileName, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(sPreferences_PlaylistMode_Name, newPlaylistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Mirrors setPlaylistMode, but the service receives the repeat mode directly instead of
     * through its playlist.
     */
    private void setRepeatMode(final RepeatMode newRepeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        SharedPreferences settings = getSharedPreferences(sPreferences_FileName, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(sPreferences_RepeatMode_Name, newRepeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Creates the shared toast lazily with empty text and then sets the real message, so a single
     * toast instance is reused.
     */
    private void showMessage(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Pause is shown only when playback is running and the service holds this screen's playlist.
     * In every other case Play is shown. The buttons are looked up lazily in case onCreate did not
     * find them.
     */
    void updatePlayButtons(final boolean isPlaying) {
        final boolean activePlaylist = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (activePlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (activePlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the audio cache already holds a downloaded file for the given uri.
    boolean isCached(final String uri) {
        // The uri is mapped to a cache path by the service and the file's existence is checked;
        // when the cache service is not bound the result is false.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Unlike the builder in onCreate, this one sets no track resources; the resource ids travel in
     * the intent so the manager service fills the playlist and saves it to Radio146_playlist.json.
     * The refresh spinner is shown until hideRefreshAction runs. If building fails, a toast is
     * shown and the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent expandPlaylist = new Intent("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.action.EXPAND", null, Radio146.this, Radio146_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this)
            .setFolder("Radio146/radio_playlist_93579_9483_146")
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClassName(getClass().getName());
        Playlist newPlaylist = builder.build();
        if (newPlaylist != null) {
            expandPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", newPlaylist);
            expandPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILES_RES_ID", R.array.Radio146_track_files);
            expandPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio146_track_titles);
            expandPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio146_track_descriptions);
            expandPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio146_track_types);
            expandPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio146_playlist.json");
            expandPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylist);
            showRefreshAction();
        } else {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The mode comes from the local playlist first, then from the service, and defaults to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * True only when the service is bound and holds the same playlist as this screen; many
     * controls fall back to acting on the local playlist when it is false.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The share text falls back through three sources: the service's now-playing text plus a
     * shareable uri, then describeTrack of the local current item, then "<listening_to> <activity
     * title>". Now-playing text equal to the no_track string is ignored, so the uri or the title
     * fallback is used instead.
     */
    private Intent buildShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to) + " " + trackTitle;
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.hasShareableUri()) {
                final String labelPrefix = message.length() > 0 ? " " : "";
                message += labelPrefix + currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
            message = describeTrack(currentItem);
        }
        if (message.length() == 0) {
            String activityTitle = ActivityNavigation.getActivityTitle(this, activityIndex);
            message = getString(R.string.listening_to) + " " + activityTitle;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        return sendIntent;
    }

    /**
     * The menu may not be built yet when a load starts, so the request is kept in refreshPending
     * and onCreateOptionsMenu calls this again once refreshItem exists.
     */
    private void showRefreshAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Clears both the spinner and the pending request, so a later menu rebuild does not show the
     * spinner again.
     */
    final void hideRefreshAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Does nothing unless the service is playing this screen's playlist. The title is written only
     * while titleView is null, which is the case after onStop or playTrack drop it. A position of
     * -1 shows "0:00", and the progress runnable is posted after 1000 ms only while playing.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormat.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Hands the current playlist to the manager service, which writes it to the same JSON file
     * that onCreate loads.
     */
    final void savePlaylist() {
        Intent savePlaylist = new Intent("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.action.SAVE", null, Radio146.this, Radio146_PlaylistManager.class);
        savePlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio146_playlist.json");
        savePlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", playlist);
        Radio146.this.startService(savePlaylist);
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Gives the ad manager its back-press hook before the default back handling finishes the
        // activity.
        AdManager.onBackPressedAds(this);
    	super.onBackPressed();
    }

    /**
     * Play hands this screen's playlist to the service and starts it at the current index, or 0
     * without a playlist. Prev and next go through the service only when this playlist is active;
     * otherwise they just move the local cursor and refresh the list. Shuffle toggles between two
     * modes, and repeat cycles through three.
     */
    @Override
    public void onClick(final View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    // setPackage keeps the action intent inside this app.
                    Intent playIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                    playIntent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // Uses the same player type value that onStart passes when binding the
                    // service.
                    playIntent.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
                break;
            case R.id.pause:
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                    startService(pauseIntent);
                }
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(stopIntent);
                }
                break;
            case R.id.prev:
                if (isPlaylistActive()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction()).setPackage(getPackageName());
                    startService(prevIntent);
                } else if (playlist != null) {
                    // Only the local cursor moves here; notifyDataSetChanged redraws the rows so
                    // the new current item shows.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.next:
                if (isPlaylistActive()) {
                    Intent nextIntent = new Intent(audioService.getNextAction()).setPackage(getPackageName());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle_box:
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
                break;
            case R.id.indicator_repeat_box:
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
                // starts from OFF, so the first tap selects ONE_TRACK.
                RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentRepeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                    break;
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * The menu item id carries the list position and the group id selects the action;
     * onCreateContextMenu adds groups 1 to 4 and 6. Each recognised group returns true even when
     * its feature flag is off, so the selection is consumed either way.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        boolean result = false;
        int trackIndex = menuItem.getItemId();
        if (trackIndex != -1) {
            // Converts the list position back to a playlist index, matching onListItemClick and
            // onCreateContextMenu.
            trackIndex += playlistOffset;
            switch (menuItem.getGroupId()) {
            case 1:
                result = true;
                if (ringtoneEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                result = true;
                if (notificationEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                result = true;
                if (alarmEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                result = true;
                if (shareEnabled) {
                    // The share text for one row is built with describeTrack, with the activity
                    // title as fallback when the item gives no text.
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            String message = describeTrack(item);
                            if (message.length() == 0) {
                                String activityTitle = ActivityNavigation.getActivityTitle(this, activityIndex);
                                message = getString(R.string.listening_to) + " " + activityTitle;
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            case 6:
                result = true;
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        trackInfoItem = item;
                        // trackInfoItem must be set before showDialog, because onPrepareDialog
                        // reads it to choose and start the loader.
                        showDialog(sDialogId_GettingTrackInfo);
                    }
                }
                break;
            case 11:
                result = true;
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    // Only downloadable, non-live items are fetched. A bound cache service is
                    // called directly; otherwise a DOWNLOAD intent starts the service, and its
                    // AUTOPLAY extra matches the last argument of the direct call (true here,
                    // false in group 12).
                    if (item != null && item.isDownloadable() && !item.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, true);
                        } else {
                            Intent download = new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
                            download.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", item.getUri());
                            download.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", true);
                            startService(download);
                        }
                    }
                }
                break;
            case 12:
                result = true;
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null && item.isDownloadable() && !item.getSourceType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.getUri(), false, false);
                        } else {
                            Intent download = new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
                            download.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", item.getUri());
                            download.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", false);
                            startService(download);
                        }
                    }
                }
                break;
            case 13:
                result = true;
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.getUri());
                    }
                }
                break;
            case 14:
                result = true;
                playTrack(trackIndex);
                break;
            case 15:
                result = true;
                playTrack(trackIndex);
                break;
            case 16:
                result = true;
                boolean canControl = false;
                if (audioService != null && playlist != null) {
                    // Pausing from a row works only when the service holds this playlist and the
                    // row is the current track; otherwise the call does nothing but still returns
                    // true.
                    canControl = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                }
                if (canControl) {
                    audioService.updatePlaylist();
                    audioService.setAutoPlay(false);

                    Intent pauseIntent = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                    startService(pauseIntent);
                }
                break;
            case 17:
                result = true;
                if (audioService != null && playlist != null) {
                    boolean canStop = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    if (canStop) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
                result = true;
                if (audioService != null && playlist != null) {
                    // When the row is the service's current track, the service's progress is reset
                    // as well; in both branches the cached progress for the uri goes to 0 when the
                    // cache service is bound, and the list is redrawn.
                    boolean canReset = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex);
                    boolean listChanged = false;
                    if (canReset) {
                        audioService.updatePlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetProgress();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                        }
                        listChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                        listChanged = true;
                    }
                    if (listChanged) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                result = true;
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        if (audioCacheService != null) {
                            // Removal goes through the bound cache service when available,
                            // otherwise through a DELETE intent to the same service.
                            audioCacheService.removeFromCache(item.getUri());
                        } else {
                            Intent removeFile = new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DELETE");
                            removeFile.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", item.getUri());
                            startService(removeFile);
                        }
                    }
                }
                break;
            default:
                result = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Inflates the radio controls into the stub, wires the buttons and navigation, restores saved
     * track-info and refresh state, and then either starts a load through the manager service or
     * builds the playlist from resources at once.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsViewStub != null) {
            musicControlsViewStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the ids from their own layout. The
            // button lookups below depend on this.
            musicControlsViewStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsViewStub.inflate();
            // If inflation yields no view, the stub is hidden so an empty control area is not
            // shown.
            if (musicControlsView == null) {
                musicControlsViewStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (activityIndex == -1) {
            activityIndex = ActivityNavigation.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityNavigation.configureHomeButton(actionBar, false);
            ActivityNavigation.setupNavigationSpinner(actionBar, activityIndex);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        final boolean existingInstance = savedInstanceState != null;
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // This is an ARGB color whose 0x7F alpha lets the background show through at about
            // half strength.
            frostingView.setBackgroundColor(0x7F333333);
        }
        
        boolean trackInfoRequested = false;
        if (existingInstance) {
            showingTrackInfo = savedInstanceState.getBoolean(sActionShowingTrackInfo);
            
            trackInfoItem = savedInstanceState.getParcelable(sActionGettingTrackInfo);
            // A pending fetch or an open dialog both count, so the playlist load below is not held
            // back by the one-day age limit.
            trackInfoRequested = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(sActionTrackInfoTitle);
            trackInfoAlbum = savedInstanceState.getString(sActionTrackInfoAlbum);
            trackInfoArtist = savedInstanceState.getString(sActionTrackInfoArtist);
            trackInfoYear = savedInstanceState.getString(sActionTrackInfoYear);
            trackInfoShoutcast = savedInstanceState.getString(sActionTrackInfoShoutcast);
            trackInfoDescription = savedInstanceState.getString(sActionTrackInfoDescription);
            trackInfoScrollY = savedInstanceState.getInt(sActionTrackInfoScrollY, 0);
            statusText = savedInstanceState.getString(sActionStatusText);
            // Restores the title from the saved status text before any service connection exists.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean(sActionStartProgressWhenActionReady);
            needRefreshAction = savedInstanceState.getBoolean(sActionNeedRefreshAction);
            playlistExpandable = savedInstanceState.getBoolean(sActionPlaylistIsExpandable);
        }
        
        // When the manager is idle, an expandable playlist is loaded from Radio146_playlist.json,
        // with a max age of zero while a track-info dialog is being restored and one day
        // otherwise. A non-expandable playlist is built directly from the four track arrays and
        // shown right away.
        if (!Radio146_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio146_track_types, R.array.Radio146_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = showingTrackInfo || trackInfoRequested ? 0 : DateUtils.DAY_IN_MILLIS;
            	Intent loadPlaylist = new Intent("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.action.LOAD", null, this, Radio146_PlaylistManager.class);
                loadPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio146_playlist.json");
                loadPlaylist.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
                startService(loadPlaylist);
            } else {
                PlaylistExpander builder = new PlaylistExpander(this)
                    .setFolder("Radio146/radio_playlist_93579_9483_146")
                    .setTrackResources(this, R.array.Radio146_track_files, R.array.Radio146_track_titles, R.array.Radio146_track_descriptions, R.array.Radio146_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwnerClassName(getClass().getName());
                playlist = builder.build();
                updateList(listView);
            }
        } else {
            // The manager is already busy. On a fresh launch the flags are recomputed, while after
            // recreation the saved ones are kept; an expansion in progress shows the spinner
            // again.
            if (savedInstanceState == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Radio146_track_types, R.array.Radio146_track_files);
                playlistExpandable = expandable;
                needRefreshAction = expandable;
            }
            if (Radio146_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        }
        
        // Allow user to change music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.isAdReady(this);
        AppInitializer.initialize(this);
    }

    /**
     * Entries are added only for a valid playlist index. Each entry's item id is the raw list
     * position, and onContextItemSelected adds playlistOffset back; the info entry needs a
     * non-null item, which also supplies the header title.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the ListView registered in onCreate, whose
        // context menu info is an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo adInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = adInfo.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                menu.add(1, adInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each managed dialog is built once per id. The progress dialog's cancel listener handles
     * stopping the info fetch, and the info dialog keeps its inflated view in trackInfoView so
     * onPrepareDialog can fill it later.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        
        switch (id) {
        case sDialogId_GettingTrackInfo: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener146(this));
            }
            break;
        case sDialogId_AboutDialog:
            dialog = DialogFactory.create(this);
            break;
        case sDialogId_TrackInfo:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(R.string.ok, new ResetFlagClickListener146(this))
                .setOnCancelListener(new ResetFlagCancelListener146(this))
                .create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

    /**
     * The share provider gets a fresh share intent each time the menu is built. The refresh item
     * is kept only when needRefreshAction is set, and a spinner that was requested earlier is
     * applied now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the currently selected menu XML resource.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareAction = (ShareActionProvider)item.getActionProvider();
                // The provider keeps its history of chosen share targets in this file name.
                shareAction.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = buildShareIntent();
                shareAction.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the radio menu, so its items follow the radio items.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info loader and drops the service, item and artwork references when the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView lv, final View v, final int position, final long id) {
        // A negative index is ignored, so only rows that map into the playlist start playback.
        int trackIndex = position + playlistOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Stop, refresh, share, goto and repeat (when a playlist exists) are consumed here. The
     * shuffle entries change the mode but leave consumed false, so the item is still passed to
     * ActivityNavigation and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                startService(stopIntent);
            }
            consumed = true;
            break;
        case R.id.refresh:
            // The list position is saved first, so updateList can return to it after the expanded
            // playlist arrives.
            saveListPosition();
            expandPlaylist();
            consumed = true;
            break;
        case R.id.share:
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            consumed = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                consumed = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                consumed = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                consumed = true;
            }
            break;
        case R.id.goto_current_track:
            consumed = true;
            Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }

        if (!consumed) {
            consumed = ActivityNavigation.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * Saves the list position on each pause, so a later updateList returns to the same row.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveListPosition();
        AdManager.clearPendingAd();
        AdManager.resetAdNetworks();
        configChanging = false;
    }

    /**
     * For the info dialog, each of the artist, album, year, shoutcast and description rows
     * (heading, line and text) is shown only when its value is non-empty, and the title falls back
     * to no_title. For the progress dialog, a loader is chosen: ResourceLoadTask for live streams,
     * MetadataLoader on an asset descriptor for assets, and RemoteLoadTask otherwise.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == sDialogId_TrackInfo) {
            if (showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out; scrolling earlier would be clamped to the old content height.
                            scrollView.post(new ScrollToPositionRunnable146(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == sDialogId_GettingTrackInfo) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                SourceType source = item.getSourceType();
                // Live streams are queried over the stream uri with a stats listener rather than
                // read for file metadata.
                if (source.isLiveStream()) {
                    trackInfoItem = item;
                    Radio146StatsListener callback = new Radio146StatsListener(this, item);
                    ResourceLoadTask loadTask = new ResourceLoadTask(callback);
                    trackInfoTask = loadTask;
                    loadTask.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    MetadataCallback146 callback = new MetadataCallback146(this, item);
                    if (item.isAsset()) {
                        MetadataLoader loadTask = new MetadataLoader(callback);
                        trackInfoTask = loadTask;
                    	try {
                            final String uri = item.getUri();
                            // Without a playlist the same folder the builders use is assumed.
                            final String folder = playlist != null ? playlist.getFolder() : "Radio146/radio_playlist_93579_9483_146";
                            // For example, folder "Radio146/radio_playlist_93579_9483_146" and uri
                            // "a.mp3" give "Radio146/radio_playlist_93579_9483_146/a.mp3"; a null
                            // or empty folder leaves the uri alone.
                            final String path = folder == null || "".equals(folder) ? uri : folder + "/" + uri;
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            loadTask.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // On failure both the task and the item are cleared, so no stale fetch
                            // is saved, and LoadTrackRunnable146 is posted rather than run inside
                            // dialog preparation.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new LoadTrackRunnable146(this, item));
                            }
                        }
                    } else {
                        RemoteLoadTask loadTask = new RemoteLoadTask(callback);
                        trackInfoTask = loadTask;
                        loadTask.execute(item.getUri());
                    }
                }
            } else {
                // With no item to look up, the error toast is posted to run after preparation
                // instead of from inside it.
                if (handler != null) {
                    handler.post(new ToastErrorRunnable146(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
        // The state is only stored here and applied in onResume, after onStart has set up the
        // list.
        listState = state.getParcelable(sActionListState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and then dropped, so later resumes keep the user's current scroll
            // position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumedAds(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is saved on every call, while the info dialog's scroll offset is read
        // live from its view only while the dialog is showing.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(sActionListState, listState);
        if (trackInfoItem != null) {
            outState.putParcelable(sActionGettingTrackInfo, trackInfoItem);
        }
        outState.putBoolean(sActionShowingTrackInfo, showingTrackInfo);
        if (showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(sActionTrackInfoScrollY, trackInfoScrollY);
            }
        }
        outState.putString(sActionTrackInfoTitle, trackInfoTitle);
        outState.putString(sActionTrackInfoAlbum, trackInfoAlbum);
        outState.putString(sActionTrackInfoArtist, trackInfoArtist);
        outState.putString(sActionTrackInfoYear, trackInfoYear);
        outState.putString(sActionTrackInfoShoutcast, trackInfoShoutcast);
        outState.putString(sActionTrackInfoDescription, trackInfoDescription);
        outState.putBoolean(sActionStartProgressWhenActionReady, refreshPending);
        outState.putBoolean(sActionNeedRefreshAction, needRefreshAction);
        outState.putBoolean(sActionPlaylistIsExpandable, playlistExpandable);
        outState.putString(sActionStatusText, statusText);
    }

	@Override
    protected void onStart() {
    	super.onStart();
    	


        // Re-selects this screen in the navigation spinner, since another screen may have changed
        // the selection while this one was stopped.
        int itemIndex = activityIndex;
        ActionBar actionBar = getSupportActionBar();
        ActivityNavigation.selectNavigationItem(actionBar, itemIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        // Both services are bound once per start cycle. The audio service is found by action
        // limited to this package and the cache service by class, and each starts if it is not
        // already running.
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
            Intent startService = new Intent("com.mivorio.dev9483.app93579.audio.action.START").setPackage(getPackageName());
            startService.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
            bindService(startService, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class).setAction("com.mivorio.dev9483.app93579.AudioCache.action.START"), cacheConnection, BIND_AUTO_CREATE);
        }

        // Register receiver so we can listen for notifications from AudioService.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio146AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Register receiver so we can listen for notifications from SetRingtoneService.
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio146SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Register receiver so we can listen for notifications from PlaylistManager.
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev9483.app93579.Radio146.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio146PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Syncs the controls with whatever the service is already doing; it has no effect until
        // audioService is connected.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when expandable and only while the manager is not already
        // saving or expanding, which avoids overlapping writes to the JSON file.
        boolean shouldSave = playlistExpandable && !Radio146_PlaylistManager.isSavingOrExpanding(this);
        if (shouldSave) {
            savePlaylist();
        }

        if (cacheCleanupTask != null) {
            cacheCleanupTask.cancel(true);
            cacheCleanupTask = null;
        }

        // Only a connection that was actually bound is unbound; unbinding an unbound connection
        // throws.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping these views makes setTrackTitle, setTimeText and updateNowPlaying look them up
        // again after the next start.
        titleView = null;
        seekBar = null;
        hideRefreshAction();

        AdManager.initAdNetworks();
    }

    /**
     * Maps the three RingtoneManager types to their display strings and throws
     * IllegalArgumentException for any other value; setAsRingtone passes only these three.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
        String result = "";
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * The time view is found lazily, so this works before the controls are looked up and again
     * after onStop has cleared the references.
     */
    void setTimeText(final String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * These static helpers let listeners and callbacks in the package clear track-info state on
     * the given instance.
     */
    static void clearTrackInfoTask(Radio146 radio) {
        radio.trackInfoTask = null;
    }

    static void clearTrackInfoItem(Radio146 radio) {
        radio.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Radio146 radio) {
        radio.trackInfoScrollY = 0;
    }

    /**
     * The class name serves as the tag that identifies this screen as a client.
     */
    static String getClientTag() {
        return Radio146.class.getName();
    }

    /**
     * Records the first visible row and the pixel offset of its top edge; for example, index 12
     * with top -30 lets setSelectionFromTop(12, -30) restore the exact scroll. The player state
     * name and current track index are stored alongside when a playlist exists.
     */
    private void saveListPosition() {
    	final int index = getListView().getFirstVisiblePosition();
    	final View view = getListView().getChildAt(0);
    	final int top = view == null ? 0 : view.getTop();
    	final SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	if (settings != null) {
    		final SharedPreferences.Editor editor = settings.edit();
    		if (editor != null) {
    			editor.putInt(sPreferences_ListIndex, index);
    			editor.putInt(sPreferences_ListTop, top);
                if (playlist != null) {
                    editor.putString(sPreferences_PlayerState, playlist.getPlayerState().name());
                    editor.putInt(sPreferences_CurrentTrack, playlist.getCurrentIndex());
                }
    			editor.commit();
    		}
    	}
    }

    void setTrackTitle(final String text) {
        // The text is stored before the view lookup, so it is kept for onSaveInstanceState even
        // when the title view is missing.
        statusText = text;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    /**
     * Moves the cursor and then reads the row from the adapter, so adapter positions must match
     * playlist indices. The service receives this playlist with autoplay off and a play intent for
     * the index. titleView is cleared so updateNowPlaying rewrites the title, and if the service
     * is not bound yet, the play intent itself is used to bind it.
     */
    private void playTrack(final int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            
            Intent playIntent = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
            playIntent.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", trackIndex);
            startService(playIntent);

            titleView = null;
            if (!serviceBound) {
                bindRequested = true; 
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    
}
