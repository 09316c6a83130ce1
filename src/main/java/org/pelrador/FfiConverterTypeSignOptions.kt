/*
 * Serializes SignOptions as seven consecutive fields. Six are Booleans, and the second,
 * assumeHeight, is an optional UInt. read, write and allocationSize follow one fixed order, from
 * trustWitnessUtxo through allowGrinding, and read passes the values to the constructor
 * positionally.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeSignOptions : FfiConverterRustBuffer<SignOptions> {
    override fun read(buf: ByteBuffer): SignOptions {
        // Only the second argument uses the optional UInt converter. The six Booleans around it
        // cannot be told apart in the buffer, so any reordering here or in write would silently
        // swap flags.
        return SignOptions(
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalUInt.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: SignOptions) = (
            FfiConverterBoolean.allocationSize(value.trustWitnessUtxo)
                    + FfiConverterOptionalUInt.allocationSize(value.assumeHeight)
                    + FfiConverterBoolean.allocationSize(value.allowAllSighashes)
                    + FfiConverterBoolean.allocationSize(value.removePartialSigs)
                    + FfiConverterBoolean.allocationSize(value.tryFinalize)
                    + FfiConverterBoolean.allocationSize(value.signWithTapInternalKey)
                    + FfiConverterBoolean.allocationSize(value.allowGrinding)
            )

    override fun write(value: SignOptions, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.trustWitnessUtxo, buf)
        // The optional height sits between the first and second Booleans, and its encoded size
        // comes from FfiConverterOptionalUInt.
        FfiConverterOptionalUInt.write(value.assumeHeight, buf)
        FfiConverterBoolean.write(value.allowAllSighashes, buf)
        FfiConverterBoolean.write(value.removePartialSigs, buf)
        FfiConverterBoolean.write(value.tryFinalize, buf)
        FfiConverterBoolean.write(value.signWithTapInternalKey, buf)
        FfiConverterBoolean.write(value.allowGrinding, buf)
    }
}
