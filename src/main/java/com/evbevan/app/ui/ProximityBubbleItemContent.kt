/*
 * Draws the proximity message at a given lazy list index as a chat bubble.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.evbevan.app.proximity.ProximityMessage

internal class ProximityBubbleItemContent(
    private val items: List<ProximityMessage>,
    private val myPub: ByteArray?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val msg = items[index]
        // contentEquals compares key bytes, not array identity, and a null myPub always yields
        // isMe false.
        ProximityBubble(msg, isMe = myPub?.contentEquals(msg.senderPub) == true)
    }
}
