/*
 * Lazily creates one Tray AppPreferences on the application context at first call and returns that
 * same store afterwards.
 */
package com.seltalia.smartscan.utils

import com.seltalia.smartscan.MintsApplication
import net.grandcentrix.tray.AppPreferences

object TrayStore {
    private var trayInstance: AppPreferences? = null

    fun getTray(): AppPreferences {
        if (null == trayInstance)
            trayInstance = AppPreferences(MintsApplication.getContext())

        return trayInstance!!
    }

}
