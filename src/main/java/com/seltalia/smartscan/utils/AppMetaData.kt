/*
 * Reads a string meta-data value declared on the application in the manifest, falling back to an
 * empty string whenever it cannot be found.
 */
package com.seltalia.smartscan.utils

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils

object AppMetaData {

    /**
     * 获取application中指定的meta-data
     *
     * @return 如果没有获取成功(没有对应值)，则返回值为空
     */
    fun getMetaData(context: Context?, key: String): String {
        if (null == context || TextUtils.isEmpty(key)) return ""
        try {
            context.packageManager?.apply {
                val ai = getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                val bundle = ai.metaData
                if (bundle != null) {
                    // getString yields null both for a missing key and for a non-string value such
                    // as an integer, so both cases map to an empty string.
                    return bundle.getString(key) ?: ""
                }
            }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return ""
    }
}
