/*
 * Splits a packet into numbered fragments that each fit one BLE write, and rebuilds them on the
 * receiving side. fragment tags every piece of one packet with a random 32-bit id, its index and
 * the fragment count. Reassembler keys partial packets by that id, stores each index once and
 * joins the parts in index order once all have arrived. Partial packets older than 15 seconds are
 * dropped on every valid offer.
 */
package com.evbevan.app.proximity

import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/**
 * BLE writes are limited by the MTU, so packets are fragmented over the characteristic.
 * Wire format: [FRAG_MAGIC u8][packetId i32][idx u8][cnt u8][data…] = 7 B header.
 */
internal object Fragmenter {
    private const val FRAG_MAGIC: Byte = 0xCF.toByte()
    private const val FRAG_HEADER = 7 // magic(1) + packetId(4) + idx(1) + total(1)
    private val rng = SecureRandom()

    fun fragment(packet: ByteArray, maxChunk: Int): List<ByteArray> {
        // Each fragment carries at least 1 data byte, even if maxChunk is no larger than the
        // header.
        val bodyMax = (maxChunk - FRAG_HEADER).coerceAtLeast(1)
        // This is ceiling division, and an empty packet still yields one header-only fragment.
        val total = ((packet.size + bodyMax - 1) / bodyMax).coerceAtLeast(1)
        // The count must fit the one-byte total field; a larger packet gives no fragments, so send
        // queues nothing.
        if (total > 255) return emptyList()
        val packetId = rng.nextInt()
        val out = ArrayList<ByteArray>(total)
        var off = 0
        for (i in 0 until total) {
            val n = minOf(bodyMax, packet.size - off)
            val f = ByteBuffer.allocate(FRAG_HEADER + n)
                .put(FRAG_MAGIC)
                .putInt(packetId)
                .put(i.toByte())
                .put(total.toByte())
                .put(packet, off, n)
                .array()
            out.add(f)
            off += n
        }
        return out
    }

    /** Reassembles a link's fragment stream back into the original packet bytes. */
    class Reassembler {
        private val pending = ConcurrentHashMap<Int, Pending>()

        /** Feed one chunk; returns the whole packet when all fragments arrived, else null. */
        fun offer(chunk: ByteArray): ByteArray? {
            if (chunk.size < FRAG_HEADER || chunk[0] != FRAG_MAGIC) return null
            val bb = ByteBuffer.wrap(chunk)
            bb.get() // magic
            val packetId = bb.int
            // Masked so that the index and count read as 0 to 255.
            val idx = bb.get().toInt() and 0xff
            val total = bb.get().toInt() and 0xff
            if (total == 0 || idx >= total) return null
            purgeStale()
            // A single-fragment packet is returned directly without touching pending.
            if (total == 1) {
                val whole = ByteArray(chunk.size - FRAG_HEADER)
                System.arraycopy(chunk, FRAG_HEADER, whole, 0, whole.size)
                return whole
            }
            val p = pending.getOrPut(packetId) { Pending(total) }
            // A fragment whose count disagrees with the entry already stored under this id is
            // discarded.
            if (p.count != total) return null
            // Duplicate fragments are ignored, so received counts distinct indices only.
            if (p.parts[idx] == null) {
                val data = ByteArray(chunk.size - FRAG_HEADER)
                System.arraycopy(chunk, FRAG_HEADER, data, 0, data.size)
                p.parts[idx] = data
                p.received++
            }
            if (p.received == p.count) {
                pending.remove(packetId)
                val size = p.parts.sumOf { it?.size ?: 0 }
                val out = ByteBuffer.allocate(size)
                for (part in p.parts) part?.let { out.put(it) }
                return out.array()
            }
            return null
        }

        private fun purgeStale() {
            // Each entry is kept at most 15 seconds from its first fragment.
            val cutoff = System.currentTimeMillis() - 15_000
            val it = pending.entries.iterator()
            while (it.hasNext()) if (it.next().value.createdAt < cutoff) it.remove()
        }

        private class Pending(val count: Int) {
            val parts = arrayOfNulls<ByteArray>(count)
            var received = 0
            val createdAt = System.currentTimeMillis()
        }
    }
}
