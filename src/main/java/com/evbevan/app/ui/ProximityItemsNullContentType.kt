package com.evbevan.app.ui

/** Valor por omissão de `contentType` em `items`: devolve `null` para cada entrada. */
internal val ProximityItemsNullContentType: (Any?) -> Any? = { null }
