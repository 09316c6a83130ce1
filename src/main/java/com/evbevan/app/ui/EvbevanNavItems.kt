package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CurrencyBitcoin
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.vector.ImageVector
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc

/**
 * The tab bar of Home. The indexes are the ones Home switches on; a tab whose screen is hidden in
 * the settings is left out, and an available update badges the identity tab.
 */
@Composable
fun RowScope.EvbevanNavItems(tab: Int, updateAvailable: Boolean, onSelect: (Int) -> Unit) {
    // Each setting is collected as state, so changing it in the settings adds or removes the tab
    // here at once.
    val hideToday by EvbevanCore.hideToday.collectAsState()
    val hideNews by EvbevanCore.hideNews.collectAsState()
    val hideCrypto by EvbevanCore.hideCrypto.collectAsState()
    val proximity by EvbevanCore.proximityEnabled.collectAsState()
    val wallet by EvbevanCore.hasWallet.collectAsState()
    // A local composable, so every tab shares the same tab and onSelect without passing them in
    // again.
    @Composable
    fun item(index: Int, label: String, icon: ImageVector, badge: Boolean = false) {
        NavigationBarItem(
            selected = tab == index,
            onClick = { onSelect(index) },
            icon = {
                if (badge) BadgedBox(badge = { Badge() }) { Icon(icon, contentDescription = null) }
                else Icon(icon, contentDescription = null)
            },
            label = { Text(label, maxLines = 1) },
        )
    }
    // Indexes stay fixed when tabs are hidden, so Home's switch keeps matching index to screen.
    // Network and identity are always shown. If tab holds the index of a hidden tab, no item is
    // shown as selected.
    item(0, Loc.tabNetwork, Icons.Default.Hub)
    if (!hideToday) item(1, Loc.tabToday, Icons.Default.Today)
    if (!hideNews) item(2, Loc.tabNews, Icons.Default.Newspaper)
    item(3, Loc.tabIdentity, Icons.Default.Person, badge = updateAvailable)
    if (!hideCrypto) item(4, Loc.tabCrypto, Icons.Default.CurrencyBitcoin)
    if (proximity) item(5, Loc.tabProximity, Icons.Default.Bluetooth)
    if (wallet) item(6, Loc.tabPromo, Icons.Default.CardGiftcard)
}
