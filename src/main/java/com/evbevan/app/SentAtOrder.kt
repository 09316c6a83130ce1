package com.evbevan.app

import com.evbevan.app.model.StoredMessage

/** Orders messages by the time each one was sent. */
private val sentAtOrder =
    Comparator<StoredMessage> { a, b -> compareValues(a.sentAt, b.sentAt) }
