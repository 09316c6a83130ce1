package com.evbevan.app

import com.evbevan.app.model.StoredMessage

import kotlin.comparisons.compareValues

/**
 * Orders stored messages by sentAt ascending.
 */
class OldestSentFirstComparator : Comparator<StoredMessage> {
    override fun compare(a: StoredMessage, b: StoredMessage): Int = compareValues(a.sentAt, b.sentAt)
}
