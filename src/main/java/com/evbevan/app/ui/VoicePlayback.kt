package com.evbevan.app.ui

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.evbevan.app.companionFetchFile
import com.evbevan.app.model.WebMsg
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/// Voice-note playback as ONE reusable unit: a single manager that OWNS the `MediaPlayer`,
/// tracks WHICH message is active / loading / failed, and releases the previous player before
/// starting the next. Callers use [toggle] with the message and observe
/// [playingId]/[loadingId]/[errorId] to render the control; [release] frees the player.
class VoicePlayback(private val ctx: Context, private val scope: CoroutineScope) {
    private var player: MediaPlayer? = null
    private var loadedId: String? = null
    /// The fetch + prepare under way, cancelled by [release] so an older load never takes over.
    private var loading: Job? = null
    /// The message currently SPEAKING (null when paused / stopped / nothing loaded).
    var playingId by mutableStateOf<String?>(null)
        private set
    /// The message whose file is being fetched + prepared (drives the spinner).
    var loadingId by mutableStateOf<String?>(null)
        private set
    /// The message whose last load failed (so its row can show "couldn't play").
    var errorId by mutableStateOf<String?>(null)
        private set

    /// Play → pause → resume for [m]. A new id releases any previous player first
    /// (one voice note at a time), then fetches the file, prepares a player and starts it.
    fun toggle(m: WebMsg) {
        // Same message with a live player only flips pause and resume; the file is not fetched
        // again.
        val cur = player
        if (cur != null && loadedId == m.id) {
            // Player calls in a bad state can throw, so failures are swallowed and the state stays
            // as it was.
            runCatching {
                if (cur.isPlaying) { cur.pause(); playingId = null } else { cur.start(); playingId = m.id }
            }
            return
        }
        // Releasing first keeps at most one player alive, so two notes never sound together.
        release() // stop the previous voice note & drop its player before starting this one
        loadingId = m.id
        errorId = null
        loading = scope.launch {
            val data = companionFetchFile(m)
            if (!isActive) return@launch
            // Cleared before the null check so the spinner stops on failure as well as on success.
            loadingId = null
            if (data == null) { errorId = m.id; return@launch }
            // Not cancellable, so a player prepared by a load that was cancelled meanwhile is still
            // handed back here and released below.
            val created = withContext(Dispatchers.IO + NonCancellable) {
                runCatching {
                    // The id is cut to 40 characters to bound the file name; ids sharing that
                    // prefix reuse one cache file.
                    val f = File(ctx.cacheDir, "mirror-voice-${m.id.take(40)}.m4a").apply { writeBytes(data) }
                    val local = MediaPlayer()
                    try {
                        local.setDataSource(f.absolutePath)
                        local.prepare()
                        local
                    } catch (error: Throwable) {
                        runCatching { local.release() }
                        throw error
                    }
                }.getOrNull()
            }
            // A write or prepare failure becomes null here and marks this message as unplayable.
            if (created == null) { errorId = m.id; return@launch }
            if (!isActive) { runCatching { created.release() }; return@launch }
            // Completion only clears playingId; the player stays loaded, so the next toggle
            // restarts it without refetching.
            created.setOnCompletionListener { playingId = null }
            player = created
            loadedId = m.id
            runCatching { created.start(); playingId = m.id }
        }
    }

    /// Free the current player and clear the playing state.
    fun release() {
        // release can throw on a player in an odd state; the fields below are reset regardless.
        loading?.cancel()
        runCatching { player?.release() }
        player = null
        loadedId = null
        playingId = null
    }
}
