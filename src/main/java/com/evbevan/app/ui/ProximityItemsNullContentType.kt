package com.evbevan.app.ui

/** Default value of `contentType` in `items`: returns `null` for every entry. */
internal val ProximityItemsNullContentType: (Any?) -> Any? = { null }
