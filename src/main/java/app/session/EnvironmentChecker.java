/*
 * Reports whether the device looks like an emulator as an integer flag.
 */
package app.session;

import device.DeviceInfo;

public final class EnvironmentChecker {
    public static final EnvironmentChecker instance = new EnvironmentChecker();

    private EnvironmentChecker() {
    }

    public final int getEmulatorStatus() {
        try {
            DeviceInfo deviceInfoHelper = DeviceInfo.Companion.getInstance();

            // Returns 1 for an emulator and 0 otherwise, also 0 when the lookup throws.
            if (deviceInfoHelper.isEmulator()) {
                return 1;
            } else {
                return 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }
}
