package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap

import com.evbevan.app.model.StoredMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Loads an attachment into the image viewer in the given scope. */
class ViewerLoadAction(
    private val scope: CoroutineScope,
    private val m: StoredMessage,
    private val viewer: MutableState<ImageBitmap?>,
) : () -> Unit {

    override fun invoke() {
        // The load runs in the caller's scope, so cancelling that scope also cancels the download.
        scope.launch { loadViewerImage(m, viewer) }
    }
}
