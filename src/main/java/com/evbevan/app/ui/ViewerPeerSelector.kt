/*
 * Makes a click handler that sets the viewer's peer to the given id.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

internal fun ViewerPeerSelector(pid: String, viewerPeer: MutableState<String>): () -> Unit {
    return { viewerPeer.value = pid }
}
