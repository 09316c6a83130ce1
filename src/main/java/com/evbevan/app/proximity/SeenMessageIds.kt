package com.evbevan.app.proximity

// Bounded insertion-ordered set of recently seen message ids; the oldest entries are evicted first.
internal class SeenMessageIds : LinkedHashMap<Long, Boolean>(64, 0.75f, false) {
    /**
     * At most 2048 ids are kept. An evicted id counts as unseen again.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, Boolean>?): Boolean =
        size > 2048
}
