/*
 * Draws one rendezvous node as a card: a status dot, a flag, the monospaced host, an optional
 * favorite label, and a row of buttons. The node list, the set of hosts under test and the latency
 * map are MutableState objects that the caller passes in. The buttons write to them directly, so
 * every composable reading them recomposes. The favorite flag, the dot colour, the checked flag
 * and the latency are decided by the caller and only displayed here.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.evbevan.app.Loc
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.RendezvousNodeContent(
    isFavorite: Boolean,
    ledColor: Color,
    host: String,
    geo: MutableState<Map<String, String>>,
    scope: CoroutineScope,
    nodes: MutableState<List<String>>,
    testing: MutableState<Set<String>>,
    status: MutableState<Map<String, Long?>>,
    checked: Boolean,
    ms: Long?,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier.size(9.dp).background(ledColor, CircleShape),
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Uses the country code stored in geo for this host when one exists, and otherwise
            // falls back to flagForNode(host).
            Text(
                text = geo.value[host]?.let { cc -> flagFromCountryCode(cc) } ?: flagForNode(host),
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(modifier = Modifier.width(8.dp))
            // weight(1f) lets the host name take whatever width the dot and flag leave over.
            Text(
                text = host,
                style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                modifier = Modifier.weight(1f),
            )
        }
        if (isFavorite) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "★ " + Loc.nodeFavoriteLabel,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Favorite nodes get no star button.
            if (!isFavorite) {
                // List minus removes only the first equal entry, so tapping the star on c in [a,
                // b, c] gives [c, a, b].
                TextButton(
                    onClick = {
                        // Moves this node to the front of the list
                        nodes.value = listOf(host) + (nodes.value - host)
                    },
                    content = { Text("★") },
                )
            }
            // Pushes the latency and delete buttons to the right edge.
            Spacer(modifier = Modifier.weight(1f))
            // The label's result is invoked with the button's content scope, and a tap starts a
            // test through the shared testing and status state.
            TextButton(
                onClick = { testRendezvousNode(scope, testing, status, host) },
                content = { RendezvousLatencyLabel(host, checked, ms, testing)(this) },
            )
            // Disabled when only one node remains, so this button can never empty the list.
            TextButton(
                onClick = {
                    nodes.value = nodes.value - host
                },
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.error,
                ),
                enabled = nodes.value.size > 1,
                content = { Text("✕") },
            )
        }
    }
}
