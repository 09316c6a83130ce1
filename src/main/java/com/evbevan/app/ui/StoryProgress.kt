package com.evbevan.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Drives the per-segment progress bar, pausing while the seen-by list is shown. */
internal suspend fun advanceSegmentProgress(
    segProgress: MutableFloatState,
    showSeenBy: MutableState<Boolean>,
) {
    while (segProgress.floatValue < 1f) {
        delay(200)
        if (!showSeenBy.value) {
            // The value is capped at 0.99, so this loop never ends by itself. It ends only if
            // something else sets the value to 1 or cancels the coroutine. At 0.01 every 200 ms,
            // the cap is reached after about 19.8 seconds.
            segProgress.floatValue = (segProgress.floatValue + 0.01f).coerceAtMost(0.99f)
        }
    }
}
