/*
 * Moves a PartiallySignedTransaction across the native boundary as a pointer: lower extracts it
 * through callWithPointer, lift wraps one in a new object, and read and write carry its address as
 * 8 bytes.
 */
package org.pelrador

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypePartiallySignedTransaction : FfiConverter<PartiallySignedTransaction, Pointer> {
    override fun lower(value: PartiallySignedTransaction) = value.callWithPointer { it }

    override fun lift(value: Pointer) = PartiallySignedTransaction(value)

    override fun read(buf: ByteBuffer) = lift(Pointer(buf.getLong()))

    override fun write(
        value: PartiallySignedTransaction,
        buf: ByteBuffer,
    ) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }

    override fun allocationSize(value: PartiallySignedTransaction) = 8
}
