package com.evbevan.app

import com.evbevan.app.model.StoredMessage

import kotlin.comparisons.compareValues

// Orders messages oldest first.
val oldestSentFirst = Comparator<StoredMessage> { first, second ->
    compareValues(first.sentAt, second.sentAt)
}
