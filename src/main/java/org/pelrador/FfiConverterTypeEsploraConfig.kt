/*
 * Converts an EsploraConfig to and from bytes as five fields in sequence (baseUrl, proxy,
 * concurrency, stopGap and timeout), each through its own type's converter. read, write and
 * allocationSize all follow that order, with the buffer's position advancing as each field is
 * consumed.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeEsploraConfig : FfiConverterRustBuffer<EsploraConfig> {
    override fun read(buf: ByteBuffer) =
        EsploraConfig(
            baseUrl = FfiConverterString.read(buf),
            proxy = FfiConverterOptionalString.read(buf),
            concurrency = FfiConverterOptionalUByte.read(buf),
            stopGap = FfiConverterULong.read(buf),
            timeout = FfiConverterOptionalULong.read(buf),
        )

    /**
     * The sum of the five field sizes, so a buffer of this size holds exactly what write puts into
     * it.
     */
    override fun allocationSize(value: EsploraConfig) =
        (
            FfiConverterString.allocationSize(value.baseUrl) +
                FfiConverterOptionalString.allocationSize(value.proxy) +
                FfiConverterOptionalUByte.allocationSize(value.concurrency) +
                FfiConverterULong.allocationSize(value.stopGap) +
                FfiConverterOptionalULong.allocationSize(value.timeout)
        )

    override fun write(
        value: EsploraConfig,
        buf: ByteBuffer,
    ) {
        FfiConverterString.write(value.baseUrl, buf)
        FfiConverterOptionalString.write(value.proxy, buf)
        FfiConverterOptionalUByte.write(value.concurrency, buf)
        FfiConverterULong.write(value.stopGap, buf)
        FfiConverterOptionalULong.write(value.timeout, buf)
    }
}
