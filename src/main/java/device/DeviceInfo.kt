/*
 * Gathers device and environment facts for the host app: hardware and OS identifiers, network
 * state, SIM carriers, installed apps, and checks for root, ADB, VPN and emulators. One shared
 * instance comes from getInstance, and its constructor captures the application context that most
 * methods read through the context field. Each probe catches its own exceptions and returns a
 * fallback, such as 0, false, an empty string or a fixed MAC string, so callers never see a throw
 * from it. The app lists are serialized with JsonUtils, and getDeviceSummary joins the brand,
 * model, memory, storage and SIM probes into a single line.
 */
package device

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import com.seltalia.bcurdsummer.mvp.model.PkgBean
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.utils.MemInfo
import com.seltalia.smartscan.utils.SimUtils
import com.seltalia.smartscan.utils.StorageUtils

import com.seltalia.smartscan.utils.JsonUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale

class DeviceInfo private constructor() {
    /**
     * Monotonic milliseconds since boot, taken when the shared instance is built.
     */
    private val createdAt: Long = SystemClock.elapsedRealtime()
    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null
    /**
     * Accepts File entries whose names isCpuCoreDir treats as per-core CPU directories.
     */
    private val cpuCoreFilter = FileFilter {
        isCpuCoreDir(it)
    }

    init {
        initContext()
    }

    /**
     * Queries the secure setting through the instance's stored context and substitutes "unknow"
     * when the result is null or empty.
     */
    fun getAndroidId(context: Context?): String {
        var androidId = Settings.Secure.getString(
            this.context?.contentResolver, Settings.Secure.ANDROID_ID
        )
        if (TextUtils.isEmpty(androidId)) {
            androidId = "unknow"
        }
        return androidId
    }

    /**
     * 已安装的非系统应用列表(JSON),不含本应用
     */
    fun getInstalledAppsJson(): String {
        try {
            val list = ArrayList<PkgBean>()
            val packageManager = context!!.packageManager
            val packageInfos = packageManager.getInstalledPackages(0)
            for (info in packageInfos) {
                // Masking with FLAG_SYSTEM gives a nonzero value for preinstalled apps, and those
                // are skipped. Updated system apps keep this flag, so they are skipped too.
                val flags = info.applicationInfo.flags
                val flag = flags and ApplicationInfo.FLAG_SYSTEM
                if (flag > 0) {
                    continue
                }
                // The cast assumes loadLabel returns a String. Any exception in the loop abandons
                // the whole list, and the method returns an empty string.
                val appName =
                    info.applicationInfo.loadLabel(context!!.packageManager) as String
                val packageName = info.packageName
                // Both times are epoch milliseconds written as decimal strings.
                val firstInstallTime = info.firstInstallTime.toString()
                val lastUpdateTime = info.lastUpdateTime.toString()

                // Skips this app by its package name.
                if (TextUtils.equals(
                        packageName,
                        "com.seltalia.smartscan"
                    )
                ) {
                    continue
                }

                val bean = PkgBean(
                    appName, packageName,
                    firstInstallTime, lastUpdateTime
                )
                list.add(bean)
            }
            return JsonUtils.toJson(list)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return ""
    }

    private fun initContext() {
        context = MintsApplication.getContext()
    }

    fun isRooted(): Int {
        // Reports 1 as soon as any of these six directories holds an su file that exists and is
        // executable by this process. It reports 0 when none does or when the check throws.
        val path = arrayOf("/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/")
        try {
            for (strPath in path) {
                val fileSu = File(strPath + "su")
                if (fileSu.exists() && fileSu.canExecute()) {
                    return 1
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun getBrand(): String {
        return Build.BRAND
    }

    fun isAdbEnabled(): Int {
        try {
            // Any value above 0 counts as enabled. The default of 0 applies when the setting is
            // missing.
            if (Settings.Secure.getInt(
                    context!!.contentResolver,
                    Settings.Global.ADB_ENABLED, 0) > 0
            ) {
                return 1
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * 存在已启用且有地址的 tun0/ppp0 网卡时视为 VPN 开启
     */
    fun isVpnActive(): Int {
        try {
            val niList = NetworkInterface.getNetworkInterfaces()
            if (niList != null) {
                for (intf in Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are ignored, so a tunnel that
                    // is merely configured does not count.
                    if (!intf.isUp || intf.interfaceAddresses.size == 0) {
                        continue
                    }
                    if ("tun0" == intf.name || "ppp0" == intf.name) {
                        return 1
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return 0
    }

    fun isWifiConnected(): Int {
        try {
            val manager =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no active network, and that case falls
            // through to 0.
            val info = manager.activeNetworkInfo
            if (info != null && info.type == ConnectivityManager.TYPE_WIFI) {
                return 1
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun isCharging(): Int {
        try {
            // Passing a null receiver returns the sticky battery broadcast without registering
            // anything.
            val batteryStatus: Intent? = context!!.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            // Are we charging / charged?
            val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            // EXTRA_PLUGGED is 0 on battery, so any other plug type counts as charging.
            val isCharging = status != 0
            if (isCharging) {
                return 1
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return 0
    }

    fun isEmulator(): Boolean {
        try {
            var result = false
            val fingerprint = Build.FINGERPRINT
            // Because && binds tighter than ||, the generic brand test only matches when DEVICE
            // also starts with "generic". Each other test matches on its own.
            result = result or (fingerprint.startsWith("generic")
                    || fingerprint.toLowerCase().contains("vbox")
                    || fingerprint.toLowerCase().contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || "google_sdk" == Build.PRODUCT)
            if (result) {
                return result
            }
            // Second stage, reached only if no build property matched. An operator name equal to
            // "android" in any case marks an emulator.
            val operatorName = (context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .networkOperatorName?: ""
            if ("android" == operatorName.toLowerCase()) {
                result = true
            }
            if (result) {
                return result
            }
            // 没有可处理拨号的应用时视为模拟器
            val dialIntent = Intent()
            // Third stage: if no installed activity can handle a dial intent for a tel: URI, the
            // result is true.
            dialIntent.data = Uri.parse("tel:123456")
            dialIntent.action = Intent.ACTION_DIAL
            result = result or (dialIntent.resolveActivity(
                context!!.packageManager
            ) == null)
            return result
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    @SuppressLint("MissingPermission")
    fun getImei(): String {
        var imei: String
        try {
            val tm = MintsApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Any exception, including a SecurityException when permission is missing, yields an
            // empty string.
            imei = tm.deviceId
        } catch (e: java.lang.Exception) {
            imei = ""
        }
        return imei
    }

    /**
     * 按系统版本选择获取 mac 的方式
     */
    fun getMacAddress(): String {
        try {
            val sdkInt = Build.VERSION.SDK_INT
            // Below M the address comes from WifiManager, on exactly M from the sysfs file, and
            // above M from the network interface list. Any exception thrown here yields the fixed
            // fallback string.
            return when {
                sdkInt < Build.VERSION_CODES.M -> getWifiMacFromManager()
                sdkInt == Build.VERSION_CODES.M -> getMacFromSysFile()
                else -> getMacFromInterfaces()
            }
        }catch (e:java.lang.Exception){

        }
        return "02:00:00:00:00:00"
    }
    fun getModel(): String {
        return Build.MODEL
    }

    fun getDeviceSummary(): String {
        // Joins the probes as "brand model memory+storage sim". For example, brand B, model M,
        // memory 4G, storage 64G and SIM text "X Y" give "B M 4G+64G X Y".
        return getBrand() + " " + getModel() + " " + getTotalMemory() + "+" + getTotalStorage() + " " + getSimInfo()
    }

    private fun getMacFromInterfaces(): String {
        try {
            val all = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                // Only wlan0 is considered, matched case-insensitively. If it is absent the loop
                // ends and the fallback string is returned.
                if (!nif.name.equals("wlan0", ignoreCase = true)) {
                    continue
                }
                // An interface without a hardware address returns an empty string, not the
                // fallback.
                val macBytes = nif.hardwareAddress ?: return ""
                val builder = StringBuilder()
                for (b in macBytes) {
                    // Formatter treats a negative Byte as unsigned, so -1 prints as "FF". The
                    // bytes 0x02 and 0xAB build "02:AB:", and the trailing colon is then removed
                    // to give "02:AB".
                    builder.append(String.format("%02X:", b))
                }
                if (builder.isNotEmpty()) {
                    builder.deleteCharAt(builder.length - 1)
                }
                return builder.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }

    /**
     * @return
     * 版本号
     */
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    fun getSimInfo(): String {
        val simInfo = StringBuilder("")
        try {
            var simUnknown = false
            // Slots 0 and 1 are probed separately. Each contributes a carrier name or the
            // not-inserted label, and slot 0's text ends with a space.
            val isInserted0 = SimUtils.isSimReady(MintsApplication.getContext(), 0)
            val isInserted1 = SimUtils.isSimReady(MintsApplication.getContext(), 1)
            if (isInserted0) {
                val simName = SimUtils.getCarrierName(MintsApplication.getContext(), 0)
                // When slot 0's carrier is "unknown", the operator name is used instead, and
                // simUnknown records that it was appended.
                if (TextUtils.equals(simName, "unknown")) {
                    simUnknown = true
                    simInfo.append("${SimUtils.getSimOperatorName(MintsApplication.getContext())} ")
                } else {
                    simInfo.append("$simName ")
                }
            } else {
                simInfo.append("未插卡 ")
            }
            if (isInserted1) {
                val simName = SimUtils.getCarrierName(MintsApplication.getContext(), 1)
                // Slot 1 falls back to the operator name only when slot 0 did not already use it,
                // so that name appears at most once. Otherwise the raw carrier name, possibly
                // "unknown", is appended.
                simInfo.append(
                    if (TextUtils.equals(
                            simName,
                            "unknown"
                        ) && !simUnknown
                    ) {
                        "${SimUtils.getSimOperatorName(MintsApplication.getContext())} "
                    } else {
                        "$simName"
                    }
                )
            } else {
                simInfo.append("未插卡")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return simInfo.toString()
    }
    /**
     * 已安装的用户应用列表(JSON)
     */
    fun getUserAppsJson(): String {
        try {
            val infoList =   ArrayList<HashMap<String, String>>()
            val packageManager = context?.packageManager
            if (packageManager != null) {
                val packageInfos = packageManager.getInstalledPackages(0)
                for (packinfo in packageInfos) {
                   val   hashMap = HashMap<String, String>()
                    val flags = packinfo.applicationInfo.flags
                    //过滤系统
                    if (flags and ApplicationInfo.FLAG_SYSTEM <= 0 && flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == 0 && flags and ApplicationInfo.FLAG_STOPPED == 0
                    ) {
                          val appName = packinfo.applicationInfo.loadLabel(context!!.packageManager) as String
                        hashMap["appName"] = appName
                        hashMap["appPkg"] = packinfo.packageName
                        infoList.add(hashMap)
                    }
                }
                // Each entry maps "appName" and "appPkg". A null context skips this return, and
                // the method gives an empty string.
                return JsonUtils.toJson(infoList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun getTotalMemory(): String {
        return MemInfo.getTotalMemory()
    }

    fun getTotalStorage(): String {
        return StorageUtils.getTotalStorageText(MintsApplication.getContext())
    }

    fun getAppVersionName(): String {
        var versionName:String
        try {
            // Only NameNotFoundException falls back to "1.0.0". A null context throws from here to
            // the caller.
            val pi = context!!.packageManager.getPackageInfo(context!!.packageName, 0)
            versionName = pi.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName="1.0.0"
        }
        return versionName
    }

    fun isHarmonyOs(): Boolean {
        try {
            // The class is loaded by reflection, so on devices without it the lookup throws and
            // the method returns false.
            val buildExClass = Class.forName("com.huawei.system.BuildEx")
            // getOsBrand is invoked as a static method, and the receiver argument is ignored for
            // static calls.
            val osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass)
            if(osBrand == "harmony"){
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun getWifiMacFromManager(): String {
        val macAddress = "02:00:00:00:00:00"
        val mac: String
        try {
            // A missing context or service, or a failure reading connectionInfo, returns the fixed
            // fallback string.
            val manager = context?.getSystemService(Context.WIFI_SERVICE) ?: return macAddress
            val wm = manager as WifiManager
            val wifiInfo =
                try {
                    wm.connectionInfo
                } catch (e: java.lang.Exception) {
                    null
                }
            if (wifiInfo == null) {
                return macAddress
            }
            mac = wifiInfo.macAddress
        } catch (e: Exception) {
            return macAddress
        }
        return try {
            // An empty address is returned unchanged. Any other address is upper-cased with an
            // English locale, so the result does not depend on the device's locale rules.
            if (TextUtils.isEmpty(mac)) {
                return mac
            }
            mac.toUpperCase(Locale.ENGLISH)
        } catch (e: Exception) {
            mac
        }
    }

    private fun getMacFromSysFile(): String {
        try {
            // Returns the first line of the wlan0 address file. An IOException falls back to the
            // fixed string.
            return BufferedReader(FileReader(File("/sys/class/net/wlan0/address"))).use { it.readLine() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return "02:00:00:00:00:00"
    }

    private fun isCpuCoreDir(file: File): Boolean {
        val name = file.name
        if (name.startsWith("cpu")) {
            // Every character after "cpu" must be a digit, so "cpu0" and "cpu12" pass, "cpufreq"
            // fails, and a bare "cpu" passes because the loop is empty.
            for (i in 3 until name.length) {
                if (name[i] < '0' || name[i] > '9') {
                    return false
                }
            }
            return true
        }
        return false
    }

    companion object {

        @SuppressLint("StaticFieldLeak")
        private var instance: DeviceInfo? = null

        /**
         * Built on the first call and reused on every later call, so the context captured at
         * construction is shared by all callers.
         */
        fun getInstance(): DeviceInfo {
            if (instance == null) {
                instance = DeviceInfo()
            }
            return instance!!
        }
    }

}
