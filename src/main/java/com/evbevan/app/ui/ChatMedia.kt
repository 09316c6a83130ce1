package com.evbevan.app.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.evbevan.app.EvbevanCore
import com.evbevan.app.Loc
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.media.VoiceRecorder
import com.evbevan.app.model.KlipyItem
import com.evbevan.app.model.StoredMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

// Targets of the chat's row actions, attach menu and recorder.

/** Colours the attach menu draws with beside the theme's. */
internal object Evbevan {
    val accentCyan = Color(0xFF00B8D4)
    val textSecondary = Color(0xFF8A9A96)
}

internal val DocLabel: @Composable () -> Unit = { Text(Loc.sendFile) }
internal val PhotosLabel: @Composable () -> Unit = { Text(Loc.sendGallery) }
internal val CameraLabel: @Composable () -> Unit = { Text(Loc.sendCamera) }
internal val VideoLabel: @Composable () -> Unit = { Text(Loc.videoBtn) }
internal val LocationLabel: @Composable () -> Unit = { Text(Loc.shareLocation) }
internal val ScheduleLabel: @Composable () -> Unit = { Text(Loc.scheduleMessage) }
internal val FlashLabel: @Composable () -> Unit = { Text("🕑 " + Loc.flashMedia) }

private fun granted(ctx: Context, permission: String) =
    ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED

internal fun sharedUri(ctx: Context, f: File): Uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", f)

/** Hands the camera app a file of ours to fill; [uri] remembers which. */
internal fun startCapture(context: Context, name: String, uri: MutableState<Uri?>, launcher: ManagedActivityResultLauncher<Uri, Boolean>) {
    val u = sharedUri(context, File(File(context.cacheDir, "shared").apply { mkdirs() }, name))
    uri.value = u
    launcher.launch(u)
}

/** Opens the camera on a file of ours, after asking for the permission when it is missing. */
internal fun onCameraClick(
    context: Context,
    cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    cameraUri: MutableState<Uri?>,
) {
    if (!granted(context, Manifest.permission.CAMERA)) return cameraPermLauncher.launch(Manifest.permission.CAMERA)
    startCapture(context, "camera-${System.currentTimeMillis()}.jpg", cameraUri, cameraLauncher)
}

internal fun onVideoClick(
    context: Context,
    videoPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    videoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    videoUri: MutableState<Uri?>,
) {
    if (!granted(context, Manifest.permission.CAMERA)) return videoPermLauncher.launch(Manifest.permission.CAMERA)
    startCapture(context, "video-${System.currentTimeMillis()}.mp4", videoUri, videoLauncher)
}

internal fun onSendLocationClick(
    ctx: Context,
    locPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    peerId: String,
) {
    if (granted(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) EvbevanCore.sendCurrentLocation(peerId, null)
    else locPermLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
}

/** Starts a voice note, after asking for the microphone when it is missing. */
internal fun onMicClick(
    context: Context,
    micPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    recorder: VoiceRecorder,
    peerId: String,
    isRecording: MutableState<Boolean>,
) {
    if (!granted(context, Manifest.permission.RECORD_AUDIO)) return micPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
    if (recorder.start()) isRecording.value = true else EvbevanCore.lastError.value = Loc.couldNotStartRec
}

/** Stops the recorder and sends what it took as an "audio" file, in reply when one was chosen. */
internal fun sendRecording(
    recorder: VoiceRecorder,
    scope: CoroutineScope,
    recSeconds: MutableIntState,
    isRecording: MutableState<Boolean>,
    replyTo: MutableState<StoredMessage?>,
    peerId: String,
) {
    isRecording.value = false
    recSeconds.intValue = 0
    val (f, ms) = recorder.stop() ?: run { EvbevanCore.lastError.value = Loc.couldNotSendVoice; return }
    val reply = replyTo.value?.id
    replyTo.value = null
    scope.launch(Dispatchers.IO) {
        val bytes = readFileBytes(f).also { f.delete() }
        if (bytes == null || bytes.isEmpty()) EvbevanCore.lastError.value = Loc.couldNotSendVoice
        else EvbevanCore.sendFile(peerId, "voice-${System.currentTimeMillis()}.m4a", "audio/mp4", bytes, "audio", null, ms, reply)
    }
}

/** Sends one picked, shared or edited file; the reply it answered is used up. */
internal suspend fun sendUriNow(replyTo: MutableState<StoredMessage?>, sendingFile: MutableState<Boolean>, context: Context, peerId: String, uri: Uri) {
    sendingFile.value = true
    try {
        EvbevanCore.sendUri(peerId, uri, replyTo.value?.id, resolver = context.contentResolver)
    } finally {
        sendingFile.value = false
        replyTo.value = null
    }
}

/** Runs [block] for message [m] while the row shows it downloading; one download at a time. */
private fun CoroutineScope.downloading(downloadingId: MutableState<String?>, m: StoredMessage, failed: String, block: suspend () -> Unit) {
    if (downloadingId.value != null) return
    downloadingId.value = m.id
    launch {
        try {
            block()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            EvbevanCore.lastError.value = failed
        } finally {
            downloadingId.value = null
        }
    }
}

/** Shows a picture in the viewer; a GIF goes through its playable copy. */
internal fun openImage(
    scope: CoroutineScope,
    downloadingId: MutableState<String?>,
    viewerGifFile: MutableState<File?>,
    viewerImage: MutableState<ImageBitmap?>,
    viewerMsg: MutableState<StoredMessage?>,
    m: StoredMessage,
) = scope.downloading(downloadingId, m, Loc.couldNotOpenImage) {
    if (m.fileMime == "image/gif") {
        val f = withContext(Dispatchers.IO) { imageGifFile(m) }
        viewerGifFile.value = f
        viewerImage.value = MediaUtils.bytesToImageBitmap(readFileBytes(f))
    } else loadViewerImage(m, viewerImage)
    if (viewerImage.value != null) viewerMsg.value = m
}

internal fun openVideo(
    scope: CoroutineScope,
    downloadingId: MutableState<String?>,
    context: Context,
    viewerVideo: MutableState<File?>,
    viewerMsg: MutableState<StoredMessage?>,
    m: StoredMessage,
) = scope.downloading(downloadingId, m, Loc.couldNotOpenVideo) {
    viewerVideo.value = decryptVideoToCache(m, context)
    viewerMsg.value = m
}

/** A flash opens once: an image in the viewer, a video in a cache file that goes when it closes. */
internal fun openFlash(
    scope: CoroutineScope,
    downloadingId: MutableState<String?>,
    context: Context,
    flashVideo: MutableState<File?>,
    flashImage: MutableState<ImageBitmap?>,
    m: StoredMessage,
) {
    if (m.flashViewed || EvbevanCore.state.messages.any { it.id == m.id && it.flashViewed }) {
        EvbevanCore.lastError.value = Loc.flashAlreadyViewed
        return
    }
    scope.downloading(downloadingId, m, Loc.couldNotOpen) {
        if (m.fileMime?.startsWith("video/") == true) flashVideo.value = openFlashFile(m, context)
        else flashImage.value = MediaUtils.bytesToImageBitmap(openFlashBytes(m)) ?: error("not an image")
        EvbevanCore.markFlashViewed(m)
    }
}

/** Hands a received file to the phone's apps that open its kind. */
internal fun openFile(scope: CoroutineScope, context: Context, downloadingId: MutableState<String?>, m: StoredMessage) =
    scope.downloading(downloadingId, m, Loc.couldNotOpen) {
        val bytes = openFileBytes(m) ?: error("no bytes")
        val f = withContext(Dispatchers.IO) { openFileTarget(context, m, bytes) } ?: error("bad name")
        viewWith(context, sharedUri(context, f), m.fileMime)
    }

internal fun viewWith(context: Context, uri: Uri, mime: String?) {
    val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mime ?: "*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(view, Loc.openWith).apply { if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
}

/** Keeps the plain bytes until the save dialog answers with where to write them. */
internal fun saveFile(
    scope: CoroutineScope,
    saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    downloadingId: MutableState<String?>,
    pendingSave: MutableState<ByteArray?>,
    m: StoredMessage,
) = scope.downloading(downloadingId, m, Loc.couldNotDownload) {
    pendingSave.value = downloadFileBytes(m)
    saveLauncher.launch(m.fileName ?: Loc.file)
}

/** Plays a voice note from the start, or resumes the paused one, and follows its position. */
internal fun playAudio(
    scope: CoroutineScope,
    player: MediaPlayer,
    playingId: MutableState<String?>,
    audioPaused: MutableState<Boolean>,
    downloadingId: MutableState<String?>,
    context: Context,
    peerId: String,
    audioSpeed: MutableFloatState,
    audioPosMs: MutableIntState,
    m: StoredMessage,
) {
    if (playingId.value == m.id) {
        if (audioPaused.value) { player.start(); audioPaused.value = false }
        return
    }
    scope.downloading(downloadingId, m, Loc.couldNotPlay) {
        val f = decryptAudioToCache(m, context)
        player.reset()
        player.setDataSource(f.path)
        player.prepare()
        runCatching { player.playbackParams = player.playbackParams.setSpeed(audioSpeed.floatValue) }
        player.setOnCompletionListener { playingId.value = null; audioPaused.value = false; audioPosMs.intValue = 0 }
        player.start()
        playingId.value = m.id
        audioPaused.value = false
        audioPosMs.intValue = 0
        if (m.peerId == peerId) EvbevanCore.notifyPlayed(m)
        scope.launch {
            while (playingId.value == m.id) {
                if (!audioPaused.value) runCatching { audioPosMs.intValue = player.currentPosition }
                delay(250)
            }
        }
    }
}

internal fun seekAudio(playingId: MutableState<String?>, player: MediaPlayer, audioPosMs: MutableIntState, value: Float) {
    if (playingId.value == null) return
    runCatching { player.seekTo(value.toInt()) }
    audioPosMs.intValue = value.toInt()
}

/** Pauses the voice note that plays, whichever it is. */
internal fun stopAudio(player: MediaPlayer, playingId: MutableState<String?>, audioPaused: MutableState<Boolean>) {
    if (playingId.value == null || audioPaused.value) return
    runCatching { player.pause() }
    audioPaused.value = true
}

/** 1x, 1.5x, 2x and back; the voice note that plays takes the new speed at once. */
internal fun cycleAudioSpeed(audioSpeed: MutableFloatState, playingId: MutableState<String?>, audioPaused: MutableState<Boolean>, player: MediaPlayer) {
    val next = when (audioSpeed.floatValue) { 1f -> 1.5f; 1.5f -> 2f; else -> 1f }
    audioSpeed.floatValue = next
    if (playingId.value != null && !audioPaused.value) runCatching { player.playbackParams = player.playbackParams.setSpeed(next) }
}

/** Shown instead of the composer while a voice note records. */
@Composable
internal fun RecordingBar(seconds: Int, onCancel: () -> Unit, onSend: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("● " + Loc.recordingNow + "  %d:%02d".format(seconds / 60, seconds % 60), Modifier.weight(1f),
            color = MaterialTheme.colorScheme.error)
        TextButton(onClick = onCancel) { Text(Loc.cancel) }
        TextButton(onClick = onSend) { Text(Loc.send) }
    }
}

/** The sticker picker's grid, as its pages load. */
internal sealed class KlipyGridState {
    object Loading : KlipyGridState()
    object Empty : KlipyGridState()
    object Error : KlipyGridState()
    data class Loaded(val items: List<KlipyItem>, val hasNext: Boolean) : KlipyGridState()
}
