/*
 * Stores the signed-in user's fields in app preferences and reads them back. saveUser writes a
 * whole user from a UserBean, the getters read single keys, and clear removes the user keys and
 * drops the singleton so the next getInstance reopens the preferences. Login and temporary-user
 * status are derived from the stored mobile, openid and temp marker.
 */
package app.session;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.seltalia.smartscan.MintsApplication;
import com.seltalia.smartscan.mvp.model.UserBean;

import net.grandcentrix.tray.AppPreferences;

public class UserManager {
    private static UserManager instance;
    private AppPreferences preferences;

    /**
     * Preferences are opened once, when the instance is created.
     */
    private UserManager() {
        initPreferences();
    }

    public static UserManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new UserManager();
        return instance;
    }

    private void initPreferences() {
        preferences = new AppPreferences(MintsApplication.getContext());
    }

    public String getCodeId() {
        // Getters return null here, and an empty string when the key is missing; getUserId returns
        // an empty string and the boolean getters false instead.
        if (preferences == null) {
            return null;
        }
        return preferences.getString("codeId", "");
    }

    public String getMobile() {
        if (preferences == null) {
            return null;
        }
        return preferences.getString("mobile", "");
    }

    public String getRealName() {
        if (preferences == null) {
            return null;
        }
        return preferences.getString("realName", "");
    }

    public String getTokenId() {
        if (preferences == null) return null;
        return preferences.getString("tokenId", "");
    }

    public String getUserId() {
        if (preferences == null) return "";
        return preferences.getString("userId", "");
    }

    public boolean isVip() {
        if (preferences == null) return false;
        return preferences.getBoolean("vipFlag", false);
    }

    public String getWxOpenid() {
        if (preferences == null) {
            return null;
        }
        return preferences.getString("wx_openid", "");
    }

    public boolean isActive() {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean("IS_ACTIVE", false);
    }

    /**
     * 保存用户数据
     */
    public void saveUser(UserBean user) {
        if (preferences == null) return;
        String token = user.getToken();
        // A null token leaves any previously stored token in place.
        if (token != null) {
            preferences.put("tokenId", token);
        }
        // pk_id becomes its decimal text, for example 42 becomes "42".
        String userId = String.valueOf(user.getPk_id());

        String mobile = user.getMobile();
        String openId = user.getOpenid();

        //手机号和openid都为空时设置临时用户标记
        if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(openId)) {
            // The marker holds the user id, so for a user with id 42, an empty mobile and a null
            // openid it becomes "42" and isTempUser reports true.
            preferences.put("is_temp_user", userId);
        } else {
            preferences.remove("is_temp_user");
        }

        // Any positive expire time counts as VIP; zero or negative clears the flag.
        if (user.getExpireTime() > 0) {
            preferences.put("vipFlag", true);
        } else {
            preferences.put("vipFlag", false);

        }
        preferences.put("VIP_FOREVER", user.isForever());
        preferences.put("realName", user.getNickName());
        preferences.put("head", user.getHead());
        preferences.put("userId", userId);
        // Only an activation flag of exactly 1 marks the user active.
        preferences.put("IS_ACTIVE", user.getActiviteFlag() == 1);
        preferences.put("mobile", user.getMobile());      //update mobile
        preferences.put("VIP_DATE", user.getExpireTime());
        preferences.put("wx_openid", openId);
        preferences.put("codeId", user.getIdcode());
    }

    /**
     * 会员状态设置
     */
    public void setVip(boolean vip) {
        if (preferences == null) {
            return;
        }

        preferences.put("vipFlag", vip);

    }

    /**
     * Logged in means bound to a mobile number or a WeChat openid; a device (visitor) login alone
     * does not count.
     */
    public boolean isLogin() {
        // If preferences are missing, both getters return null, which counts as empty, so the
        // result is false.
        return !TextUtils.isEmpty(getMobile()) || !TextUtils.isEmpty(getWxOpenid());
    }

    /**
     * True while the phone-state permission (read with the device info sent at login) is not
     * granted.
     */
    public boolean shouldRequestPhonePermission() {
        return ContextCompat.checkSelfPermission(MintsApplication.getContext(),
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 用户是否是临时用户
     */
    public boolean isTempUser() {
        if (preferences == null) return false;
        // Any non-empty stored marker means temporary; a missing key reads as empty.
        return !TextUtils.isEmpty(preferences.getString("is_temp_user", ""));
    }

    /**
     * only remove user info
     */
    public void clear() {
        // IS_ACTIVE is not among the removed keys, so it keeps its last value.
        if (preferences != null) {
            preferences.remove("userId");
            preferences.remove("mobile");
            preferences.remove("tokenId");
            preferences.remove("realName");
            preferences.remove("head");
            preferences.remove("is_temp_user");
            preferences.remove("vipFlag");
            preferences.remove("VIP_FOREVER");
            preferences.remove("wx_openid");
            preferences.remove("codeId");
            preferences.remove("VIP_DATE");
        }
        // Dropping the instance makes the next getInstance build a new manager with freshly opened
        // preferences.
        instance = null;
    }

}
