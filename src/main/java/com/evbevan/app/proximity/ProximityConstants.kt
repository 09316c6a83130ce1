package com.evbevan.app.proximity

import android.os.ParcelUuid
import java.util.UUID

/** The mesh's GATT layout: one service with one characteristic that peers write to and subscribe to. */
internal object ProximityConstants {
    val SERVICE_UUID: UUID = UUID.fromString("7d3a1c52-5e0b-4f6a-9c1e-6b2f0d8e4a11")
    /** The service id as advertising data and scan filters take it. */
    val SERVICE_PARCEL = ParcelUuid(SERVICE_UUID)
    val MESH_CHAR_UUID: UUID = UUID.fromString("7d3a1c53-5e0b-4f6a-9c1e-6b2f0d8e4a11")
    /** The standard Client Characteristic Configuration descriptor, through which a peer subscribes. */
    val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
}
