package com.evbevan.app

import java.io.File

// Downloads the audio of an Audius track, going through the hosts until one gives
// non-empty bytes, and saves them in f. Returns f if it was written, or null.
internal suspend fun fetchStoryMusic(f: File, safe: String): File? {
    // A failed write is swallowed. The first host that returns bytes ends the loop, so a failed
    // write returns null without trying the other hosts.
    for (h in EvbevanCore.hosts()) {
        val b = try { EvbevanCore.rc.audiusStream(h, safe) } catch (e: Throwable) { null }
        if (b != null && b.isNotEmpty()) {
            try { f.writeBytes(b) } catch (e: Throwable) {}
            return if (f.exists() && f.length() > 0) f else null
        }
    }
    return null
}
