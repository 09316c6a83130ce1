/*
 * Renders one node's latency label as a composable object called with a RowScope; reading the
 * shared testing set through its state picks spinner or text, so changing that set switches the
 * view.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shows a progress spinner while a node is being tested, otherwise the latency text. */
internal class RendezvousLatencyLabel(
    private val host: String,
    private val checked: Boolean,
    private val ms: Long?,
    private val testing: MutableState<Set<String>>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        with(scope) {
            // Membership in testing outranks checked and ms, so a node being tested again shows
            // the spinner despite an old result.
            if (host in testing.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                // An unchecked node shows an ellipsis, a checked node with null ms shows a dash,
                // and ms 42 shows "42 ms".
                val text = when {
                    !checked -> "…"
                    ms == null -> "—"
                    else -> "${ms} ms"
                }
                Text(
                    text = text,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
