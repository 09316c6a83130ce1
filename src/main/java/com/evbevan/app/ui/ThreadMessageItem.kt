package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import com.evbevan.app.model.WebMsg

/**
 * Un mensaje del hilo. El callback de tocar una imagen se memoiza con `remember`
 * para que la burbuja reciba siempre la misma instancia; al tocar, la imagen pasa
 * a `viewing`.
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
