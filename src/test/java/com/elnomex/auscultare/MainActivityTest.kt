/*
 * Drives the real activity under Robolectric. Before each test it registers an MP3 codec, clicks
 * "Open file", answers the picker with a bundled tone and waits until it is playing. The tests
 * then inspect the shared view model's player, the recent-files list and the Compose semantics
 * tree.
 */
package com.elnomex.auscultare

import android.content.Intent
import android.media.MediaFormat
import androidx.activity.viewModels
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    // viewModels on the activity returns the same instance the screen uses.
    private val mainViewModel get() = rule.activity.viewModels<MainViewModel>().value
    private val player get() = mainViewModel.session.player
    // The root's children are the title, the subtitle and the slider, so index 2 is the slider.
    private val slider get() = rule.onRoot().onChildAt(2)

    @Before
    fun openTone() {
        // Robolectric has no MP3 decoder, so one is listed as on a device; its shadow passes the frames on.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3").setCapabilities(MediaCodecInfoBuilder
            .CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 8000, 1)).build()).build())
        rule.onNodeWithText("Open file").performClick()
        val picker = Shadows.shadowOf(rule.activity)
        // -1 is RESULT_OK, and the result data is an intent carrying the test resource's URI.
        picker.receiveResult(picker.nextStartedActivityForResult.intent, -1, Intent.parseUri("${javaClass.getResource("/tone.mp3")}", 0))
        rule.waitUntil(5000) { player.isPlaying }
    }

    @Test
    fun start() {
        rule.onNodeWithText("Pause").assertExists()
    }

    @Test
    fun openAndPlay() {
        // The media ID is the SHA-256 hex of the tone's bytes.
        assertEquals("0d224d38bcebfca638796ec1d3d2b3fe907ff9a582ac2bbafb6c563044ecb1cc", player.currentMediaItem!!.mediaId)
    }

    @Test
    fun nowPlaying() {
        rule.onNodeWithText("Artist — Album").assertExists()
        player.seekTo(10152)
        // State 4 is STATE_ENDED; seeking to the 10152 ms duration ends playback and leaves the
        // slider at 1.
        rule.waitUntil(5000) { player.playbackState == 4 }
        slider.assertRangeInfoEquals(ProgressBarRangeInfo(1f, 0f..1f))
        player.stop()
        rule.onNodeWithText("Artist — Album").assertDoesNotExist()
        rule.onNodeWithText("tone.mp3").assertExists()
    }

    @Test
    fun progressAndResume() {
        player.seekTo(4000)
        // Waits for the saved entry to show at least 4000 ms and the full 10152 ms duration.
        rule.waitUntil(5000) { mainViewModel.recentFiles[0].run { position >= 4000 && duration == 10152L } }
    }

    @Test
    fun seek() {
        slider.performTouchInput { down(center); moveTo(percentOffset(0.75f, 0.5f)) }
        // The drag ends at 0.7183544 rather than 0.75, and on release the slider seeks to
        // 0.7183544 × 10152 ≈ 7293 ms.
        rule.mainClock.advanceTimeBy(1000)
        slider.assertRangeInfoEquals(ProgressBarRangeInfo(0.7183544f, 0f..1f))
        slider.performTouchInput { up() }
        assertEquals(7293f, player.currentPosition.toFloat(), 200f)
    }

    @Test
    fun playPause() {
        rule.onNodeWithText("Pause").performClick()
        rule.onNodeWithText("Play").performClick()
        assertTrue(player.playWhenReady)
    }

    @Test
    fun recentFiles() {
        rule.onNodeWithText("Pause").performClick()
        mainViewModel.updatePlaybackPosition(player.currentMediaItem!!.mediaId, 4000, 10152)
        rule.onNodeWithText("▶ tone.mp3").assertExists()
        // Clearing the store releases the old player and session, and the recreated activity gets
        // a new view model that reloads the entry saved at 4000 ms.
        rule.activity.viewModelStore.clear()
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("tone.mp3").performClick()
        assertEquals(4000f, player.currentPosition.toFloat(), 500f)
    }

    @Test
    fun release() {
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        // Exactly one controller must be connected after recreation, so the first screen's
        // controller must have gone when it was disposed.
        assertEquals(1, mainViewModel.session.connectedControllers.size)
    }
}
