/*
 * Turns an ElectrumConfig into bytes and back by handing each of its six fields to the converter
 * for that field's type, one after another in a fixed order. Each converter advances the shared
 * buffer's position, so read, write and allocationSize must keep that same field order, and
 * allocationSize sums the per-field sizes to give the byte count write will need.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeElectrumConfig : FfiConverterRustBuffer<ElectrumConfig> {
    override fun read(buf: ByteBuffer) =
        ElectrumConfig(
            url = FfiConverterString.read(buf),
            socks5 = FfiConverterOptionalString.read(buf),
            retry = FfiConverterUByte.read(buf),
            timeout = FfiConverterOptionalUByte.read(buf),
            stopGap = FfiConverterULong.read(buf),
            validateDomain = FfiConverterBoolean.read(buf),
        )

    override fun allocationSize(value: ElectrumConfig) =
        (
            FfiConverterString.allocationSize(value.url) +
                FfiConverterOptionalString.allocationSize(value.socks5) +
                FfiConverterUByte.allocationSize(value.retry) +
                FfiConverterOptionalUByte.allocationSize(value.timeout) +
                FfiConverterULong.allocationSize(value.stopGap) +
                FfiConverterBoolean.allocationSize(value.validateDomain)
        )

    override fun write(
        value: ElectrumConfig,
        buf: ByteBuffer,
    ) {
        // Write order must mirror read exactly; swapping two lines would shift every later field,
        // so read would fill fields from the wrong bytes.
        FfiConverterString.write(value.url, buf)
        FfiConverterOptionalString.write(value.socks5, buf)
        FfiConverterUByte.write(value.retry, buf)
        FfiConverterOptionalUByte.write(value.timeout, buf)
        FfiConverterULong.write(value.stopGap, buf)
        FfiConverterBoolean.write(value.validateDomain, buf)
    }
}
