package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.call.CallUiState

// Microphone icon in the call mini bar: muted or live.
internal class CallMiniBarIcon(private val state: CallUiState) {
    /**
     * Each recomposition reads micMuted from the state passed in, so the icon shows the state it
     * was built with.
     */
    @Composable
    operator fun RowScope.invoke() {
        // The emoji is the only content, so a screen reader speaks whatever the platform names it.
        Text(if (state.micMuted) "🔇" else "🎤")
    }
}
