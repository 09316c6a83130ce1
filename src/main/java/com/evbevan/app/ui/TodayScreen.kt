/*
 * Builds the Today tab from the core state: our own stories, other peers' stories grouped into
 * feeds, a publish flow and a full-screen viewer. Publishing runs as a chain. A choice dialog
 * opens one of two pickers. A loader on the core's scope then fills pendingPhotos or pendingVideo
 * while uploading is true. Pending media opens StoryMusicDialog, and publishing clears it and
 * starts the upload. The viewer is driven by one string, viewerPeer: empty means closed, rows set
 * it to a peer id, and swipes move it along the feed order. Sample playback keeps one MediaPlayer
 * in state and releases it before another starts.
 */
package com.evbevan.app.ui

import android.media.MediaPlayer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.AudiusTrack
import com.evbevan.app.model.Story
import com.evbevan.app.newestFeedFirst
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The reaction buttons under another peer's story, in this order.
 */
private val STORY_REACTIONS = listOf("❤️", "😂", "😮", "😢", "👏", "🔥")

/**
 * Today: our stories and the contacts' ones of the last 24 hours, newest feeds first; photos or a
 * video to publish, with a track if one is chosen; and the viewer of a feed.
 */
@Composable
fun TodayScreen(modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val st by EvbevanCore.stateFlow.collectAsState()
    val contacts = EvbevanCore.contacts.collectAsState()
    // Empty while there is no identity yet.
    val myId = st.identity?.peerId.orEmpty()
    // Wrapped in a State so MyStoriesItem reads the current avatar without being handed a new
    // value.
    val myAvatar = rememberUpdatedState(st.avatar.orEmpty())
    // Empty string means the viewer is closed; otherwise it holds the peer id of the feed on
    // screen.
    val viewerPeer = remember { mutableStateOf("") }
    val mine = remember(st.stories, myId) { st.stories.filter { it.peerId == myId }.sortedBy { it.createdAt } }
    // Groups other peers' stories by peer, each group oldest first, then orders the groups with
    // newestFeedFirst. Each entry is a (peerId, stories) pair.
    val feeds = remember(st.stories, myId) {
        st.stories.filter { it.peerId != myId }.groupBy { it.peerId }.mapValues { (_, s) -> s.sortedBy { it.createdAt } }
            .toList().sortedWith(newestFeedFirst)
    }
    val uploading = remember { mutableStateOf(false) }
    val pendingPhotos = remember { mutableStateOf<List<ByteArray>>(emptyList()) }
    val pendingVideo = remember { mutableStateOf<ByteArray?>(null) }
    var picking by remember { mutableStateOf(false) }
    // uploading is set before the launch, so the button turns off and the bar shows at once. The
    // loaders get the holder so they can reset it; they run on the core's scope, so leaving the
    // tab does not stop them.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        if (uris.isNotEmpty()) { uploading.value = true; EvbevanCore.scope.launch { loadPickedPhotos(uris, ctx, pendingPhotos, uploading) } }
    }
    // The single-item video picker yields null on cancel, and then nothing starts.
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) { uploading.value = true; EvbevanCore.scope.launch { loadPickedVideo(ctx, uri, pendingVideo, uploading) } }
    }

    Column(modifier) {
        // Disabled while a load or upload is running, so a second pick cannot begin during it.
        TextButton(onClick = { picking = true }, Modifier.padding(8.dp), enabled = !uploading.value) { Text(Loc.uploadTodayStories) }
        if (uploading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Counts feeds, not stories: a feed with three unseen stories counts once. Our own stories
        // are not counted.
        val unseen = feeds.count { (_, s) -> s.any { !it.viewed } }
        if (unseen > 0) Text(Loc.todayUnseenDesc(unseen), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.labelMedium)
        if (mine.isEmpty() && feeds.isEmpty()) {
            Text(Loc.todayEmpty, Modifier.fillMaxWidth().padding(32.dp), textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Our own row comes first, and only when we have stories.
            if (mine.isNotEmpty()) item { MyStoriesItem(mine, myId, myAvatar, viewerPeer) }
            // Keyed by peer id, so rows keep their state when newestFeedFirst reorders the feeds.
            items(feeds.size, key = { feeds[it].first }, itemContent = StoryGroupItem(feeds, contacts, viewerPeer))
        }
    }

    // The confirm button picks photos and the dismiss button picks video. Tapping outside only
    // closes the dialog.
    if (picking) AlertDialog(
        onDismissRequest = { picking = false },
        title = { Text(Loc.storyPickKind) },
        confirmButton = {
            TextButton(onClick = { picking = false; photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) { Text(Loc.storyPhoto) }
        },
        dismissButton = {
            TextButton(onClick = { picking = false; videoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)) }) { Text(Loc.storyVideo) }
        },
    )

    // Open while anything is pending. If both a video and photos were pending, publishing sends
    // only the video.
    if (pendingPhotos.value.isNotEmpty() || pendingVideo.value != null) {
        // onPublish copies the pending media and clears it before launching. That closes the
        // dialog at once, so a second tap cannot publish the same media twice.
        StoryMusicDialog(
            video = pendingVideo.value != null,
            onPublish = { track ->
                val photos = pendingPhotos.value
                val video = pendingVideo.value
                pendingPhotos.value = emptyList(); pendingVideo.value = null
                uploading.value = true
                // The core's scope, so leaving the tab doesn't stop the upload.
                EvbevanCore.scope.launch { if (video != null) publishVideoStory(video, track, uploading) else publishPhotoStories(photos, track, uploading) }
            },
            onDismiss = { pendingPhotos.value = emptyList(); pendingVideo.value = null },
        )
    }

    val peer = viewerPeer.value
    if (peer.isNotEmpty()) {
        // Swipes go from feed to feed in the list's order, ours first.
        val order = listOfNotNull(myId.takeIf { mine.isNotEmpty() }) + feeds.map { it.first }
        // Gives -1 if the peer is not in the list. Example: order [me, A, B] with A shown gives 1,
        // so next is B and prev is me. With B shown there is no next, and the viewer gets a null
        // next-feed callback.
        val at = order.indexOf(peer)
        // A feed with no stories left, from a deletion or because it is missing from the state,
        // yields an empty list.
        val stories = if (peer == myId) mine else feeds.firstOrNull { it.first == peer }?.second.orEmpty()
        // Resets during composition, so a feed that emptied while open closes the viewer instead
        // of drawing it.
        if (stories.isEmpty()) viewerPeer.value = ""
        else StoryViewer(
            stories, peer == myId,
            if (peer == myId) Loc.myStories else contacts.value.firstOrNull { it.peerId == peer }?.name ?: peer.take(8),
            onDismiss = { viewerPeer.value = "" },
            onNextFeed = order.getOrNull(at + 1)?.let { n -> { viewerPeer.value = n } },
            onPrevFeed = order.getOrNull(at - 1)?.let { p -> { viewerPeer.value = p } },
        )
    }
}

/** One row of Today: the avatar, ringed while a story is unseen, the name and what there is. */
@Composable
internal fun StoryRow(name: String, avatar: String?, subtitle: String, unviewed: Boolean, onClick: () -> Unit) {
    // The whole row is the click target.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The ring is always drawn and only turns transparent once everything is seen, so the
        // avatar does not shift when the state flips.
        Box(Modifier.border(2.dp, if (unviewed) MaterialTheme.colorScheme.primary else Color.Transparent, CircleShape).padding(3.dp)) {
            // An empty avatar string is passed on as null.
            AvatarCircle(avatar?.takeIf { it.isNotEmpty() }, name)
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(name, style = MaterialTheme.typography.titleSmall)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Steps one story back. At the first story the index stays put, and only the progress goes back to
 * zero.
 */
internal fun prev(index: MutableIntState, segProgress: MutableFloatState) {
    if (index.intValue > 0) index.intValue--
    segProgress.floatValue = 0f
}

/** The next story of the feed; past its last one the viewer closes. */
internal fun next(stories: List<Story>, onDismiss: () -> Unit, index: MutableIntState) {
    // With three stories, index 2 is the last index, so the viewer is dismissed instead of
    // stepping forward.
    if (index.intValue < stories.lastIndex) index.intValue++ else onDismiss()
}

/** A feed's stories on the whole screen, one at a time, with its track; ours show who saw them, the others take a reaction or a reply. */
@Composable
private fun StoryViewer(
    stories: List<Story>, mine: Boolean, name: String, onDismiss: () -> Unit,
    onNextFeed: (() -> Unit)?, onPrevFeed: (() -> Unit)?,
) {
    val ctx = LocalContext.current
    // Keyed on the feed's peer, so switching feeds starts again at the first story. The other
    // state below carries over from feed to feed.
    val index = remember(stories.first().peerId) { mutableIntStateOf(0) }
    val segProgress = remember { mutableFloatStateOf(0f) }
    val showSeenBy = remember { mutableStateOf(false) }
    val storyBytes = remember { mutableStateOf<ByteArray?>(null) }
    val music = remember { mutableStateOf<MediaPlayer?>(null) }
    val replyText = remember { mutableStateOf("") }
    val replyOpen = remember { mutableStateOf(false) }
    val scale = remember { mutableFloatStateOf(1f) }
    val dragX = remember { mutableFloatStateOf(0f) }
    // The swipe detector's pointerInput is keyed on Unit and never restarts, so it reads the feed
    // callbacks through these updated states.
    val nextFeed = rememberUpdatedState(onNextFeed)
    val prevFeed = rememberUpdatedState(onPrevFeed)
    // Guards against the list shrinking under the index, for example after a deletion: index 3
    // with two stories left shows story 1. The caller only opens the viewer with a non-empty list.
    val cur = index.intValue.coerceAtMost(stories.lastIndex)
    val story = stories[cur]
    StoryMusicDisposer(music)
    // For each story: progress goes to zero, the bytes are cleared so the spinner shows, the story
    // is marked viewed and its bytes are downloaded. Moving on cancels this effect, so a slow
    // download never lands on a later story.
    LaunchedEffect(story.id) {
        segProgress.floatValue = 0f
        storyBytes.value = null
        EvbevanCore.markStoryViewed(story)
        storyBytes.value = downloadStoryBytes(story)
    }
    // A separate effect, so the progress bar runs whether or not the download has finished.
    LaunchedEffect(story.id) { advanceSegmentProgress(segProgress, showSeenBy) }
    // The previous story's player is released first, so at most one track plays. The next story's
    // track, if it has one, is prefetched.
    LaunchedEffect(story.id) {
        music.value?.let { runCatching { it.release() } }
        music.value = null
        if (story.audiusId != null) playStoryMusic(story, music)
        stories.getOrNull(cur + 1)?.audiusId?.let { prefetchStoryMusic(it) }
    }
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            Box(
                Modifier.fillMaxSize()
                    .pointerInput(stories) { handleStoryTaps(index, segProgress, stories, onDismiss) }
                    .pointerInput(Unit) { detectSwipeGestures(scale, nextFeed, prevFeed, dragX) }
                    .graphicsLayer { translationX = dragX.floatValue },
                contentAlignment = Alignment.Center,
            ) {
                val bytes = storyBytes.value
                when {
                    bytes == null -> CircularProgressIndicator()
                    // Videos are not played inline. buildStoryVideoFile writes the bytes to a
                    // file, which is shared through the app's FileProvider authority as video/mp4.
                    // If it returns null, nothing opens.
                    story.kind == "video" -> TextButton(onClick = {
                        buildStoryVideoFile(story, bytes)?.let { viewWith(ctx, FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", it), "video/mp4") }
                    }) { Text("▶ " + Loc.storyVideo, color = Color.White) }
                    else -> remember(bytes) { MediaUtils.bytesToImageBitmap(bytes) }?.let { Image(it, story.caption, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) }
                }
            }
            Column(Modifier.fillMaxWidth().padding(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One bar per story. Earlier stories are full, the current one is live and
                    // later ones are empty. For four stories at index 2 this gives 1, 1, progress,
                    // 0.
                    stories.indices.forEach { i ->
                        LinearProgressIndicator(progress = { if (i < cur) 1f else if (i == cur) segProgress.floatValue else 0f }, Modifier.weight(1f))
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(name, Modifier.weight(1f), color = Color.White)
                    IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, Loc.close, tint = Color.White) }
                }
                story.audiusTitle?.let { Text("♪ $it · ${story.audiusArtist.orEmpty()}", color = Color.White) }
                story.caption?.let { Text(it, color = Color.White) }
            }
            Column(Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha = 0.5f)).padding(8.dp)) {
                if (mine) {
                    // Viewers are listed by contact name, or by the first 8 characters of their id
                    // when they are not a contact.
                    if (showSeenBy.value) story.viewedBy.forEach { Text(EvbevanCore.contact(it)?.name ?: it.take(8), color = Color.White) }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Row(Modifier.weight(1f).clickable { showSeenBy.value = !showSeenBy.value }) {
                            // Tapping the label toggles the viewer list; the reactions are shown
                            // joined by spaces.
                            StoryViewedByLabel(story, story.reactions.values.joinToString(" "))
                        }
                        TextButton(onClick = { EvbevanCore.deleteMyStory(story) }) { Text(Loc.deleteStory) }
                    }
                } else {
                    // Our own id, used to find the reaction we already gave.
                    val me = EvbevanCore.state.identity?.peerId
                    Row {
                        STORY_REACTIONS.forEach { e ->
                            TextButton(onClick = {
                                val thumb = if (story.kind == "video") null else storyBytes.value?.let(MediaUtils::imageThumb)
                                // The emoji already given takes the reaction back.
                                EvbevanCore.reactToStory(story, if (story.reactions[me] == e) null else e, thumb)
                            }) { Text(e) }
                        }
                    }
                    // The reply field replaces the button once opened. Closing it again is left to
                    // StoryReplyButtonContent, which receives the holder.
                    if (replyOpen.value) Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(replyText.value, { replyText.value = it }, Modifier.weight(1f), placeholder = { Text(Loc.storyReplyHint) })
                        StoryReplyButtonContent(story, storyBytes, replyText, replyOpen)
                    } else TextButton(onClick = { replyOpen.value = true }) { Text(Loc.storyReply) }
                }
            }
        }
    }
}

/** The track for a story: trending ones through the node, or a search, each with its sample; the publish buttons. */
@Composable
private fun StoryMusicDialog(video: Boolean, onPublish: (AudiusTrack?) -> Unit, onDismiss: () -> Unit) {
    // The track list shown, from trending or from the last search.
    val tracks = remember { mutableStateOf<List<AudiusTrack>>(emptyList()) }
    val selected = remember { mutableStateOf<AudiusTrack?>(null) }
    val playingId = remember { mutableStateOf<String?>(null) }
    // The track whose sample is being fetched. Clearing it makes a fetch in flight drop its
    // result.
    val loadingId = remember { mutableStateOf<String?>(null) }
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    val round = remember { mutableIntStateOf(0) }
    // Scope for sample fetches only; its children are cancelled on every round.
    val sampleScope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var searching by remember { mutableStateOf(true) }
    // Set up once; ReleasePlayerOnDispose gets the effect scope and the player holder.
    DisposableEffect(Unit) { ReleasePlayerOnDispose(this, player) }
    // A stop starts a new round: a sample still loading in the last one is dropped.
    LaunchedEffect(round.intValue) { sampleScope.coroutineContext.cancelChildren(); loadingId.value = null }
    // Restarts on each change to the query, which cancels the run before it. A non-blank query
    // waits 350 ms, so quick typing fetches only after a pause. A blank query loads trending at
    // once.
    LaunchedEffect(query) {
        searching = true
        if (query.isNotBlank()) delay(350)
        tracks.value = audiusTracks(if (query.isBlank()) "trending" else "search", query)
        searching = false
    }
    // The sample is always stopped before publishing, so it does not keep playing after the dialog
    // closes.
    fun done(track: AudiusTrack?) { stopSample(player, playingId); onPublish(track) }
    AlertDialog(
        onDismissRequest = { stopSample(player, playingId); onDismiss() },
        title = { Text(Loc.storyMusicTitle) },
        text = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(query, { query = it }, Modifier.weight(1f), singleLine = true, placeholder = { Text(Loc.storyMusicSearch) })
                    StopSampleButton(player, playingId, round)
                }
                // While a fetch is running the empty list shows the loading text, and after it
                // finishes the empty text.
                if (tracks.value.isEmpty()) Text(if (searching) Loc.storyMusicLoading else Loc.storyMusicEmpty)
                LazyColumn(Modifier.heightIn(max = 280.dp)) {
                    items(tracks.value.size, key = { tracks.value[it].id }) { i -> TrackItem(i, tracks, selected, sampleScope, playingId, player, loadingId) }
                }
                Text(Loc.storyMusicCredit, style = MaterialTheme.typography.labelSmall)
            }
        },
        confirmButton = { TextButton(onClick = { done(selected.value) }, enabled = selected.value != null) { Text(Loc.storyMusicPublish) } },
        dismissButton = { TextButton(onClick = { done(null) }) { KeepAudioLabel(video) } },
    )
}

/** Tracks through the first node that answers: "trending", or a "search" for [q]. */
private suspend fun audiusTracks(action: String, q: String): List<AudiusTrack> =
    EvbevanCore.hosts().firstNotNullOfOrNull { h -> runCatching { EvbevanCore.rc.audiusTracks(h, action, q) }.getOrNull() }?.tracks.orEmpty()

/** Plays a track's sample through the node, or stops it when it is the one playing; one sample at a time. */
internal fun toggleSample(
    scope: CoroutineScope, playingId: MutableState<String?>, player: MutableState<MediaPlayer?>,
    loadingId: MutableState<String?>, t: AudiusTrack,
) {
    // True when the tapped track is the one playing. The player is stopped in both cases, so no
    // two players overlap.
    val again = playingId.value == t.id
    stopSample(player, playingId)
    if (again) return
    // Marks which fetch is expected. Tapping track A and then B before A loads sets this to B, so
    // A's coroutine sees the mismatch and returns.
    loadingId.value = t.id
    scope.launch {
        val f = EvbevanCore.fetchStoryMusic(t.id)
        // Also true after a new round has cleared the mark.
        if (loadingId.value != t.id) return@launch
        loadingId.value = null
        // The file is prepared synchronously and started. A missing file or a player error gives
        // null, and nothing plays.
        val mp = f?.let { runCatching { MediaPlayer().apply { setDataSource(it.absolutePath); prepare(); start() } }.getOrNull() } ?: return@launch
        player.value = mp
        playingId.value = t.id
    }
}

/**
 * Errors from release are ignored, and both holders are cleared anyway.
 */
internal fun stopSample(player: MutableState<MediaPlayer?>, playingId: MutableState<String?>) {
    runCatching { player.value?.release() }
    player.value = null
    playingId.value = null
}
