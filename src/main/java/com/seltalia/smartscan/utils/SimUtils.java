/*
 * Reads SIM and carrier information for a given card slot by calling slot-indexed TelephonyManager
 * and SubscriptionManager methods through reflection. getCarrierName chains these calls:
 * isSimReady checks the slot's state, getSubscriptionId maps the slot to a subscription id, and
 * invokeTelephonyMethod fetches that subscription's subscriber id. carrierFromImsi then turns the
 * id's prefix into a carrier label. getSimOperatorName matches the default operator code against
 * the same prefix table. Failures are logged and come back as null, -1, false or "unknown" instead
 * of exceptions.
 */
package com.seltalia.smartscan.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class SimUtils {
    private static final String logTag = "q";
    /**
     * Looks up a public method taking one int on the TelephonyManager's runtime class and calls
     * it. If the method is absent or its call throws, the exception is logged and null is
     * returned.
     */
    public static Object invokeTelephonyMethod(Context context, String methodName ,int slotId){
        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        Class telephonyClass = null;
        Object obj = null;
        try {
            telephonyClass = Class.forName(telephony.getClass().getName());
            Method method = telephonyClass.getMethod(methodName,int.class);
            obj = method.invoke(telephony,slotId);
            if (obj==null){
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage());
        }
        return obj;
    }
    // 获取运营商名称
    public static String getCarrierName(Context context,int slotId){
        // Returns null when the slot has no usable SIM or the API level is below 22. If the
        // reflective call yields null, carrierFromImsi reports "unknown".
        if (isSimReady(context,slotId)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1) {
            Object subscriberId;
            subscriberId= invokeTelephonyMethod(context, "getSubscriberId", getSubscriptionId(context, slotId));
            return carrierFromImsi((String) subscriberId);
        }else{
            return null;
        }
    }
    /**
     * Prefix groups are tested in order and the first match wins. A null or unmatched value gives
     * "unknown".
     */
    private static String carrierFromImsi(String imsi) {
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004")|| imsi.startsWith("46007")) {
                return "中国移动";
            }
            if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
                return "中国联通";
            }
            if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                return "中国电信";
            }
        }
        return "unknown";
    }
    public static String getSimOperatorName(Context context){      //sim卡运营商
        String operatorName;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM operator code goes through the same prefix table, and any exception yields
            // "unknown".
            operatorName = carrierFromImsi(telephonyManager.getSimOperator());
        }catch (Exception e){
            operatorName = "unknown";
        }
        return operatorName;
    }
    // 判断SIM卡是否可用
    public static boolean isSimReady(Context context, int slotId){
        Object obj =invokeTelephonyMethod(context,"getSimState",slotId);
        if (obj==null){
            return false;
        }
        // Only ABSENT and UNKNOWN count as not ready, so every other state reported for the slot
        // returns true.
        int simState = Integer.parseInt(obj.toString());
        if(simState== TelephonyManager.SIM_STATE_ABSENT||simState== TelephonyManager.SIM_STATE_UNKNOWN){
            return false;
        }else{
            return true;
        }
    }
    // 获取subscriptionId
    public static int getSubscriptionId(Context context, int slotId){
        SubscriptionManager subscriptionManager =
                (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        Class smClass = null;
        try {
            smClass = Class.forName(subscriptionManager.getClass().getName());
            // getSubId returns an int array for the slot, and its first element is used. A null
            // result, a missing method or an empty array (caught as an exception) gives -1.
            Method method = smClass.getMethod("getSubId",int.class);
            Object obj = method.invoke(subscriptionManager,slotId);
            if (obj!=null){
                Log.d(logTag, "slotId:" + slotId + ";"+ ((int[])obj)[0]);
                return ((int[])obj)[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
