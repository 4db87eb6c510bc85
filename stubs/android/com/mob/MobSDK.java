// A stand-in for MobSDK's com.mob.MobSDK, which no registry serves; not MobSDK.
// It only records the user's privacy-policy answer, which the real SDK waits for before collecting.
package com.mob;

public class MobSDK {

    private static volatile boolean policyGranted;

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        policyGranted = granted;
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
