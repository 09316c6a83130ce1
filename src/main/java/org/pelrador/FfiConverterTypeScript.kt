/*
 * Passes a Script across as a native pointer rather than as copied contents. lower takes the
 * pointer through callWithPointer, lift wraps a pointer in a new Script, and inside a buffer the
 * pointer travels as an 8-byte long, so its size is always 8.
 */
package org.pelrador

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeScript: FfiConverter<Script, Pointer> {
    override fun lower(value: Script): Pointer = value.callWithPointer { it }

    override fun lift(value: Pointer): Script {
        return Script(value)
    }

    override fun read(buf: ByteBuffer): Script {
        // Pointers are stored as 8-byte values.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: Script) = 8

    override fun write(value: Script, buf: ByteBuffer) {
        // Pointers are stored as 8-byte values.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
