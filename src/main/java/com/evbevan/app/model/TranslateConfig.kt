package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Translation preference. Off by default; [from]/[to] name the source and
 * target languages.
 */
@Serializable
data class TranslateConfig(
    val enabled: Boolean = false,
    val from: String = "",
    val to: String = "en"
)
