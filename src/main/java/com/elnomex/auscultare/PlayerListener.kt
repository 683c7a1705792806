/*
 * Copies player callbacks into Compose state holders so the UI can show the play status, progress,
 * title, subtitle and the current item's id. Playback-state changes finalize or clear that state,
 * while metadata changes refill it from the metadata and the controller.
 */
package com.elnomex.auscultare

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController

class PlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val totalDuration: MutableLongState,
    private val currentPosition: MutableLongState,
    private val currentMediaTitle: MutableState<String>,
    private val currentMediaSubTitle: MutableState<String>,
    private val controller: MediaController,
    private val currentMediaHash: MutableState<String?>
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        setIsPlaying(isPlayingState, playing)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // On completion, the position is set to the total duration so progress reads as
            // finished rather than stopping short of the end.
            Player.STATE_ENDED -> {
                setIsPlaying(isPlayingState, false)
                setCurrentPosition(currentPosition, getTotalDuration(totalDuration))
            }

            // Idle means nothing is loaded, so every displayed field is cleared and the item id
            // becomes null.
            Player.STATE_IDLE -> {
                setIsPlaying(isPlayingState, false)
                setCurrentPosition(currentPosition, 0)
                setTotalDuration(totalDuration, 0)
                setCurrentMediaTitle(currentMediaTitle, "")
                setCurrentMediaSubTitle(currentMediaSubTitle, "")
                setCurrentMediaHash(currentMediaHash, null)
            }
        }
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        setCurrentMediaTitle(currentMediaTitle, mediaMetadata.title?.toString() ?: "")
        val artist = mediaMetadata.artist?.toString()?.takeIf { it.isNotBlank() }
        val album = mediaMetadata.albumTitle?.toString()?.takeIf { it.isNotBlank() }
        // Blank parts are dropped, so the subtitle is "Artist — Album", a single part, or empty,
        // never with a stray separator.
        setCurrentMediaSubTitle(currentMediaSubTitle, listOfNotNull(artist, album).joinToString(" — "))
        setCurrentMediaHash(currentMediaHash, controller.currentMediaItem?.mediaId)
        // The controller reports a negative duration when it is unknown, so it is clamped to zero.
        setTotalDuration(totalDuration, controller.duration.coerceAtLeast(0L))
    }
}
