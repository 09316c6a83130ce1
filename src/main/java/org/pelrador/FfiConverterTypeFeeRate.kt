/*
 * Passes a FeeRate as a raw native pointer: lift wraps a Pointer in a FeeRate, lower takes it back
 * out through callWithPointer, and read and write store its address as an 8-byte long.
 */
package org.pelrador

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeFeeRate : FfiConverter<FeeRate, Pointer> {
    override fun lower(value: FeeRate) = value.callWithPointer { it }

    override fun lift(value: Pointer) = FeeRate(value)

    override fun read(buf: ByteBuffer) = lift(Pointer(buf.getLong()))

    override fun write(
        value: FeeRate,
        buf: ByteBuffer,
    ) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }

    override fun allocationSize(value: FeeRate) = 8
}
