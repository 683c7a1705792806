/*
 * Cleanup for a DisposableEffect that releases the stored media controller when the effect is
 * disposed, and does nothing if none is stored.
 */
package com.elnomex.auscultare

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.session.MediaController

class ReleaseMediaController(
    private val mediaControllerState: MutableState<MediaController?>
) : DisposableEffectResult {
    override fun dispose() {
        mediaController(mediaControllerState)?.release()
    }
}
