/*
 * Composes one lazy list row for a message found by search. It resolves a display name from the
 * group or contact lists and builds a click handler kept in the composer, then hands both to
 * SearchResultRow. The handler is rebuilt when the message instance or any of the four state and
 * callback inputs change.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evbevan.app.model.Contact
import com.evbevan.app.model.Group
import com.evbevan.app.model.StoredMessage

import kotlin.jvm.internal.Lambda

class SearchResultItem(
    private val items: List<StoredMessage>,
    private val groups: State<List<Group>>,
    private val onOpenGroup: (String) -> Unit,
    private val contacts: State<List<Contact>>,
    private val onOpenChat: (String) -> Unit
) : Lambda<Unit>(4), (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // When the caller's flags leave the scope's state open, the composer is asked whether the
        // scope changed and the answer is merged into dirty; the index is checked the same way
        // below.
        var dirty = if ((changed and 6) == 0) {
            (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (((dirty and 147) != 146) || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            val message = items[index]
            composer.startReplaceGroup(-220975122)
            // The fallback applies to both branches. A group message whose group is missing, or a
            // direct message with no matching contact, is shown as "?" and never falls through to
            // the other list.
            val groupId = message.groupId
            // Group messages are labelled with the group name, direct messages with the contact name
            val name = if (groupId != null) {
                groups.value.find { it.id == message.groupId }?.name
            } else {
                contacts.value.find { it.peerId == message.peerId }?.name
            } ?: "?"
            composer.startReplaceGroup(-1254047337)
            // Plain or is used instead of ||, so every changed call runs and each input's current
            // value is recorded, even when an earlier input already reports a change.
            val invalid = composer.changedInstance(message) or composer.changed(groups) or composer.changed(onOpenGroup) or composer.changed(contacts) or composer.changed(onOpenChat)
            var onClick = composer.rememberedValue()
            if (invalid || (onClick == Composer.Empty)) {
                onClick = SearchResultClick(message, onOpenGroup, onOpenChat, groups, contacts)
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            SearchResultRow(name, message, onClick as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
