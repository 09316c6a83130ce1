package com.evbevan.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import java.text.DateFormat
import java.util.Date

// The three points of the rename wall's card: the identity stays, one install at a time, and the backups.

@Composable
private fun WallBadge(icon: ImageVector, text: String, modifier: Modifier) {
    Row(modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(end = 10.dp))
        Text(text, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun EvbevanCore.IdentityRiskBadge(modifier: Modifier) = WallBadge(Icons.Default.Person, Loc.renameCalmTitle, modifier)

@Composable
fun EvbevanCore.SplitBrainBadge(modifier: Modifier) = WallBadge(Icons.Default.PhoneAndroid, Loc.migrateWallLede, modifier)

@Composable
fun EvbevanCore.LocalBackupBadge(modifier: Modifier) {
    val last by autoBackupLastAt.collectAsState()
    WallBadge(Icons.Default.Backup, if (last == 0L) Loc.autoBackupNever
        else Loc.autoBackupLast(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(last))), modifier)
}
