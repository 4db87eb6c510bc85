// A stand-in for MobSDK's com.mob.OperationCallback, which no registry serves; not MobSDK.
package com.mob;

public abstract class OperationCallback<T> {

    public abstract void onComplete(T data);
}
