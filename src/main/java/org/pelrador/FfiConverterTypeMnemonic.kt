/*
 * Passes a Mnemonic as a raw native pointer: lift wraps a Pointer in a Mnemonic, lower takes it
 * back out through callWithPointer, and read and write store its address as an 8-byte long.
 */
package org.pelrador

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeMnemonic : FfiConverter<Mnemonic, Pointer> {
    override fun lower(value: Mnemonic) = value.callWithPointer { it }

    override fun lift(value: Pointer) = Mnemonic(value)

    override fun read(buf: ByteBuffer) = lift(Pointer(buf.getLong()))

    override fun write(
        value: Mnemonic,
        buf: ByteBuffer,
    ) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }

    override fun allocationSize(value: Mnemonic) = 8
}
