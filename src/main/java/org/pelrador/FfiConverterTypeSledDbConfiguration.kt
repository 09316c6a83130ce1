/*
 * Serializes SledDbConfiguration as two strings, path followed by treeName. read takes them in the
 * same order, so the constructor's first argument gets path. allocationSize is the sum of both
 * string sizes.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeSledDbConfiguration : FfiConverterRustBuffer<SledDbConfiguration> {
    override fun read(buf: ByteBuffer): SledDbConfiguration {
        return SledDbConfiguration(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: SledDbConfiguration) = (
            FfiConverterString.allocationSize(value.path)
                    + FfiConverterString.allocationSize(value.treeName)
            )

    override fun write(value: SledDbConfiguration, buf: ByteBuffer) {
        FfiConverterString.write(value.path, buf)
        FfiConverterString.write(value.treeName, buf)
    }
}
