/*
 * Routes taps on the story viewer: a tap in the left third calls prev with the index and progress
 * state, and any other tap calls next with the stories, dismiss callback and index.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputScope
import com.evbevan.app.model.Story

/** Left third = previous story, right two-thirds = next. */
internal suspend fun PointerInputScope.handleStoryTaps(
    index: MutableIntState,
    segProgress: MutableFloatState,
    stories: List<Story>,
    onDismiss: () -> Unit,
) {
    // The size is the pointer area's width in pixels, so on a view 900 wide, taps with x below 300
    // go back.
    detectTapGestures(onTap = { offset ->
        if (offset.x < size.width / 3f) prev(index, segProgress)
        else next(stories, onDismiss, index)
    })
}
