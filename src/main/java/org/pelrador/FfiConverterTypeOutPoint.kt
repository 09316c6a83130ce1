/*
 * Serializes an OutPoint as its txid string followed by its vout as an unsigned int, and reads
 * them back in the same order. allocationSize adds the sizes of the two fields.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeOutPoint : FfiConverterRustBuffer<OutPoint> {
    override fun read(buf: ByteBuffer) =
        OutPoint(
            txid = FfiConverterString.read(buf),
            vout = FfiConverterUInt.read(buf),
        )

    override fun allocationSize(value: OutPoint) =
        (
            FfiConverterString.allocationSize(value.txid) +
                FfiConverterUInt.allocationSize(value.vout)
        )

    override fun write(
        value: OutPoint,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.txid, buf)
        FfiConverterUInt.write(value.vout, buf)
    }
}
