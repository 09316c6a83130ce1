/*
 * Advertising callback that ignores start failures and overrides nothing else.
 */
package com.evbevan.app.proximity

import android.bluetooth.le.AdvertiseCallback

internal class ProximityAdvertiseCallback : AdvertiseCallback() {
    override fun onStartFailure(errorCode: Int) = Unit
}
