/*
 * Shows a conversation's name on a single line, cut with an ellipsis when too long.
 */
package com.evbevan.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.evbevan.app.model.WebConv

@Composable
internal fun ConvTitle(conv: WebConv?) {
    // A null conversation or a null name gives an empty title.
    val title = conv?.name ?: ""
    Text(
        title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
