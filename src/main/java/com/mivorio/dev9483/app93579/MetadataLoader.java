package com.mivorio.dev9483.app93579;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Workhorse controlling an AsyncTask to load music info from an AssetFileDescriptor into a MetadataInfo struct.
 */
public final class MetadataLoader extends AsyncTask implements CancelableOperation {
    private MetadataCallback callback;

    public MetadataLoader(final MetadataCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on a worker thread; only the first descriptor in params is used.
     */
    @Override
    protected final Object doInBackground(final Object[] params) {
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        MetadataInfo metadataInfo = (MetadataInfo) result;
        if (!isCancelled() && callback != null) {
            callback.onMetadataLoaded(metadataInfo);
        }
    }

    /**
     * Extracts metadata from the first AssetFileDescriptor passed in. If that fails, empty info is returned.
     *
     * @param assetFds list of AssetFileDescriptor objects
     * @return a valid MetadataInfo object
     */
    private static MetadataInfo extractMetadata(final AssetFileDescriptor... assetFds) {
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // Expects at least one element; an empty array throws ArrayIndexOutOfBoundsException.
        if (assetFds[0] != null) {
            try {
                final AssetFileDescriptor afd = assetFds[0];
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // Artist falls back to the album artist when it has no value; any field may still
                // be null.
                return new MetadataInfoBuilder().setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist((mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null)
                                ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (java.lang.IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (java.lang.RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                // Released on every path, including after a successful return.
                try {
                    mmr.release();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached when the first descriptor is null or reading it failed.
        return MetadataInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }
}
