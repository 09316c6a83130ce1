/*
 * Serializes RpcConfig as five fields written back to back in a fixed order: url, auth, network,
 * walletName and syncParams, with no tag or prefix of its own. Each field is delegated to its own
 * converter. allocationSize sums their sizes, and read rebuilds the object positionally.
 */
package org.pelrador

import java.nio.ByteBuffer

object FfiConverterTypeRpcConfig : FfiConverterRustBuffer<RpcConfig> {
    override fun read(buf: ByteBuffer): RpcConfig {
        // Constructor arguments are positional, so this read order must stay identical to the
        // write order below. A swap between the two String fields, url and walletName, would still
        // decode without error but give each field the other's value.
        return RpcConfig(
            FfiConverterString.read(buf),
            FfiConverterTypeAuth.read(buf),
            FfiConverterTypeNetwork.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalTypeRpcSyncParams.read(buf),
        )
    }

    override fun allocationSize(value: RpcConfig) = (
            FfiConverterString.allocationSize(value.url)
                    + FfiConverterTypeAuth.allocationSize(value.auth)
                    + FfiConverterTypeNetwork.allocationSize(value.network)
                    + FfiConverterString.allocationSize(value.walletName)
                    + FfiConverterOptionalTypeRpcSyncParams.allocationSize(value.syncParams)
            )

    override fun write(value: RpcConfig, buf: ByteBuffer) {
        FfiConverterString.write(value.url, buf)
        FfiConverterTypeAuth.write(value.auth, buf)
        FfiConverterTypeNetwork.write(value.network, buf)
        FfiConverterString.write(value.walletName, buf)
        // syncParams goes last through the optional converter, so how a missing value is encoded
        // is left to that converter.
        FfiConverterOptionalTypeRpcSyncParams.write(value.syncParams, buf)
    }
}
