/*
 * Plays one audio item at a time through a media session owned by the view model, with a slider, a
 * play/pause button, a file picker and buttons for recently opened files. The activity only
 * installs the composable screen. The screen builds a MediaController asynchronously and keeps it
 * in Compose state together with playing, seeking, position, duration, title and hash values that
 * a PlayerListener fills in. Effects keyed on those values start playback, poll the position and
 * move the slider, while the slider, buttons and picker write back through the controller or the
 * view model.
 */
package com.elnomex.auscultare

import android.os.Bundle
import androidx.activity.*
import androidx.activity.compose.*
import androidx.activity.result.contract.ActivityResultContracts.OpenDocument
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.lifecycle.ViewModelProvider
import androidx.media3.session.MediaController

class MainActivity : ComponentActivity() {
    /**
     * The factory builds an AndroidViewModel from the application, so the view model, and the
     * session it owns, outlive recreation of this activity.
     */
    private val mainViewModel by viewModels<MainViewModel> { ViewModelProvider.AndroidViewModelFactory(application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { PlayerScreen(mainViewModel) } }
    }
}

@Composable
fun PlayerScreen(mainViewModel: MainViewModel) {
    // The controller stays null until the async build completes, so every use of it below is
    // null-safe and does nothing before then.
    val mediaControllerState = remember { mutableStateOf<MediaController?>(null) }
    val isPlayingState = remember { mutableStateOf(false) }
    val isSeekingState = remember { mutableStateOf(false) }
    val totalDuration = remember { mutableLongStateOf(0) }
    val currentPosition = remember { mutableLongStateOf(0) }
    val sliderValue = remember { mutableFloatStateOf(0f) }
    val title = remember { mutableStateOf("") }
    val subTitle = remember { mutableStateOf("") }
    val hash = remember { mutableStateOf<String?>(null) }
    DisposableEffect(Unit) {
        // The controller connects to the view model's session token, so it drives that session's
        // player rather than a player of its own.
        val future = MediaController.Builder(mainViewModel.getApplication(), mainViewModel.session.token).buildAsync()
        // Runnable::run runs the listener on whichever thread completes the future, and then the
        // controller is published to state and the listener attached.
        future.addListener({
            mediaControllerState.value = future.get().apply {
                addListener(PlayerListener(isPlayingState, totalDuration, currentPosition, title, subTitle, this, hash))
            }
        }, Runnable::run)
        // The disposal result receives the same state holder that the future fills in, so it reads
        // whatever controller exists when the screen leaves composition.
        ReleaseMediaController(mediaControllerState)
    }
    LaunchedEffect(Unit) { playMediaItems(mainViewModel, mediaControllerState) }
    // Keyed on the playing flag, so this polling coroutine is cancelled and restarted each time
    // playback starts or stops.
    LaunchedEffect(isPlayingState.value) { pollPlaybackPosition(isPlayingState, mediaControllerState, currentPosition, mainViewModel) }
    LaunchedEffect(currentPosition.longValue, totalDuration.longValue) {
        updateSliderValue(totalDuration.longValue, currentPosition.longValue, isSeekingState, sliderValue)
    }
    val openFile = rememberLauncherForActivityResult(OpenDocument()) { it?.let(mainViewModel::openUri) }
    Column {
        Text(title.value)
        Text(subTitle.value)
        // While dragging, the seeking flag is set and only the slider value moves, so the player
        // is seeked once, on release. The value is a 0..1 fraction of the duration, e.g. 0.718 ×
        // 10152 ms seeks to about 7292 ms.
        Slider(sliderValue.floatValue, {
            isSeekingState.value = true
            setSliderValue(sliderValue, it)
        }, onValueChangeFinished = {
            mediaControllerState.value?.seekTo((sliderValue.floatValue * totalDuration.longValue).toLong())
            isSeekingState.value = false
        })
        Button({ mediaControllerState.value?.run { if (isPlayingState.value) pause() else play() } }) {
            Text(if (isPlayingState.value) "Pause" else "Play")
        }
        Button({ openFile.launch(arrayOf("audio/*")) }) { Text("Open file") }
        for (file in mainViewModel.recentFiles) Button(OpenRecentFileAction(mainViewModel::playRecentFile, file)) {
            // The marker shows on the entry whose hash equals the current media hash, because the
            // hash is used as the media ID.
            Text((if (file.hash == hash.value) "▶ " else "") + file.displayName)
        }
    }
}

/**
 * Thin getters and setters over the state holders created in PlayerScreen.
 */
fun mediaController(state: State<MediaController?>) = state.value
fun isPlaying(state: State<Boolean>) = state.value
fun setIsPlaying(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun isSeeking(state: State<Boolean>) = state.value
fun setCurrentPosition(state: MutableLongState, value: Long) { state.longValue = value }
fun getTotalDuration(state: LongState) = state.longValue
fun setTotalDuration(state: MutableLongState, value: Long) { state.longValue = value }
fun setCurrentMediaTitle(state: MutableState<String>, value: String) { state.value = value }
fun setCurrentMediaSubTitle(state: MutableState<String>, value: String) { state.value = value }
fun setCurrentMediaHash(state: MutableState<String?>, value: String?) { state.value = value }
fun setSliderValue(state: MutableFloatState, value: Float) { state.floatValue = value }
