/*
 * Serializes RpcSyncParams as four consecutive fields in a fixed order: startScriptCount,
 * startTime, forceStartTime and pollRateSec. Three are ULongs and one is a Boolean. read, write
 * and allocationSize all walk the fields in this same order.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeRpcSyncParams : FfiConverterRustBuffer<RpcSyncParams> {
    override fun read(buf: ByteBuffer): RpcSyncParams {
        // The Boolean is third, between the ULongs. Reading it at any other position would shift
        // every later field and decode wrong values.
        return RpcSyncParams(
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: RpcSyncParams) = (
            FfiConverterULong.allocationSize(value.startScriptCount)
                    + FfiConverterULong.allocationSize(value.startTime)
                    + FfiConverterBoolean.allocationSize(value.forceStartTime)
                    + FfiConverterULong.allocationSize(value.pollRateSec)
            )

    override fun write(value: RpcSyncParams, buf: ByteBuffer) {
        FfiConverterULong.write(value.startScriptCount, buf)
        FfiConverterULong.write(value.startTime, buf)
        FfiConverterBoolean.write(value.forceStartTime, buf)
        FfiConverterULong.write(value.pollRateSec, buf)
    }
}
