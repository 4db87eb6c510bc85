/*
 * Logs in with the device UUID through visitorLogin. Once the server accepts, it stores the
 * returned user, reports terminal details and resumes the session. loadUserInfo drives the flow
 * and starts uploadDeviceInfo only after a 200 response with a non-null user. Both observers
 * return early when isViewDetached is true, and the terminal upload ignores its result entirely.
 */
package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.session.SessionManager
import app.session.UserManager
import app.view.DeviceLoginView
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.UserBean
import com.seltalia.smartscan.utils.DeviceUuidFactory
import device.DeviceInfo

class DeviceLoginPresenter : BasePresenter<DeviceLoginView>() {

    fun loadUserInfo() {
        val params = HashMap<String, Any>()
        val deviceId = DeviceUuidFactory().deviceUuid.toString()
        params["device"] = deviceId
        NetworkHelper.getInstance(application).call(
            apiService.visitorLogin(params),
            object : ApiObserver<BaseResponse<UserBean>>() {
                // Completion and network failures are silent here. No error is shown, and loading
                // is hidden only in onNext.
                override fun onComplete() {
                    if (isViewDetached) return
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    val bean = t.data
                    if (status == 200) {
                        // A 200 response with null data does nothing further. Otherwise the user
                        // is saved before the device upload starts and before the session resumes.
                        bean?.run {
                            UserManager.getInstance().saveUser(this)
                            uploadDeviceInfo()
                            SessionManager.getInstance().resume()
                        }
                    } else {
                        view.showError(message)
                    }
                }
            })
    }

    fun uploadDeviceInfo() {
        val params = HashMap<String, Any>()
        val deviceInfo = DeviceInfo.getInstance()
        val mac = deviceInfo.getMacAddress()
        // Two MAC forms are sent. For example, AA:BB:CC:DD:EE:FF goes out as AABBCCDDEEFF under
        // mac and unchanged under mac1.
        params["mac"] = mac.replace(":", "")
        params["mac1"] = mac
        params["androidid"] = deviceInfo.getAndroidId(null)
        params["imei"] = deviceInfo.getImei()
        params["oaid"] = MintsApplication.OAID
        // HarmonyOS devices report android-HarmonyOS, and all others report plain android.
        params["os"] = if (deviceInfo.isHarmonyOs()) {
            "android-HarmonyOS"
        } else {
            "android"
        }
        params["model"] = deviceInfo.getDeviceSummary()
        //获取设备UUID
        val deviceUuidFactory = DeviceUuidFactory()
        val uuid = deviceUuidFactory.deviceUuid
        // The uuid field gets the value as returned, without the toString used for the device
        // field in loadUserInfo.
        params["uuid"] = uuid
        params["osversion"] = deviceInfo.getOsVersion()
        params["appversion"] = deviceInfo.getAppVersionName()
        NetworkHelper.getInstance(application).call(
            apiService.saveTerminalInfo(params),
            object : ApiObserver<BaseResponse<Any>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                }

                override fun onNext(t: BaseResponse<Any>) {
                    if (isViewDetached) return
                }
            })
    }
}
