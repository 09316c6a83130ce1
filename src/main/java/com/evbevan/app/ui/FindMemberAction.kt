/*
 * Callback that finds a message's sender among the group members and publishes it through shared
 * compose state.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState
import com.evbevan.app.EvbevanCore

internal class FindMemberAction(
    private val group: com.evbevan.app.model.Group,
    private val msg: com.evbevan.app.model.StoredMessage,
    private val tappedMember: MutableState<com.evbevan.app.model.GroupMember?>
) : () -> Unit {
    override fun invoke() {
        val myPeerId = EvbevanCore.identity.value?.peerId
        // Match by sender id first, fall back to the sender's display name.
        val member = group.members.firstOrNull { it.peerId == msg.senderId }
            ?: group.members.find { it.name == msg.senderName }
        // State stays unchanged if nothing matches or the match is the local peer; with no
        // identity loaded, any match is published.
        if (member != null && member.peerId != myPeerId) tappedMember.value = member
    }
}
