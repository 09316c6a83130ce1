/*
 * Serializes ScriptAmount as its script followed by its amount. The script is written as the
 * 8-byte pointer handled by FfiConverterTypeScript, and the amount as a ULong.
 */
package org.pelrador

import java.nio.ByteBuffer

public object FfiConverterTypeScriptAmount: FfiConverterRustBuffer<ScriptAmount> {
    override fun read(buf: ByteBuffer): ScriptAmount {
        return ScriptAmount(
            FfiConverterTypeScript.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: ScriptAmount) = (
            FfiConverterTypeScript.allocationSize(value.script)
                    + FfiConverterULong.allocationSize(value.amount)
            )

    /**
     * The order, script first and then amount, must match read, which passes them to the
     * constructor in that order.
     */
    override fun write(value: ScriptAmount, buf: ByteBuffer) {
        FfiConverterTypeScript.write(value.script, buf)
        FfiConverterULong.write(value.amount, buf)
    }
}
