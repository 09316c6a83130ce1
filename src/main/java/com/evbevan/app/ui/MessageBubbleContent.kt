/*
 * Captures every input of one message bubble plus four Compose flag ints at construction, then
 * renders it through messageBubbleContent when invoked with a Composer and a changed-flags value.
 * Every value is fixed for the lifetime of the instance, so a new message, playback progress or
 * translation needs a new instance.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.Composer
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.model.TranslateConfig

// Composable content of a message bubble; the trailing ints are the caller's Compose change/default flags.
class MessageBubbleContent(
    val message: StoredMessage,
    val repliedMessage: StoredMessage,
    val senderName: String,
    val isOwn: Boolean,
    val isSelected: Boolean,
    val onReply: Function0<*>,
    val onCopy: Function0<*>,
    val onForward: Function0<*>,
    val onDelete: Function0<*>,
    val onEdit: Function0<*>,
    val onPin: Function0<*>,
    val onSelect: Function0<*>,
    val translatedText: String,
    val onTranslate: Function0<*>,
    val onShowOriginal: Function0<*>,
    val isPlaying: Boolean,
    val isTranslating: Boolean,
    val onPlayPause: Function0<*>,
    val onOpenMedia: Function0<*>,
    val durationMs: Int,
    val playbackProgress: Float,
    val onLongPress: Function0<*>,
    val onSeek: Function1<*, *>,
    val highlightColor: Int?,
    val translateConfig: TranslateConfig,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val defaults: Int) : Function2<Any?, Any?, Any?> {
    /**
     * composer must be a Composer and changedFlags an Int; anything else, including null, makes a
     * cast throw.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        // The stored changed, changed1, changed2 and defaults go before the per-call composer and
        // flags, matching messageBubbleContent's parameter order.
        return messageBubbleContent(message, repliedMessage, senderName, isOwn, isSelected, onReply, onCopy, onForward, onDelete, onEdit, onPin, onSelect, translatedText, onTranslate, onShowOriginal, isPlaying, isTranslating, onPlayPause, onOpenMedia, durationMs, playbackProgress, onLongPress, onSeek, highlightColor, translateConfig, changed, changed1, changed2, defaults, composer as Composer, changedFlags as Int)
    }
}
