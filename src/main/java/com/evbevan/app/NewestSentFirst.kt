package com.evbevan.app

import com.evbevan.app.model.StoredMessage

import kotlin.comparisons.compareValues

// Orders messages newest first.
val newestSentFirst = Comparator<StoredMessage> { first, second ->
    compareValues(second.sentAt, first.sentAt)
}
