/*
 * Reports total RAM by reading the MemTotal figure, in kB, from the first line of /proc/meminfo
 * and rounding it up to whole GB; any read or parse failure leaves the total at 0, giving "0GB".
 */
package com.seltalia.smartscan.utils

import java.io.BufferedReader
import java.io.FileReader

object MemInfo {

    /**
     * 以GB为单位返回总内存大小
     */
    fun getTotalMemory(): String {
        var totalMem = 0L
        try {
            val reader = FileReader("/proc/meminfo")
            val localBufferedReader = BufferedReader(reader, 8192)
            val firstLine = localBufferedReader.readLine()//读取第一行,提取数字

            // Split the line into its components.
            val memArray = firstLine.split("\\s+".toRegex()).toTypedArray()
            totalMem = Integer.parseInt(memArray[1]).toLong()
            localBufferedReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Dividing kB by 1024*1024 gives GB, which is then ceiled: 3,900,000 kB is about 3.72,
        // reported as "4GB".
        return Math.ceil(totalMem.toFloat() / (1024 * 1024).toDouble()).toInt().toString() + "GB"
    }

}
