package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.evbevan.app.Loc
import com.evbevan.app.model.Story

/** "👁 viewer count · seen-by label", followed by the reactions if there are any. */
@Composable
@Suppress("unused")
internal fun RowScope.StoryViewedByLabel(story: Story, reactions: String) {
    // Reactions are appended after three spaces only when non-empty, so no trailing gap appears
    // otherwise.
    Text(
        "👁 ${story.viewedBy.size} · ${Loc.storySeenBy}" + if (reactions.isNotEmpty()) "   $reactions" else "",
        color = Color.White,
    )
}
