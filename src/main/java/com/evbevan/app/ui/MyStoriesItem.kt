/*
 * Shows the user's own stories as a single row, and a click on it opens the viewer on the user's
 * own id.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.evbevan.app.Loc
import com.evbevan.app.model.Story

@Composable
internal fun MyStoriesItem(
    mine: List<Story>,
    myId: String,
    myAvatar: State<String>,
    viewerPeer: MutableState<String>
) {
    // This is the highest viewer count among the user's stories, so stories seen by 2 and 5
    // viewers show 5. maxOf throws on an empty list, so `mine` must hold at least one story.
    val maxViews = mine.maxOf { it.viewedBy.size }
    StoryRow(
        name = Loc.myStories,
        avatar = myAvatar.value,
        subtitle = Loc.storiesCount(mine.size) + " · 👁 " + maxViews,
        unviewed = false,
        onClick = remember(myId) { { viewerPeer.value = myId } }
    )
}
