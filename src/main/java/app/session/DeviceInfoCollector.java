/*
 * Reports acceptance of the MobSDK privacy policy to that library.
 */
package app.session;

import com.mob.MobSDK;

public final class DeviceInfoCollector {
    public static final DeviceInfoCollector instance = new DeviceInfoCollector();

    private DeviceInfoCollector() {
    }

    public final void grantPolicy() {
        MobSDK.submitPolicyGrantResult(true, null);
    }
}
