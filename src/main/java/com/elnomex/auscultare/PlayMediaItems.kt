/*
 * Suspends while collecting the view model's play requests, each of which MediaItemCollector loads
 * and plays.
 */
package com.elnomex.auscultare

import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController

suspend fun playMediaItems(
    mainViewModel: MainViewModel,
    mediaControllerState: MutableState<MediaController?>,
) {
    mainViewModel.mediaItemToPlay.collect(MediaItemCollector(mediaControllerState))
}
