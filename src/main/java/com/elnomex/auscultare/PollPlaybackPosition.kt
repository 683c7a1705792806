/*
 * While the playing flag is set, copies the controller's position into UI state once per second
 * and reports the position and duration of the current item to the view model.
 */
package com.elnomex.auscultare

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController
import kotlinx.coroutines.delay

suspend fun pollPlaybackPosition(
    isPlayingState: MutableState<Boolean>,
    mediaControllerState: MutableState<MediaController?>,
    currentPositionState: MutableLongState,
    mainViewModel: MainViewModel
) {
    // The flag is rechecked after each one-second delay, so the function returns once playback
    // stops.
    while (isPlaying(isPlayingState)) {
        val position = mediaController(mediaControllerState)?.currentPosition?.coerceAtLeast(0L) ?: 0L
        val duration = mediaController(mediaControllerState)?.duration?.coerceAtLeast(0L) ?: 0L
        setCurrentPosition(currentPositionState, position)
        // Progress is saved only for an item with a non-blank id, and an unknown position or
        // duration is reported as zero.
        mediaController(mediaControllerState)?.currentMediaItem?.mediaId?.takeIf(String::isNotBlank)?.let {
            mainViewModel.updatePlaybackPosition(it, position, duration)
        }
        delay(1000)
    }
}
