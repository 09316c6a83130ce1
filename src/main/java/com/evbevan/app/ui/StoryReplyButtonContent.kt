/*
 * This is the send button for a story reply. It posts the typed text, plus an image thumbnail of
 * the story, then closes the reply box, clears the text and puts a sent notice in the core's
 * lastError state.
 */
package com.evbevan.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.Story

@Composable
internal fun StoryReplyButtonContent(
    story: Story,
    storyBytes: MutableState<ByteArray?>,
    replyText: MutableState<String>,
    replyOpen: MutableState<Boolean>
) {
    // Video stories get no preview, and photos get one only once their bytes are loaded. The
    // button stays disabled while the reply text is blank.
    TextButton(
        onClick = {
            val prevJpg = if (story.kind == "video") null else storyBytes.value?.let { bs -> MediaUtils.imageThumb(bs) }
            EvbevanCore.replyToStory(story, replyText.value, prevJpg)
            replyOpen.value = false
            replyText.value = ""
            EvbevanCore.lastError.value = Loc.storyReplySent
        },
        enabled = replyText.value.isNotBlank()
    ) {
        Text("Enviar")
    }
}
