/*
 * Serializable wrapper around WebMsg entries; a missing msgs field decodes to an empty list.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class WebMsgData(val msgs: List<WebMsg> = emptyList())
