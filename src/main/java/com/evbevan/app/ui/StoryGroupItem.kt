/*
 * Builds the lazy-list content for peers' story groups. Each index picks a peer and its stories,
 * finds a name and avatar in the contacts, and shows a row whose click opens that peer in the
 * viewer.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.evbevan.app.Loc
import com.evbevan.app.model.Contact
import com.evbevan.app.model.Story

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal fun StoryGroupItem(
    items: List<Pair<String, List<Story>>>,
    contacts: State<List<Contact>>,
    viewerPeer: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit {
    return { index: Int ->
        val pair = items[index]
        val peerId = pair.first
        val stories = pair.second
        // Contacts are read through State, so a change to them recomposes the row. A peer with no
        // matching contact gets a null contact.
        val contact = contacts.value.firstOrNull { it.peerId == peerId }
        // The subtitle time is shown as hours and minutes in the device's default locale.
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Without a contact, the name falls back to the first 8 characters of the peer id, so
        // "a1b2c3d4e5" shows "a1b2c3d4".
        val name = contact?.name ?: peerId.take(8)
        val avatar = contact?.avatar
        // The newest story time goes into the subtitle, and maxOf throws if a group has no
        // stories.
        val latest = stories.maxOf { it.createdAt }
        // The row is marked unviewed if any story in the group is still unseen.
        val unviewed = stories.any { !it.viewed }
        StoryRow(
            name = name,
            avatar = avatar,
            subtitle = Loc.storiesCount(stories.size) + " · " + timeFormat.format(Date(latest)),
            unviewed = unviewed,
            onClick = remember(peerId) { ViewerPeerSelector(peerId, viewerPeer) }
        )
    }
}
