/*
 * Two-value enum naming the playback modes STREAM and DOWNLOAD_AND_PLAY.
 */
package com.mivorio.dev9483.app93579;

enum PlayerType {
    STREAM,
    DOWNLOAD_AND_PLAY
}
