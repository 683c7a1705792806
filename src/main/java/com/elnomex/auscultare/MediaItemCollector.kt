/*
 * Each item and start position emitted to this collector is loaded into the shared media
 * controller, prepared and played from that position.
 */
package com.elnomex.auscultare

import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaController
import kotlinx.coroutines.flow.FlowCollector

class MediaItemCollector(private val mediaControllerState: MutableState<MediaController?>) : FlowCollector<Pair<MediaItem, Long>> {
    override suspend fun emit(value: Pair<MediaItem, Long>) {
        val (item, position) = value
        // The controller is looked up again before each call, and the safe calls skip a step if
        // none is available at that moment.
        mediaController(mediaControllerState)?.setMediaItem(item, position)
        mediaController(mediaControllerState)?.prepare()
        mediaController(mediaControllerState)?.play()
    }
}
