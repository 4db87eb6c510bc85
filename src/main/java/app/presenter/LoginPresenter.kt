/*
 * Handles phone-number login in two steps. sendSmsCode asks the server to send a code, and login
 * exchanges the number and code, plus the device UUID and MAC, for a user. A successful login
 * stores the user, starts uploadDeviceInfo and tells the view; the upload's answer is ignored.
 * Each callback returns first when isViewDetached is true, and both user-facing requests show
 * loading before the call and hide it in their callbacks.
 */
package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.session.UserManager
import app.view.LoginView
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.UserBean
import com.seltalia.smartscan.utils.DeviceUuidFactory
import device.DeviceInfo

class LoginPresenter : BasePresenter<LoginView>() {

    fun sendSmsCode(mobile: String) {
        // Loading starts with an empty message, and the request type is always 1 for this code
        // send.
        view.showLoading("")
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["type"] = 1
        NetworkHelper.getInstance(application)
            .call(apiService.sendMobileCode(params), object : ApiObserver<BaseResponse<Any>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e.message)
                }

                override fun onNext(t: BaseResponse<Any>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    // A successful send has no view callback of its own. Only a non-200 status
                    // surfaces, as an error message.
                    if (status != 200) {
                        view.showError(message)
                    }
                }
            })
    }

    fun login(mobile: String, smsCode: String) {
        view.showLoading("加载中...")
        val params = HashMap<String, Any>()
        params["mobile"] = mobile
        params["smsCode"] = smsCode
        //获取设备UUID
        val deviceUuidFactory = DeviceUuidFactory()
        val deviceId = deviceUuidFactory.deviceUuid.toString()
        params["device"] = deviceId
        // Only the colon-free MAC goes with the login, so AA:BB:CC:DD:EE:FF is sent as
        // AABBCCDDEEFF.
        params["mac"] = DeviceInfo.getInstance().getMacAddress().replace(":", "")
        NetworkHelper.getInstance(application).call(
            apiService.mobileLogin(params),
            object : ApiObserver<BaseResponse<UserBean>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    view.hideLoading()
                    view.showError(e.message)
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    view.hideLoading()
                    val status = t.status
                    val message = t.message
                    val bean = t.data
                    if (status == 200) {
                        // A 200 response with null data hides loading but neither saves a user nor
                        // calls onLoginSuccess. Otherwise the user is saved before the device
                        // upload starts, and then the view is told.
                        bean?.run {
                            UserManager.getInstance().saveUser(this)
                            uploadDeviceInfo()
                            view.onLoginSuccess()
                        }
                    } else {
                        view.showError(message)
                    }

                }
            })
    }

    /**
     * Builds the same terminal report as DeviceLoginPresenter.uploadDeviceInfo. It sends the MAC
     * both with and without colons, and the uuid as returned rather than converted with toString.
     */
    fun uploadDeviceInfo() {
        val deviceInfo = DeviceInfo.getInstance()
        val params = HashMap<String, Any>()
        val mac = deviceInfo.getMacAddress()
        params["mac"] = mac.replace(":", "")
        params["mac1"] = mac
        params["androidid"] = deviceInfo.getAndroidId(null)
        params["imei"] = deviceInfo.getImei()
        params["oaid"] = MintsApplication.OAID
        // The os field separates HarmonyOS from other Android builds.
        params["os"] = if (deviceInfo.isHarmonyOs()) {
            "android-HarmonyOS"
        } else {
            "android"
        }
        params["model"] = deviceInfo.getDeviceSummary()
        //获取设备UUID
        val deviceUuidFactory = DeviceUuidFactory()
        val uuid = deviceUuidFactory.deviceUuid
        params["uuid"] = uuid
        params["osversion"] = deviceInfo.getOsVersion()
        params["appversion"] = deviceInfo.getAppVersionName()
        NetworkHelper.getInstance(application).call(apiService.saveTerminalInfo(params),
            object : ApiObserver<BaseResponse<Any>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                }

                // Every callback of this upload returns without acting, so its outcome never
                // reaches the view.
                override fun onNext(t: BaseResponse<Any>) {
                    if (isViewDetached) return
                }
            })
    }
}
