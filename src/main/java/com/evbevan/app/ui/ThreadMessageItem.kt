package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import com.evbevan.app.model.WebMsg

/**
 * One message of the thread. The image tap callback is memoized with `remember`
 * so that the bubble always receives the same instance; on tap, the image goes
 * to `viewing`.
 */
@Composable
internal fun LazyItemScope.ThreadMessageItem(
    items: List<WebMsg>,
    index: Int,
    voice: VoicePlayback,
    viewing: MutableState<ImageBitmap?>,
    ) {
        val msg = items[index]
        // With no keys, the lambda from the first composition is kept across recompositions.
        // MsgBubble gets a stable callback bound to the first viewing state.
        val onImage = remember {
            { bmp: ImageBitmap -> viewing.value = bmp }
        }
        MsgBubble(
            m = msg,
            voice = voice,
            onImageTap = onImage,
        )
    }
