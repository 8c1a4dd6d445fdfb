/*
 * Turns any Throwable into a new empty IxdadexDeviceEntry, so that error handlers can return a
 * value instead of failing.
 */
package com.evdabex.aliveecg.kardiav2.ui.bp.viewmodel

import com.evdabex.data.models.bluetooth.IxdadexDeviceEntry

internal object ErrorToEmptyEntry : (Throwable) -> IxdadexDeviceEntry {
    override fun invoke(p1: Throwable): IxdadexDeviceEntry {
        return IxdadexDeviceEntry()
    }
}
