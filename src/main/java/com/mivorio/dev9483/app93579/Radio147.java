/*
 * Drives a list screen for a fixed playlist of audio tracks. From it the user can play, pause,
 * stop and step through tracks, toggle shuffle and repeat, share what is playing, send a track to
 * the ringtone service, manage cached downloads and view track metadata. Playback runs in a bound
 * AudioService and caching in a bound AudioCacheService. The activity mostly sends them commands
 * as startService intents and hears of changes through broadcast receivers registered in onStart
 * and removed in onStop. The playlist is either built at once from resource arrays or, when
 * expandable, loaded, expanded and saved in the background by Radio147_PlaylistManager, with a
 * refresh spinner shown meanwhile. Many fields and a few static helpers are package-private and
 * are reachable by the separate listener, callback, runnable and receiver objects that are handed
 * this instance.
 */
package com.mivorio.dev9483.app93579;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class Radio147 extends SherlockListActivity implements View.OnClickListener {

    // Dialog constants
    private static final int ABOUT_DIALOG = 0;
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     * GETTING_TRACK_INFO shows an indeterminate spinner and starts the metadata load.
     * TRACK_INFO_DIALOG lays out the values held in trackInfoTitle and its sibling fields.
     */
    static final int TRACK_INFO_DIALOG = 2;
    static final int GETTING_TRACK_INFO = 3;

    // Context menu group constants
    private static final int SET_RINGTONE_GROUP = 1;
    /**
     * Context menu group ids. The item id of each menu item is the list row position rather than a
     * command, so onContextItemSelected dispatches on the group and recovers the track from the
     * item id.
     */
    private static final int SET_NOTIFY_SOUND_GROUP = 2;
    private static final int SET_ALARM_SOUND_GROUP = 3;
    private static final int SHARE_GROUP = 4;
    private static final int TRACK_INFO_GROUP = 6;

    // Preferences filename
    static final String PREFS_NAME = "com.mivorio.dev9483.app93579.AudioActivity";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate and
     * onRestoreInstanceState. GETTING_TRACK_INFO_STATE carries the AudioItem whose info was being
     * fetched, so onCreate can tell that a request was pending when the activity was recreated.
     */
    private static final String SHOWING_TRACK_INFO_STATE = "ShowingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y_STATE = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE_STATE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_STATE = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_STATE = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_STATE = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_STATE = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_STATE = "TrackInfoDescription";
    private static final String GETTING_TRACK_INFO_STATE = "GettingTrackInfo";
    private static final String START_PROGRESS_TIMER_STATE = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_STATE = "NeedRefreshAction";
    private static final String ARE_PLAYLISTS_EXPANDABLE_STATE = "PlaylistIsExpandable";
    private static final String TITLE_STATE = "StatusText";
    
    /**
     * -1 means the navigation index has not been resolved yet. onCreate looks it up once, and it
     * then drives the action bar spinner and the fallback share text.
     */
    int activityIndex = -1;

    // Other state
    String statusText;

    // UI refs
    TextView timeCurrentView;
    /**
     * Root of the inflated track-info layout. onCreateDialog creates it, and onPrepareDialog and
     * onSaveInstanceState query it. It stays null until that dialog has been created once.
     */
    private View trackInfoView;
    /**
     * Cached title view. Setting it to null in playTrack and onStop does more than force a new
     * lookup: updateNowPlaying only fetches the now-playing text while this is null.
     */
    private TextView trackTitleView;

    SeekBar seekBar;

    // Player service
    Playlist playlist;
    /**
     * Replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so repeated taps replace the visible message instead of
     * queueing one toast per tap.
     */
    private Toast toast = null;

    // Service info/state
    boolean serviceConnected = false;
    /**
     * Set when a bind is requested and cleared in onStop. Together with serviceConnected, it keeps
     * onStart from binding a second time while a connection is still pending.
     */
    private boolean bindingInProgress = false;

    // Current track info dialog
    AudioItem trackInfoItem;
    /**
     * The metadata load started by onPrepareDialog for GETTING_TRACK_INFO. onDestroy cancels it,
     * and the static clearTrackInfoTask drops the reference without cancelling.
     */
    Cancelable loadTask;
    private PlaylistCacheSyncTask147 backgroundTask;

    /**
     * True while the track-info dialog is up. It is saved with the fields below so the dialog
     * contents and scroll position can be rebuilt after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Feature links
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    
    /**
     * While false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = false;
    /**
     * Held only while needRefreshAction is true, so showRefreshProgress can swap a progress layout
     * in as its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the options menu existed. onCreateOptionsMenu honours
     * it, and it is kept across recreation through the Bundle.
     */
    private boolean progressWhenReady;
    /**
     * True when the playlist comes from Radio147_PlaylistManager rather than straight from
     * resources. onStop then asks the manager to save it.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * ListView scroll state carried from onRestoreInstanceState to onResume, where it is applied
     * once and cleared.
     */
    private Parcelable listState;

    boolean blinkVisible = false;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configurationChanging;

    private Radio147PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread. onPrepareDialog uses it to post retry and error runnables rather than running
     * them inside dialog preparation.
     */
    private final Handler handler = new Handler();
    /**
     * The connection callbacks are separate objects given this activity. The fields audioService,
     * audioCacheService, serviceConnected and cacheServiceBound are package-private, and the
     * command paths and onStop test them.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection(this);
    private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection147(this);
    private Radio147AudioServiceReceiver audioServiceReceiver;
    AudioService audioService;
    AudioCacheService audioCacheService;
    RepeatingTimer blinkTimer = new RepeatingTimer(new BlinkRunnable147(this));
    private Radio147SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Posted one second after updateNowPlaying whenever the service reports it is playing.
     */
    Runnable positionUpdater = new ProgressRunnable147(this);
    /**
     * Added to every list position to turn it into a playlist index. The same offset is added to
     * context menu item ids, which carry the list position.
     */
    private int windowOffset;
    boolean cacheServiceBound;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView albumArtView;

    //
    // Private methods
    //

    private String buildNowPlayingText(AudioItem item) {
        // Builds the share line for a playlist item as the "listening to" prefix, the title, an
        // optional parenthesised list of artist, album and year, then the URI when shareable. It
        // returns an empty string for a null item, or when both the title and the URI are empty,
        // so callers test length to pick a fallback.
        String text = "", prefix, title, artist, album, year;
        int i = 0, count = 0;

        if (item != null) {
            prefix = getString(R.string.listening_to);
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                text = prefix + " " + title;

                artist = item.getArtist();
                album = item.getAlbum();
                year = item.getYear();
                // Bit 0x4 marks a non-empty artist, 0x2 an album and 0x1 a year, and count holds
                // how many are set. The loop emits them in that order with comma separators and
                // advances i once per field, so it ends after count fields. Example: artist "A",
                // no album, year "1999" gives flags 0x5 and count 2. The first branch writes "A"
                // (i=1), skips the album and appends ", 1999" (i=2), producing "(A, 1999)".
                int flags = 0x0;
                if (artist != null && artist.length() > 0) {
                    ++count;
                    flags |= 0x4;
                }
                if (album != null && album.length() > 0) {
                    ++count;
                    flags |= 0x2;
                }
                if (year != null && year.length() > 0) {
                    ++count;
                    flags |= 0x1;
                }
                if (count > 0) {
                    text += " (";
                    while (i < count) {
                        if ((flags & 0x4) != 0) {
                            text += artist;
                            ++i;
                            if (i < count) {
                                if ((flags & 0x2) != 0) {
                                    text += ", " + album;
                                    ++i;
                                }
                                if (i < count && (flags & 0x1) != 0) {
                                    text += ", " + year;
                                    ++i;
                                }
                            }
                        } else if ((flags & 0x2) != 0) {
                            text += album;
                            ++i;
                            if (i < count && (flags & 0x1) != 0) {
                                text += ", " + year;
                                ++i;
                            }
                        } else {
                            text += year;
                            ++i;
                        }
                    }
                    text += ")";
                }

                // The URI is only appended for items that report a shareable URI. A space
                // separates it from any text already built.
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // With no title, the text falls back to the prefix plus the URI. If the URI is
                // also empty, text stays "".
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = prefix + " " + item.getUri();
                }
            }
        }

        return text;
    }    
    
    private void setAsRingtone(int trackIdx, int ringtoneType) {

        // A ringtone can only be set with external storage mounted, and never from a live stream.
        // Both refusals toast a message naming the sound type from getRingtoneTypeName. Otherwise
        // the item, playlist folder and type go to SetRingtoneService, and its RINGTONE_SET or
        // ERROR broadcasts reach setRingtoneReceiver while it is registered between onStart and
        // onStop.
        String externalStorage = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorage)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range index leaves item null and falls to the "could not get selected
                // item" toast rather than throwing.
                if (playlist.isValidIndex(trackIdx)) {
                    item = playlist.getItem(trackIdx);
                }
                if (item != null) {
                    if (item.getSourceType().isLiveStream()) {
                        String name = getRingtoneTypeName(ringtoneType);
                        String msg = getString(R.string.unable_to_set_live_stream, name);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        Intent svc = new Intent(this, SetRingtoneService.class);
                        svc.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_ITEM", item);
                        svc.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        svc.putExtra("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(svc);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_attached_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String name = getRingtoneTypeName(ringtoneType);
            String msg = getString(R.string.unable_to_set_no_external_storage, name);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    void loadListAdapter(ListView listView) {

        // The adapter is created once. Later calls, such as after a reload or a failed expand,
        // only swap the playlist in, so the list view is not rebuilt. The scroll position saved by
        // savePlaybackState is reapplied afterwards.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio147));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // getPreferences is the activity-scoped file, not PREFS_NAME. With no saved values,
            // index 0 and offset 0 scroll to the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int idx = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(idx, top);
            }
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String msg) {
        // The activity's playlist and the playlist attached to the service can be different
        // objects, so both get the mode. The mode name is then persisted under PLAYLIST_MODE with
        // a synchronous commit.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist attachedPlaylist = null;
        if (audioService != null) {
            attachedPlaylist = audioService.getPlaylist();
        }

        if (attachedPlaylist != null) {
            attachedPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Options menu callers pass null, so those changes are silent. The on-screen shuffle
        // toggle passes a message.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void setRepeatMode(RepeatMode mode, String msg) {
        // Repeat mode is set on the service itself rather than on its attached playlist, then on
        // the local playlist, and persisted under REPEAT_MODE in PREFS_NAME.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void showToast(String msg) {
        // Empty or null messages are ignored. The toast is created lazily with empty text and only
        // its text changes afterwards.
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {

        // The playing flag only counts while the service holds this same playlist. Otherwise the
        // play button shows even if the service is playing something else.
        playing = playing && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isTrackCached(String uri) {
        // True only with the cache service bound, a non-empty URI, and a file present at the path
        // the cache service maps that URI to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    private void playTrack(int trackIdx) {
        // Moves the local cursor, attaches the playlist to the service with autoplay off, and
        // sends a play command carrying the index. Nothing is sent when the adapter has no item at
        // that index or the service is not yet known.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIdx);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(trackIdx);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoPlay(false);
            Intent svc = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
            svc.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", trackIdx);
            this.startService(svc);
            // Clearing the cached view makes the next updateNowPlaying fetch and show the new
            // track's title.
            trackTitleView = null;
            // The play intent is bound as well when the service is known but not flagged
            // connected. Otherwise the display is refreshed at once.
            if (!serviceConnected) {
                bindingInProgress = true;
                bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the playlist to the audio service, keeping the service's current track selected
    void attachPlaylistToService(Playlist playlist) {
        // Does nothing until both the service and the argument exist. With no playlist yet
        // attached to the service, the argument is attached directly.
        if (audioService != null && playlist != null) {
            Playlist attachedPlaylist = audioService.getPlaylist();
            if (attachedPlaylist != null) {
                // The shared playlist cache is cleared whenever the service already holds a
                // playlist, before any comparison.
                Playlist.clearCache();
                // Selection fixing only runs when the service's playlist is not equal to the
                // activity's own playlist field. A different logical playlist returns early and is
                // left in place.
                if (!attachedPlaylist.equals(this.playlist)) {
                    if (!attachedPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The attached playlist's index is trusted only if it still points at the item
                    // the service is actually on. Otherwise the current item is searched in the
                    // new playlist, first as an object and then by URI. Example: the service is on
                    // a track the attached copy lists at 4, but its item 4 differs. If the track
                    // sits at 7 in the new playlist, 7 is selected.
                    int trackIdx = attachedPlaylist.getCurrentIndex();
                    if (trackIdx == -1
                            || !AudioItem.isSameItem(attachedPlaylist.getItem(trackIdx),
                                    audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            trackIdx = playlist.indexOf(item);
                            if (trackIdx == -1) {
                                trackIdx = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            trackIdx = -1;
                        }
                    }
                    // An index of -1 fails this check, so the new playlist keeps whatever current
                    // index it already had.
                    if (playlist.isValidIndex(trackIdx)) {
                        playlist.setCurrentIndex(trackIdx);
                    }
                }
                // The player state is copied from the service so the list can mark the current
                // track's state.
                playlist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
        }
    }

    void setTimeText(String text) {
        // The view is looked up lazily and cached. onStop does not clear this one.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Package-level setter that drops the pending task reference without cancelling it.
     */
    static void clearTrackInfoTask(Radio147 radio) {
        radio.loadTask = null;
    }

    static void clearTrackInfoItem(Radio147 radio) {
        radio.trackInfoItem = null;
    }

    static void resetTrackInfoScroll(Radio147 radio) {
        radio.trackInfoScrollY = 0;
    }

    /**
     * The fully qualified class name, used as an identifier for this client.
     */
    static String getClientTag() {
        return Radio147.class.getName();
    }
    
    private String getRingtoneTypeName(int ringtoneType) {
        String name;

        // Only the three RingtoneManager types are accepted. Any other value throws
        // IllegalArgumentException, so callers must pass one of the constants the context menu
        // uses.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    void setTrackTitle(String text) {
        // The text is stored in statusText even when the view is missing, so onSaveInstanceState
        // can carry it across recreation.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    final void expandPlaylist() {
        // Requests a background expand from Radio147_PlaylistManager. The built playlist carries
        // only the folder, modes and owner. The track files, titles, descriptions and types go as
        // resource ids in the intent for the manager to read.
        Intent svc = new Intent("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.action.EXPAND", null, this,
                Radio147_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setFolder("Radio147/radio_playlist_93579_9483_147")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClassName(getClass().getName())
                .build();
        if (playlist != null) {
            svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", playlist);
            svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio147_track_files);
            svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio147_track_titles);
            svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio147_track_descriptions);
            svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio147_track_types);
            svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio147_playlist.json");
            // Asks the manager to write the expanded playlist to the same JSON file that onCreate
            // loads from and savePlaylist writes.
            svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svc);
            // The spinner stays until hideRefreshProgress runs. That happens in onStop and can
            // also be called from outside this class.
            showRefreshProgress();            
        } else {
            // With no playlist built, the list adapter is reloaded with the current playlist so
            // the screen is not left empty.
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            loadListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // Precedence is the local playlist, then the service, then SEQUENTIAL. The result seeds
        // the PlaylistExpander in onCreate and expandPlaylist, and decides the direction of the
        // shuffle toggle.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void savePlaybackState() {
        // Saves the first visible row and the pixel offset of its top edge, the two values
        // setSelectionFromTop needs. Example: row 12 first visible and scrolled up 30 px stores 12
        // and -30. With no children, the offset falls back to 0.
        ListView lv = getListView();
        int idx = lv.getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", top);
                // The player state name and current index are only written when a playlist exists.
                // The list position is written regardless.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlaylistPlaying() {
        // True when the service's attached playlist is the same playlist as this screen's. It does
        // not check whether audio is actually playing.
        return (audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private Intent buildShareIntent() {
        // Share text is taken from the service's now-playing text when it has a current track,
        // ignoring the "no track" placeholder, plus the URI if shareable. Otherwise it comes from
        // the local playlist's current item. When still empty, it falls back to "listening to"
        // plus the activity title.
        String playingText = "", title;

        if (audioService != null && audioService.hasCurrentTrack()) {
            title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    playingText = getString(R.string.listening_to) + " " + title;
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (playingText.length() > 0) {
                    playingText += " ";
                }
                playingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            playingText = buildNowPlayingText(item);
        }

        if (playingText.length() == 0) {
            String activityTitle = ActivityNavigation.getActivityTitle(this, activityIndex);
            playingText = getString(R.string.listening_to) + " " + activityTitle;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, playingText);
        return shareIntent;
    }

    private void showRefreshProgress() {
        // If the menu is not built yet, the request is remembered in progressWhenReady and
        // onCreateOptionsMenu calls this again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;       // try again when menu loaded
        }
    }

    final void hideRefreshProgress() {
        // Clears the pending flag too, so a menu built later does not show a stale spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    //
    // Methods
    //

    final void updateNowPlaying() {
        // Refreshes the title, elapsed time and play/pause buttons, but only while the service
        // holds this playlist. A service on another playlist leaves the screen untouched.
        if (audioService != null) {
            if (isPlaylistPlaying()) {
                if (audioService.hasCurrentTrack()) {

                    // The title is only fetched while trackTitleView is null, which is after
                    // playTrack, onStop or before the first lookup.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    // A position of -1 is shown as "0:00", as is having no current track.
                    if (pos != -1) {
                        setTimeText(TimeFormat.format(pos));
                    } else {
                        setTimeText("0:00");
                    }

                    // The position updater is scheduled through the time view. It is only posted
                    // while playing and when that view was found.
                    if (audioService.isPlaying() && timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    final void savePlaylist() {
        // Sends the current playlist to the manager for writing to the JSON file. onStop calls it
        // for expandable playlists.
        Intent svc = new Intent("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.action.SAVE", null, this,
                Radio147_PlaylistManager.class);
        svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio147_playlist.json");
        svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.PLAYLIST", playlist);
        startService(svc);
    }
    

    //
    // Method overrides
    //

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Ad handling runs before the default back behaviour finishes the activity.
        AdManager.onBackPressedAds(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Play always reattaches the playlist and sends its current index, or 0 without a
        // playlist. Pause and stop go straight to the service. Previous and next route to the
        // service only when it holds this playlist. Otherwise they just move the local cursor and
        // refresh the rows.
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent svc = new Intent(audioService.getPlayAction()).setPackage(getPackageName());
                    // The PLAYER_TYPE value matches the one sent when binding in onStart.
                    int trackIdx = (playlist != null ? playlist.getCurrentIndex() : 0);
                    svc.putExtra("com.mivorio.dev9483.app93579.extra.TRACK_INDEX", trackIdx);
                    svc.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
                    startService(svc);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                    startService(svc);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(svc);
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getPreviousAction()).setPackage(getPackageName());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent svc = new Intent(audioService.getNextAction()).setPackage(getPackageName());
                    startService(svc);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle is a two-way toggle keyed on getPlaylistMode, with a toast for each
                // state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the
                // current mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "Repeat is off.");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // An item id of -1 and any unknown group go to the superclass. Every other path reports
        // the item as handled.
        boolean result = true;
        int trackIdx = item.getItemId();
        if (trackIdx != -1) {
            int id = item.getGroupId();
            // The item id is the list position set in onCreateContextMenu, so the offset is added
            // back to reach the playlist index.
            trackIdx += windowOffset;
            switch (id) {
                case SET_RINGTONE_GROUP:
                    if (ringtoneEnabled) {
                        setAsRingtone(trackIdx, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case SET_NOTIFY_SOUND_GROUP:
                    if (notificationSoundEnabled) {
                        setAsRingtone(trackIdx, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case SET_ALARM_SOUND_GROUP:
                    if (alarmSoundEnabled) {
                        setAsRingtone(trackIdx, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares one chosen row rather than the playing track, with the same
                // activity-title fallback as buildShareIntent. Missing playlist or item gives a
                // toast and no chooser.
                case SHARE_GROUP:
                    if (shareEnabled) {
                        String text = "", activityTitle;
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(trackIdx);
                            if (playlistItem != null) {
                                text = buildNowPlayingText(playlistItem);
                                if (text.length() == 0) {
                                    activityTitle = ActivityNavigation.getActivityTitle(this, activityIndex);
                                    text = getString(R.string.listening_to) + " " + activityTitle;
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_attached_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // The item is stored before showDialog, because onPrepareDialog reads
                // trackInfoItem to start the load.
                case TRACK_INFO_GROUP: {
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(trackIdx);
                        if (playlistItem != null) {
                            trackInfoItem = playlistItem;
                            showDialog(GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 download only downloadable, non-live items. With the cache
                // service bound they call it directly; otherwise they send a DOWNLOAD intent. The
                // two differ in the final download flag and in the AUTOPLAY extra, true for 11 and
                // false for 12.
                case 11:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(trackIdx);
                        if (playlistItem != null && playlistItem.isDownloadable()
                                && !playlistItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(), false, true);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
                                svc.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", playlistItem.getUri());
                                svc.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", true);
                                this.startService(svc);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(trackIdx);
                        if (playlistItem != null && playlistItem.isDownloadable()
                                && !playlistItem.getSourceType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(), false, false);
                            } else {
                                Intent svc = new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DOWNLOAD");
                                svc.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", playlistItem.getUri());
                                svc.putExtra("com.mivorio.dev9483.app93579.extra.AUTOPLAY", false);
                                this.startService(svc);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service. There is no intent fallback here.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem playlistItem = playlist.getItem(trackIdx);
                            if (playlistItem != null) {
                                audioCacheService.cancelDownload(playlistItem.getUri());
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(trackIdx);
                    break;
                case 15:
                    playTrack(trackIdx);
                    break;
                // Pause and stop only act when the row is the current track of the playlist the
                // service holds. Autoplay is turned off first.
                case 16:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isCurrentTrack = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(trackIdx)) {
                                    isCurrentTrack = true;
                                }
                            }
                            if (isCurrentTrack) {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                Intent svc = new Intent(audioService.getPauseAction()).setPackage(getPackageName());
                                this.startService(svc);
                            }
                        }
                    }
                    break;
                case 17:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isCurrentTrack = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(trackIdx)) {
                                    isCurrentTrack = true;
                                }
                            }
                            if (isCurrentTrack) {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                Intent svc = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                                this.startService(svc);
                            }
                        }
                    }
                    break;
                // Resets saved progress to 0. For the service's current track it also resets the
                // service's progress. For other tracks it only needs the bound cache service. The
                // rows are refreshed only if something was reset, which the flag tracks.
                case 18: {
                    boolean clearDownload = true;
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isCurrentTrack = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                                isCurrentTrack = playlist.isCurrentIndex(trackIdx);
                            }
                            if (isCurrentTrack) {
                                audioService.updatePlaylist();
                                audioService.setAutoPlay(false);
                                audioService.resetProgress();
                                if (audioCacheService != null) {
                                    String trackUrl = playlist.getUriAt(trackIdx);
                                    audioCacheService.setProgress(trackUrl, 0);
                                }
                                clearDownload = false;
                            } else if (audioCacheService != null) {
                                String trackUrl = playlist.getUriAt(trackIdx);
                                audioCacheService.setProgress(trackUrl, 0);
                                clearDownload = false;
                            }
                            if (!clearDownload) {
                                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                // Removes the cached file through the bound service, or sends a DELETE intent when
                // it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(trackIdx);
                        if (playlistItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.removeFromCache(playlistItem.getUri());
                            } else {
                                Intent svc = new Intent("com.mivorio.dev9483.app93579.AudioCache.action.DELETE");
                                svc.putExtra("com.mivorio.dev9483.app93579.extra.FROM_URI", playlistItem.getUri());
                                this.startService(svc);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The list layout holds a stub that is filled with the radio control bar. If inflation
        // yields nothing, the stub is hidden.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID makes the inflated control bar keep its own root id instead of taking one
            // from the stub.
            stub.setInflatedId(View.NO_ID);
            View v = stub.inflate();
            if (v == null) {
                stub.setVisibility(View.GONE);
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

        // The buttons are wired before any playlist exists. Their handlers test for a null service
        // and playlist.
        if (activityIndex == -1) {
            activityIndex = ActivityNavigation.getActivityIndex(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActivityNavigation.configureHomeButton(bar, false);
            ActivityNavigation.setupNavigationSpinner(bar, activityIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            view.setBackgroundColor(0x7F333333);
        }

        // Restores track-info fields, the title, and the spinner and refresh flags. A saved
        // trackInfoItem means a metadata request was in flight, which changes the load age below.
        boolean trackInfoRequested = false;
        if (savedState != null) {
            this.showingTrackInfo = savedState.getBoolean(SHOWING_TRACK_INFO_STATE);
            trackInfoItem = savedState.getParcelable(GETTING_TRACK_INFO_STATE);
            if (trackInfoItem != null) {
                trackInfoRequested = true;
            }
            this.trackInfoTitle = savedState.getString(TRACK_INFO_TITLE_STATE);
            this.trackInfoAlbum = savedState.getString(TRACK_INFO_ALBUM_STATE);
            this.trackInfoArtist = savedState.getString(TRACK_INFO_ARTIST_STATE);
            this.trackInfoYear = savedState.getString(TRACK_INFO_YEAR_STATE);
            this.trackInfoShoutcast = savedState.getString(TRACK_INFO_SHOUTCAST_STATE);
            this.trackInfoDescription = savedState.getString(TRACK_INFO_DESCRIPTION_STATE);
            this.trackInfoScrollY = savedState.getInt(TRACK_INFO_SCROLL_Y_STATE, 0);

            this.statusText = savedState.getString(TITLE_STATE);
            if (this.statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedState.getBoolean(START_PROGRESS_TIMER_STATE);
            needRefreshAction = savedState.getBoolean(NEED_REFRESH_ACTION_STATE);
            playlistExpandable = savedState.getBoolean(ARE_PLAYLISTS_EXPANDABLE_STATE);
        }

        // When the manager is not already loading or expanding, a non-expandable playlist is built
        // synchronously from the resource arrays and shown. Otherwise a background load of the
        // JSON file is requested and the refresh action enabled.
        if (!Radio147_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio147_track_types,
                    R.array.Radio147_track_files);
            if (!playlistExpandable) {
                playlist = new PlaylistExpander(this)
                        .setFolder("Radio147/radio_playlist_93579_9483_147")
                        .setTrackResources(this, R.array.Radio147_track_files, R.array.Radio147_track_titles,
                                R.array.Radio147_track_descriptions, R.array.Radio147_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClassName(getClass().getName())
                        .build();
                loadListAdapter(listView);
            } else {
                needRefreshAction = true;                

                // maxAge is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It stays 0 when the
                // track-info dialog was showing or requested before recreation.
                long maxAge = 0;
                if (!showingTrackInfo && !trackInfoRequested) {
                    maxAge = 24 * 60 * 60 * 1000;
                }
                
                Intent svc = new Intent("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.action.LOAD", null,
                        this, Radio147_PlaylistManager.class);
                svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.FILENAME", "Radio147_playlist.json");
                svc.putExtra("com.mivorio.dev9483.app93579.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(svc);                
            }            
        } else {
            // If the manager is already busy, only a fresh start recomputes expandability; after
            // recreation the saved flags stand. An expand in progress brings the spinner back.
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio147_track_types,
                        R.array.Radio147_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio147_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.isAdReady(this);
        AppInitializer.initialize(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // Items are only added for a valid playlist index. Each one uses the list position as its
        // item id, which onContextItemSelected converts back.
        int trackIdx = info.position + windowOffset;
        if (playlist != null && playlist.isValidIndex(trackIdx)) {
            AudioItem playlistItem = playlist.getItem(trackIdx);
            if (playlistItem != null) {
                menu.setHeaderTitle(playlistItem.getTitle());
                // Track info is offered whenever the item exists. The other entries depend on the
                // feature switches.
                menu.add(TRACK_INFO_GROUP, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                menu.add(SET_RINGTONE_GROUP, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(SET_NOTIFY_SOUND_GROUP, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(SET_ALARM_SOUND_GROUP, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(SHARE_GROUP, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // The track-info dialog keeps its inflated view in trackInfoView so onPrepareDialog can
        // fill it on each show. Its OK and cancel listeners get this activity. The progress
        // dialog's cancel listener likewise receives the activity.
        switch (id) {
            case ABOUT_DIALOG:
                dialog = DialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new ResetFlagClickListener147(this))
                        .setOnCancelListener(new ResetFlagCancelListener147(this))
                        .create();
                break;
            }
            case GETTING_TRACK_INFO: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener147(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider, when enabled, gets a fresh share intent each time the menu is built.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the radio menu, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed. A spinner requested before the menu existed
        // is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The running metadata load is cancelled and the references released. The service
        // reference is dropped here; unbinding happens in onStop.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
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
    protected void onListItemClick(ListView listView, View view, int position, long id) {

        // Clicking a row plays it directly. Negative indices after the offset are ignored.
        int trackIdx = position + windowOffset;
        if (trackIdx >= 0) {
            playTrack(trackIdx);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        // Refresh saves the scroll position first, so the reloaded list can return to it.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent svc = new Intent(audioService.getStopAction()).setPackage(getPackageName());
                    startService(svc);
                }
                consumed = true;
                break;
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                consumed = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                consumed = true;
                break;
            // The shuffle items do not mark the event consumed, so they also reach
            // ActivityNavigation and the superclass.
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
            // Always answers with a "no current track" toast.
            case R.id.goto_current_track:
                consumed = true;
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                break;
        }

        // Consumed items stop here. Otherwise ActivityNavigation gets the item before the
        // superclass.
        return consumed || ActivityNavigation.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scroll position and player state are saved on every pause, so they survive the activity
        // being killed in the background.
        savePlaybackState();
        AdManager.clearPendingAd();
        AdManager.resetAdNetworks();
        configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs on every show, not only on creation. The track-info view is refilled from the saved
        // fields each time, so it also works after recreation.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView text;
                    View header, line;

                    text = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // The title always shows, falling back to a "no title" string.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            text.setText(trackInfoTitle);
                        } else {
                            text.setText(getString(R.string.no_title));
                        }
                    }

                    // Each optional field is handled the same way: heading, divider line and text
                    // are shown together when the value is non-empty and hidden together
                    // otherwise.
                    header = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }

                    header = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (header != null) {
                            header.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posting queues the runnable behind the pending layout, so the
                                // scroll position is applied once the description text is laid
                                // out.
                                scrollView.post(new ScrollToPositionRunnable147(this, scrollView));
                            }
                        }
                    } else {
                        if (header != null) {
                            header.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO) {
            // Each show of the progress dialog starts a new load. Live streams go through
            // ResourceLoadTask with a stream-stats callback, asset tracks through MetadataLoader
            // on an asset file descriptor, and other tracks through RemoteLoadTask. Every loader
            // is kept in loadTask for cancellation.
            if (trackInfoItem != null) {
                final AudioItem item = trackInfoItem;
                if (item.getSourceType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamStatsCallback147 callback = new StreamStatsCallback147(this, item);
                    ResourceLoadTask task = new ResourceLoadTask(callback);
                    loadTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    MetadataCallback147 callback = new MetadataCallback147(this, item);
                    if (item.isAsset()) {
                        MetadataLoader loader = new MetadataLoader(callback);
                        loadTask = loader;
                        try {
                            String trackUri = item.getUri();
                            // Asset paths are resolved inside the playlist folder, or the fixed
                            // folder when there is no playlist. Example: "track.mp3" in folder F
                            // opens "F/track.mp3". An empty folder leaves the URI unchanged.
                            String folder = playlist != null ? playlist.getFolder() : "Radio147/radio_playlist_93579_9483_147";
                            if (folder != null && !"".equals(folder)) {
                                trackUri = folder+"/"+trackUri;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(trackUri);
                            loader.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new LoadTrackRunnable147(this, item));
                            }
                        }
                    } else {
                        RemoteLoadTask task = new RemoteLoadTask(callback);
                        loadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to load, an error toast runnable is posted.
                if (handler != null) {
                    handler.post(new ToastErrorRunnable147(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {        
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
	    super.onRestoreInstanceState(savedState);    
	    // Held until onResume, which applies it to the list.
	    listState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumedAds(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The scroll Y of the track-info view is only saved while the dialog is showing. Otherwise
        // the key is absent and onCreate reads the default 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_STATE, trackInfoItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO_STATE, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y_STATE, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE_STATE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_STATE, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_STATE, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_STATE, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_STATE, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_STATE, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_TIMER_STATE, progressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_STATE, needRefreshAction);
        outState.putBoolean(ARE_PLAYLISTS_EXPANDABLE_STATE, playlistExpandable);
        outState.putString(TITLE_STATE, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();


        ActivityNavigation.selectNavigationItem(getSupportActionBar(), activityIndex);

        // Re-read on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Both services are bound only when the audio service is neither connected nor being
        // bound, so the cache binding follows the audio binding's state.
        if (!serviceConnected && !bindingInProgress) {
            bindingInProgress = true;
            Intent svc = new Intent("com.mivorio.dev9483.app93579.audio.action.START").setPackage(getPackageName());
            svc.putExtra("com.mivorio.dev9483.app93579.extra.PLAYER_TYPE", 3);
            bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class).setAction("com.mivorio.dev9483.app93579.AudioCache.action.START"), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when null, and onStop unregisters it and sets it back
        // to null. This keeps registration paired one-to-one across start/stop cycles. The audio
        // receiver listens for state, now-playing text, position, track and error broadcasts.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev9483.app93579.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev9483.app93579.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev9483.app93579.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev9483.app93579.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev9483.app93579.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio147AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev9483.app93579.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev9483.app93579.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio147SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Receives load, not-loaded, save, expand and error results from Radio147_PlaylistManager,
        // completing the requests sent by onCreate, expandPlaylist and savePlaylist.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev9483.app93579.Radio147.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio147PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Runs after the receivers are in place. It only has an effect if the service reference is
        // already set.
        updateNowPlaying();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Expandable playlists are saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio147_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();                
            }
        }
        
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbinding resets both binding flags, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindingInProgress = false;
        }

        if (cacheServiceBound) {
            unbindService(audioCacheServiceConnection);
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

        // Clearing cached views makes later lookups fetch them again, and makes updateNowPlaying
        // reload the title.
        trackTitleView = null;
        seekBar = null;
        
        // The spinner is dropped. Any request still pending is forgotten, because
        // progressWhenReady is cleared too.
        hideRefreshProgress();

        AdManager.initAdNetworks();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
