package com.evbevan.app

import com.evbevan.app.model.StoredMessage

import kotlin.comparisons.compareValues

/**
 * Orders stored messages by sentAt descending, newest first.
 */
class NewestSentFirstComparator : Comparator<StoredMessage> {
    override fun compare(a: StoredMessage, b: StoredMessage): Int = compareValues(b.sentAt, a.sentAt)
}
