/*
 * Owns the player session and a recent-files list that is saved to a tab-separated file in app
 * storage and reloaded when the view model is created. Opening a URI hashes its content, and that
 * SHA-256 hex string identifies the file in the list and serves as its media ID. Playing an entry
 * moves it to the front, saves the list and emits the item with its saved position on a shared
 * flow for the screen to collect.
 */
package com.elnomex.auscultare

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import kotlinx.coroutines.flow.MutableSharedFlow
import java.security.MessageDigest

class MainViewModel(application: Application) : AndroidViewModel(application) {
    val session = MediaSession.Builder(application, ExoPlayer.Builder(application).build()).build()
    val recentFiles = mutableStateListOf<RecentFile>()
    private val store = application.filesDir.resolve("recent_files")
    /**
     * With no replay, items emitted while nothing collects are dropped; the one-slot buffer lets
     * tryEmit succeed while a collector is still busy.
     */
    val mediaItemToPlay = MutableSharedFlow<Pair<MediaItem, Long>>(extraBufferCapacity = 1)

    init {
        // Each line holds uri, name, hash, position and duration in the order that save writes
        // them.
        if (store.exists()) store.forEachLine {
            val (uri, name, hash, position, duration) = it.split("\t")
            recentFiles += RecentFile(uri, name, hash, position.toLong(), duration.toLong())
        }
    }

    fun openUri(uri: Uri) {
        val resolver = getApplication<Application>().contentResolver
        // The persistable read grant keeps the URI readable after the app restarts, so saved
        // entries can be reopened.
        resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val hash = resolver.openInputStream(uri)!!.use { MessageDigest.getInstance("SHA-256").digest(it.readBytes()) }
            .joinToString("") { "%02x".format(it) }
        // Falls back to the URI's last path segment, or an empty string, when the provider gives
        // no display name.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment.orEmpty()
        // Reusing an existing entry with the same hash keeps its saved position and duration.
        playRecentFile(recentFiles.find { it.hash == hash } ?: RecentFile(uri.toString(), name, hash))
    }

    fun playRecentFile(file: RecentFile) {
        recentFiles.removeAll { it.hash == file.hash }
        recentFiles.add(0, file)
        save()
        mediaItemToPlay.tryEmit(MediaItem.Builder().setUri(file.uri).setMediaId(file.hash).build() to file.position)
    }

    fun updatePlaybackPosition(mediaId: String, position: Long, duration: Long) {
        // Entries are matched on hash; an ID with no entry changes nothing, yet the file is still
        // rewritten.
        recentFiles.replaceAll { if (it.hash == mediaId) it.copy(position = position, duration = duration) else it }
        save()
    }

    private fun save() = store.writeText(recentFiles.joinToString("") {
        "${it.uri}\t${it.displayName}\t${it.hash}\t${it.position}\t${it.duration}\n"
    })

    override fun onCleared() {
        // The player is released before the session that wraps it.
        session.player.release()
        session.release()
    }
}

data class RecentFile(val uri: String, val displayName: String, val hash: String, val position: Long = 0, val duration: Long = 0)
