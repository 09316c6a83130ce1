/*
 * Wraps a native transaction object behind a JNA pointer and exposes its fields as Kotlin values.
 * A transaction is built either from an existing pointer or from raw bytes, which the native side
 * parses. After that, every accessor follows one path: take the pointer, call a native function
 * with it and a status out-parameter, then lift the raw result with a converter that matches the
 * return type. The pointer is the only state the methods share, and freeRustArcPtr releases it on
 * the native side.
 */
package org.pelrador

import com.sun.jna.Pointer

class Transaction(
    pointer: Pointer
) : FFIObject(pointer), TransactionInterface {

    /**
     * Lowers the byte list into the native buffer form before parsing. rustCallWithError is given
     * BdkException as the error type, so bytes the native side rejects make construction throw
     * instead of producing an object.
     */
    constructor(`transactionBytes`: List<kotlin.UByte>) :
        this(
    rustCallWithError(BdkException) { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_new(FfiConverterSequenceUByte.lower(`transactionBytes`),
        _status)
})

    // Releases the Rust-side object once the last reference is gone.
    override protected fun freeRustArcPtr() {
        // Uses plain rustCall, as the getters do; the constructor is the only call in this class
        // that names an error type.
        rustCall() { status ->
            _UniFFILib.INSTANCE.ffi_bdk_84_Transaction_object_free(this.pointer, status)
        }
    }

    
    override fun `txid`(): kotlin.String =
        callWithPointer {
    // The lambda's it is the object's pointer supplied by callWithPointer, handed to the native
    // getter as the transaction to read.
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_txid(
        it, _status)
}
        }.let {
            FfiConverterString.lift(it)
        }
    
    
    override fun `weight`(): kotlin.ULong =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_weight(
        it, _status)
}
        }.let {
            FfiConverterULong.lift(it)
        }
    
    
    override fun `size`(): kotlin.ULong =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_size(
        it, _status)
}
        }.let {
            FfiConverterULong.lift(it)
        }
    
    
    override fun `vsize`(): kotlin.ULong =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_vsize(
        it, _status)
}
        }.let {
            FfiConverterULong.lift(it)
        }
    
    
    override fun `serialize`(): List<kotlin.UByte> =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_serialize(
        it, _status)
}
        }.let {
            FfiConverterSequenceUByte.lift(it)
        }
    
    
    override fun `isCoinBase`(): kotlin.Boolean =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_is_coin_base(
        it, _status)
}
        }.let {
            FfiConverterBoolean.lift(it)
        }
    
    
    override fun `isExplicitlyRbf`(): kotlin.Boolean =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_is_explicitly_rbf(
        it, _status)
}
        }.let {
            FfiConverterBoolean.lift(it)
        }
    
    
    override fun `isLockTimeEnabled`(): kotlin.Boolean =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_is_lock_time_enabled(
        it, _status)
}
        }.let {
            FfiConverterBoolean.lift(it)
        }
    
    
    override fun `version`(): kotlin.Int =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_version(
        it, _status)
}
        }.let {
            FfiConverterInt.lift(it)
        }
    
    
    override fun `lockTime`(): kotlin.UInt =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_lock_time(
        it, _status)
}
        }.let {
            FfiConverterUInt.lift(it)
        }
    
    
    /**
     * Each call goes through the native function again, since the class keeps no cached inputs or
     * outputs on the Kotlin side.
     */
    override fun `input`(): List<TxIn> =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_input(
        it, _status)
}
        }.let {
            FfiConverterSequenceTypeTxIn.lift(it)
        }
    
    
    override fun `output`(): List<TxOut> =
        callWithPointer {
    rustCall() { _status ->
    _UniFFILib.INSTANCE.bdk_84_Transaction_output(
        it, _status)
}
        }.let {
            FfiConverterSequenceTypeTxOut.lift(it)
        }
    
    
}
