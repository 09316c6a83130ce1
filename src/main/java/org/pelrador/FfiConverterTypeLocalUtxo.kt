/*
 * Serializes a LocalUtxo by chaining the converters of its four parts in order: outpoint, txout,
 * keychain and isSpent. The nested converters advance the same buffer, so read, write and
 * allocationSize must keep this field order.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeLocalUtxo : FfiConverterRustBuffer<LocalUtxo> {
    override fun read(buf: ByteBuffer) =
        LocalUtxo(
            outpoint = FfiConverterTypeOutPoint.read(buf),
            txout = FfiConverterTypeTxOut.read(buf),
            keychain = FfiConverterTypeKeychainKind.read(buf),
            isSpent = FfiConverterBoolean.read(buf),
        )

    /**
     * The keychain always adds 4 bytes; the other parts add whatever their own converters report.
     */
    override fun allocationSize(value: LocalUtxo) =
        (
            FfiConverterTypeOutPoint.allocationSize(value.outpoint) +
                FfiConverterTypeTxOut.allocationSize(value.txout) +
                FfiConverterTypeKeychainKind.allocationSize(value.keychain) +
                FfiConverterBoolean.allocationSize(value.isSpent)
        )

    override fun write(
        value: LocalUtxo,
        buf: ByteBuffer,
    ) {
        FfiConverterTypeOutPoint.write(value.outpoint, buf)
        FfiConverterTypeTxOut.write(value.txout, buf)
        FfiConverterTypeKeychainKind.write(value.keychain, buf)
        FfiConverterBoolean.write(value.isSpent, buf)
    }
}
