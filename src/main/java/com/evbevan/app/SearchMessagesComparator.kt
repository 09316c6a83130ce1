/*
 * Orders messages newest first, comparing b's sentAt against a's.
 */
package com.evbevan.app

import com.evbevan.app.model.StoredMessage

class SearchMessagesComparator : Comparator<StoredMessage> {
    override fun compare(a: StoredMessage, b: StoredMessage): Int = b.sentAt.compareTo(a.sentAt)
}
