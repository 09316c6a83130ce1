/*
 * Encodes a KeychainKind as a 4-byte int equal to its ordinal plus one, so the first constant is
 * written as 1.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeKeychainKind : FfiConverterRustBuffer<KeychainKind> {
    override fun read(buf: ByteBuffer) =
        try {
            // A stored 0 gives index -1, which throws and is rethrown below.
            KeychainKind.values()[buf.getInt() - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw RuntimeException("invalid enum value, something is very wrong!!", e)
        }

    override fun allocationSize(value: KeychainKind) = 4

    override fun write(
        value: KeychainKind,
        buf: ByteBuffer,
    ) {
        buf.putInt(value.ordinal + 1)
    }
}
