/*
 * Stores a Network as a 4-byte int of its ordinal plus one. read subtracts one and rethrows any
 * out-of-range stored value as a RuntimeException.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeNetwork : FfiConverterRustBuffer<Network> {
    override fun read(buf: ByteBuffer) =
        try {
            Network.values()[buf.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }

    override fun allocationSize(value: Network) = 4

    override fun write(
        value: Network,
        buf: ByteBuffer,
    ) {
        buf.putInt(value.ordinal + 1)
    }
}
