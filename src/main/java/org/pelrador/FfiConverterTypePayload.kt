/*
 * Converts the three-variant Payload type to and from a byte buffer. Each value is a 4-byte
 * integer tag, 1 to 3, followed by that variant's fields. The fields are encoded by the String,
 * WitnessVersion and UByte-sequence converters. read switches on the tag, write emits the same tag
 * numbers, and allocationSize adds the 4 tag bytes to the field sizes, so all three methods must
 * agree on tags and field order.
 */
package org.pelrador

import java.nio.ByteBuffer

public object FfiConverterTypePayload : FfiConverterRustBuffer<Payload> {
    override fun read(buf: ByteBuffer): Payload {
        // The tag is consumed first. Any value other than 1, 2 or 3, such as a 0 from an empty or
        // misaligned buffer, falls to the else branch and throws.
        return when(buf.getInt()) {
            1 -> Payload.PubkeyHash(
                FfiConverterString.read(buf),
                )
            2 -> Payload.ScriptHash(
                FfiConverterString.read(buf),
                )
            // The version is read before the program bytes, matching write, which emits the
            // version first and then the sequence.
            3 -> Payload.WitnessProgram(
                FfiConverterTypeWitnessVersion.read(buf),
                FfiConverterSequenceUByte.read(buf),
                )
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    // 4 bytes for the variant tag plus the size of the variant's fields
    override fun allocationSize(value: Payload) = when(value) {
        is Payload.PubkeyHash -> {
            (
                4
                + FfiConverterString.allocationSize(value.pubkeyHash)
            )
        }
        is Payload.ScriptHash -> {
            (
                4
                + FfiConverterString.allocationSize(value.scriptHash)
            )
        }
        is Payload.WitnessProgram -> {
            (
                4
                + FfiConverterTypeWitnessVersion.allocationSize(value.version)
                + FfiConverterSequenceUByte.allocationSize(value.program)
            )
        }
    }

    override fun write(value: Payload, buf: ByteBuffer) {
        when(value) {
            is Payload.PubkeyHash -> {
                // The tag here must stay 1 to match read. For example, a PubkeyHash takes 4 bytes
                // for this tag plus whatever FfiConverterString reports for its string.
                buf.putInt(1)
                FfiConverterString.write(value.pubkeyHash, buf)
            }
            is Payload.ScriptHash -> {
                buf.putInt(2)
                FfiConverterString.write(value.scriptHash, buf)
            }
            is Payload.WitnessProgram -> {
                buf.putInt(3)
                FfiConverterTypeWitnessVersion.write(value.version, buf)
                FfiConverterSequenceUByte.write(value.program, buf)
            }
        }
    }
}
