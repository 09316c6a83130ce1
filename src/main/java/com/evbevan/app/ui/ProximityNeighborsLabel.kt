/*
 * Lays out a person icon and a localized count of nearby neighbours in a row, as a button's label.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore

/**
 * Content of the button that shows how many nearby neighbours there are.
 */
@Composable
internal fun RowScope.ProximityNeighborsLabel(neighbors: State<List<EvbevanCore.ProximityNeighbor>>) {
    // The null content description marks the icon as decorative, so the text carries the meaning,
    // and 16 dp keeps it small beside the label.
    Icon(Icons.Default.Person, null, Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    // Reading neighbors.value here recomposes the label whenever the neighbour list changes,
    // though only its size is shown.
    Text(
        Loc.proximityViewNeighbors(neighbors.value.size),
        style = MaterialTheme.typography.labelSmall,
    )
}
