package com.evbevan.app.net

import kotlin.Pair

// "Black box of hops": the user neither sees nor configures routes — the phone itself
// watches how long each send takes through each server and, if it spots one that turns
// slow in a sustained way, tries whether there is a better one and, if so, moves the client
// over silently. This whole decision is PURE (no network, no Android, no coroutines —
// only lists and numbers) so that it can be tested with synthetic cases.
object NodeSpeed {
    /** Sends above this in the window count as "slow". */
    const val SLOW_SEND_MS = 2000L

    /** How many recent samples (sends) it looks at. */
    const val WINDOW = 5

    /** How many of those samples, at least, must be slow to suspect something. */
    const val SLOW_SENDS_TO_SUSPECT = 3

    /** A candidate must take less than this factor of the favourite's time to move over. */
    const val IMPROVEMENT_FACTOR = 0.5

    /** ...and it ALSO has to beat it by at least this absolute floor in milliseconds: without
     * it, two servers within milliseconds of each other already reach the factor and the move
     * happens on noise, not because one is really better. Both conditions are required at once. */
    const val MIN_IMPROVEMENT_MS = 400L

    /**
     * Does the recent window (the last [WINDOW] samples) show a sustained slowdown?
     * Requires the window to be filled first (at least [WINDOW] samples): a single row
     * is not enough to decide anything. One isolated slow sample or two (under the threshold of
     * [SLOW_SENDS_TO_SUSPECT]) is NOT enough.
     */
    fun isSlowingDown(samples: List<Long>): Boolean {
        // Fewer than five samples always gives false, however slow they are.
        if (samples.size < WINDOW) return false
        val recent = samples.takeLast(WINDOW)
        // This is strictly above the limit, so a send of exactly 2000 ms is not slow. For example,
        // [100, 2500, 3000, 150, 2100] has three slow sends, so it returns true.
        return recent.count { it > SLOW_SEND_MS } >= SLOW_SENDS_TO_SUSPECT
    }

    /**
     * Is any candidate worth switching to? Returns the fastest ([Pair] id/ms) only if it takes
     * less than [IMPROVEMENT_FACTOR] times [favoriteMs] AND also wins by at least
     * [MIN_IMPROVEMENT_MS] ms of absolute difference — both conditions together (see the note on
     * the constants). If none meets both, or the list is empty, returns null:
     * there is never a move on noise.
     */
    fun betterThan(favoriteMs: Long, candidates: List<Pair<String, Long>>): Pair<String, Long>? {
        // When two candidates have equal times, the first one in the list wins.
        val best = candidates.minByOrNull { it.second } ?: return null
        // Favourite 600 ms, best 250: 250 < 300, but the gap of 350 is under 400, so null.
        // Favourite 3000, best 1200: 1200 < 1500 and the gap is 1800, so it moves.
        val isBetterEnough =
            best.second < favoriteMs * IMPROVEMENT_FACTOR && (favoriteMs - best.second) >= MIN_IMPROVEMENT_MS
        return if (isBetterEnough) best else null
    }
}
