/*
 * Sets the slider to playback progress as a fraction, leaving it untouched while the user is
 * seeking so their drag is not overwritten.
 */
package com.elnomex.auscultare

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

fun updateSliderValue(
    totalDuration: Long,
    currentPosition: Long,
    isSeekingState: MutableState<Boolean>,
    sliderValueState: MutableFloatState
) {
    if (!isSeeking(isSeekingState)) {
        setSliderValue(
            sliderValueState, if (totalDuration > 0) {
                currentPosition.toFloat() / totalDuration
            } else {
                0f
            }
        )
    }
}
