/*
 * Refreshes the signed-in user and notifies the view through onUserChanged. loginByDevice chains
 * three calls, each only on status 200. The visitor login saves a user and starts
 * uploadDeviceInfo, whose success triggers fetchUserInfo, which saves the fresh user again and
 * reports it. Each callback returns first when isViewDetached is true, and a failure at any step
 * stops the chain without reaching onUserChanged.
 */
package app.presenter

import app.net.ApiObserver
import app.session.NetworkHelper
import app.session.UserManager
import app.view.UserInfoView
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.UserBean
import com.seltalia.smartscan.utils.DeviceUuidFactory
import device.DeviceInfo

class UserInfoPresenter : BasePresenter<UserInfoView>() {
    /**
     * 获取用户信息
     */
    fun fetchUserInfo() {
        val params = HashMap<String, Any>()
        // The os is fixed to android here, while uploadDeviceInfo reports android-HarmonyOS on
        // HarmonyOS devices.
        params["os"] = "android"
        NetworkHelper.getInstance(application).call(
            apiService.baseMsg(params),
            object : ApiObserver<BaseResponse<UserBean>>() {
                override fun onComplete() {
                    if (isViewDetached) return
                    view.hideLoading()
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    if (isViewDetached) return
                    // A network failure only hides loading; no error message is shown for this
                    // request.
                    view.hideLoading()
                }

                override fun onNext(t: BaseResponse<UserBean>) {
                    if (isViewDetached) return
                    val status = t.status
                    val message = t.message

                    if (status == 200) {
                        // Null data on a 200 response leaves the stored user and the view
                        // unchanged.
                        t.data?.run {
                            UserManager.getInstance().saveUser(this)
                            view.onUserChanged(this)
                        }
                    } else {
                        view.showError(message)
                    }
                }
            })
    }

    fun uploadDeviceInfo() {
        val deviceInfo = DeviceInfo.getInstance()
        val params = HashMap<String, Any>()
        val mac = deviceInfo.getMacAddress()
        // For example, a MAC of AA:BB:CC:DD:EE:FF is sent as AABBCCDDEEFF under mac and unchanged
        // under mac1.
        params["mac"] = mac.replace(":", "")
        params["mac1"] = mac
        params["androidid"] = deviceInfo.getAndroidId(null)
        params["imei"] = deviceInfo.getImei()
        params["oaid"] = MintsApplication.OAID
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
                    // Unlike the copies in the login presenters, a successful upload here
                    // refreshes the user, which is the last link of the loginByDevice chain.
                    if (t.status == 200) {
                        fetchUserInfo()
                    }
                }
            })
    }

    /**
     * 设备登录
     */
    fun loginByDevice() {
        val deviceUuidFactory = DeviceUuidFactory()
        val deviceId = deviceUuidFactory.deviceUuid.toString()
        val params = HashMap<String, Any>()
        params["device"] = deviceId
        NetworkHelper.getInstance(application).call(
            apiService.visitorLogin(params),
            object : ApiObserver<BaseResponse<UserBean>>() {
                // Completion and network errors are silent here. Loading is hidden only when a
                // response arrives in onNext.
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
                        // The user saved here is replaced when fetchUserInfo later saves the
                        // server's copy. A null bean on a 200 response ends the chain quietly.
                        bean?.run {
                            UserManager.getInstance().saveUser(this)
                            uploadDeviceInfo()
                        }
                    } else {
                        view.showError(message)
                    }
                }
            })
    }
}
