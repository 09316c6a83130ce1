/*
 * Composable row label whose text is picked by chatLocked: chatLockOff when locked, otherwise
 * chatLockOn.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.evbevan.app.Loc

@Composable
fun RowScope.ChatLockLabel(chatLocked: Boolean) {
    Text(if (chatLocked) Loc.chatLockOff else Loc.chatLockOn)
}
