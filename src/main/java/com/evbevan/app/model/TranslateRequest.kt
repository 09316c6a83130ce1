/*
 * Serializable request holding texts to translate into a required target language, with an
 * optional source language.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class TranslateRequest(
    val from: String? = null,
    val to: String,
    val texts: List<String>
)
