package com.evbevan.app

import com.evbevan.app.model.StoredMessage

/** Ordena mensagens pela hora em que cada uma foi enviada. */
private val sentAtOrder =
    Comparator<StoredMessage> { a, b -> compareValues(a.sentAt, b.sentAt) }
