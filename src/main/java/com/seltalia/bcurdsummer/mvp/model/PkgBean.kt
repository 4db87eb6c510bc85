/*
 * Holds an app's name, package, install time and last update time, all as strings, in one
 * Serializable value.
 */
package com.seltalia.bcurdsummer.mvp.model

import java.io.Serializable

data class PkgBean(val appName: String,
                   val appPkg: String,
                   val appIntallTime: String,
                   val lastUpdateTime: String):Serializable {
}
