package com.evbevan.app.ui

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import com.evbevan.app.crypto.B64
import com.evbevan.app.model.StoredProximityDirectMessage
import com.evbevan.app.proximity.ProximityMessage

/** Bluetooth LE needs these at run time: the scan, connect and advertise permissions, or location before Android 12. */
private val proximityPermissions =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

private fun proximityGranted(ctx: Context) =
    proximityPermissions.all { ctx.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

/** Each Nearby screen keeps the mesh running while it shows. */
@Composable
private fun ProximityScreenEffect() {
    DisposableEffect(Unit) {
        EvbevanCore.proximityScreenOpened()
        ProximityDisposeResult
    }
}

/** The public room of phones nearby: who is linked, the neighbours heard, the room itself and its input. */
@Composable
fun ProximityScreen(m: Modifier, onOpenMeshChat: (EvbevanCore.ProximityNeighbor) -> Unit, onOpenAllChats: () -> Unit) {
    ProximityScreenEffect()
    val ctx = LocalContext.current
    val s by EvbevanCore.stateFlow.collectAsState()
    val running by EvbevanCore.proximityRunning.collectAsState()
    val links by EvbevanCore.proximityLinks.collectAsState()
    val neighbors = EvbevanCore.proximityNeighbors.collectAsState()
    var granted by remember { mutableStateOf(proximityGranted(ctx)) }
    var showInfo by remember { mutableStateOf(false) }
    var showNeighbors by remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    val askPermissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        granted = proximityGranted(ctx)
        if (granted) EvbevanCore.proximityScreenOpened()
    }
    val room = remember(s.proximityMessages) {
        s.proximityMessages.map { ProximityMessage(it.msgId, 0, it.ts, B64.dec(it.senderPubB64), B64.dec(it.senderXPubB64), it.senderName, it.text) }
    }
    val myPub = remember(s.identity) { s.identity?.edPub?.let(B64::dec) }
    val row = remember(room, myPub) { ProximityBubbleItemContent(room, myPub) }
    Column(m) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(Loc.proximityIntro, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            TextButton(onClick = { showInfo = true }) { Text(Loc.proximityInfoButton) }
            if (!granted) {
                Text(Loc.proximityPermissionNeeded, style = MaterialTheme.typography.bodyMedium)
                Button(onClick = { askPermissions.launch(proximityPermissions) }) { Text(Loc.proximityGrantPermission) }
            } else if (running) {
                Text(if (links > 0) Loc.proximityLinked(links) else Loc.proximitySearching, style = MaterialTheme.typography.labelMedium)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { showNeighbors = true }) { ProximityNeighborsLabel(neighbors) }
                OutlinedButton(onClick = onOpenAllChats) { Text(Loc.proximityChatsListButton) }
            }
            SettingSwitch(Loc.proximityBackgroundToggle, Loc.proximityBackgroundDesc, s.proximityBackground) {
                EvbevanCore.setProximityBackground(it)
            }
        }
        if (room.isEmpty()) Text(Loc.proximityEmpty, Modifier.padding(16.dp))
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            items(
                room.size,
                key = ProximityItemsKeyLookup({ (it as ProximityMessage).msgId }, room),
                contentType = ProximityItemsContentTypeLookup(ProximityItemsNullContentType, room),
            ) { i -> row(this, i) }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(input, { input = it }, Modifier.weight(1f), placeholder = { Text(Loc.proximityInputHint) })
            IconButton(onClick = { EvbevanCore.sendProximity(input); input = "" }, enabled = input.isNotBlank()) {
                Icon(Icons.AutoMirrored.Filled.Send, Loc.send)
            }
        }
    }
    if (showInfo) AlertDialog(
        onDismissRequest = { showInfo = false },
        title = { Text(Loc.proximityInfoTitle) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(Loc.proximityInfoRoom, style = MaterialTheme.typography.bodyMedium)
                Text(Loc.proximityInfoPrivate, style = MaterialTheme.typography.bodyMedium)
            }
        },
        confirmButton = { TextButton(onClick = { showInfo = false }) { Text(Loc.ok) } },
    )
    // A neighbour picked here opens a private chat with them.
    if (showNeighbors) AlertDialog(
        onDismissRequest = { showNeighbors = false },
        title = { Text(Loc.proximityNeighborsTitle) },
        text = {
            Column {
                if (neighbors.value.isEmpty()) Text(Loc.proximitySearching)
                neighbors.value.forEach { n ->
                    Row(Modifier.fillMaxWidth().clickable { showNeighbors = false; onOpenMeshChat(n) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        AvatarCircle(null, n.name, 32.dp)
                        Column(Modifier.padding(start = 12.dp)) {
                            Text(n.name, style = MaterialTheme.typography.bodyLarge)
                            Text(Loc.proximityMessagePrivately, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { showNeighbors = false }) { Text(Loc.close) } },
    )
}

/** One room message: ours on the right; others' with the sender's name. */
@Composable
internal fun ProximityBubble(msg: ProximityMessage, isMe: Boolean) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp), contentAlignment = if (isMe) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            Modifier.widthIn(max = 300.dp)
                .background(if (isMe) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
                .padding(horizontal = 10.dp, vertical = 6.dp),
        ) {
            if (!isMe) Text(msg.senderName.ifBlank { msg.senderShort }, style = MaterialTheme.typography.labelSmall, color = colorForPeer(msg.senderShort))
            Text(msg.text, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The private chats kept from the mesh, the latest first; those in range now are marked. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProximityChatsListScreen(onBack: () -> Unit, onOpenMeshChat: (EvbevanCore.ProximityNeighbor) -> Unit) {
    ProximityScreenEffect()
    val s by EvbevanCore.stateFlow.collectAsState()
    val neighbors by EvbevanCore.proximityNeighbors.collectAsState()
    val rows = remember(s.proximityPrivateChats, s.proximityPeerInfo, neighbors) {
        s.proximityPrivateChats.map { (key, chat) ->
            val info = s.proximityPeerInfo[key]
            ProximityChatRow(key, info?.name ?: key.take(8), info?.xPubB64.orEmpty(), chat.lastOrNull(), neighbors.any { it.key == key })
        }.sortedByDescending { it.last?.ts ?: 0L }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(Loc.proximityChatsListTitle) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, Loc.cancel) } },
            )
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (rows.isEmpty()) Text(Loc.proximityChatsListEmpty, Modifier.padding(16.dp))
            LazyColumn(Modifier.weight(1f)) {
                items(rows.size) { i ->
                    val r = rows[i]
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            onOpenMeshChat(EvbevanCore.ProximityNeighbor(r.peerKey, r.name, r.xPubB64, neighbors.find { it.key == r.peerKey }?.lastSeen ?: 0L))
                        }.padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AvatarCircle(null, r.name)
                        Column(Modifier.weight(1f).padding(start = 12.dp)) {
                            Text(r.name, style = MaterialTheme.typography.bodyLarge)
                            r.last?.let { Text(it.text, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                        }
                        if (r.nearby) Text(Loc.proximityNearbyNow, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }
}

/** A private chat over the mesh with one neighbour: sealed to them, delivered only while in range. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProximityPrivateChatScreen(n: EvbevanCore.ProximityNeighbor, onBack: () -> Unit) {
    ProximityScreenEffect()
    val s by EvbevanCore.stateFlow.collectAsState()
    val neighbors by EvbevanCore.proximityNeighbors.collectAsState()
    val chat: List<StoredProximityDirectMessage> = s.proximityPrivateChats[n.key].orEmpty()
    var input by remember { mutableStateOf("") }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(n.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(Loc.proximityPrivateChatSubtitle, style = MaterialTheme.typography.labelSmall)
                    }
                },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, Loc.cancel) } },
            )
        },
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(input, { input = it }, Modifier.weight(1f), placeholder = { Text(Loc.messageHint) })
                IconButton(onClick = { EvbevanCore.sendProximityPrivate(n, input); input = "" }, enabled = input.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Filled.Send, Loc.send)
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (neighbors.none { it.key == n.key }) {
                Text(Loc.proximityPrivateChatOutOfRange, Modifier.padding(16.dp), style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error)
            }
            if (chat.isEmpty()) Text(Loc.proximityPrivateChatEmpty, Modifier.padding(16.dp))
            LazyColumn(Modifier.weight(1f)) {
                items(chat.size) { i ->
                    val dm = chat[i]
                    Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp),
                        contentAlignment = if (dm.outgoing) Alignment.CenterEnd else Alignment.CenterStart) {
                        Text(dm.text, Modifier.widthIn(max = 300.dp)
                            .background(if (dm.outgoing) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(12.dp))
                            .padding(horizontal = 10.dp, vertical = 6.dp), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
