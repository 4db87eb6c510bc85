/*
 * Produces a human-readable total storage size for the device, such as "128GB".
 * getTotalStorageText picks a strategy by API level and calls StorageManager's volume methods
 * through reflection. Below M it sums the total space of every listed volume. From M it looks for
 * volumes of type 1 and sizes them through getVolumeTotalBytes, a hidden size method or the
 * volume's path. Other exceptions fall back to getInternalStorageText, which reads the external
 * storage directory with StatFs; volume totals use base 1000, while the StatFs figure uses base
 * 1024.
 */
package com.seltalia.smartscan.utils;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class StorageUtils {
    public static long getVolumeTotalBytes(Context context, String storageVolume) {
        try {
            // A null volume id selects the default internal storage UUID. The caught errors return
            // -1, but a string that is not a UUID throws IllegalArgumentException, which passes to
            // the caller.
            UUID uuid = (storageVolume == null)? StorageManager.UUID_DEFAULT :UUID.fromString(storageVolume);
            StorageStatsManager storageStatsManager = context.getSystemService(StorageStatsManager.class);
            return storageStatsManager.getTotalBytes(uuid);
        } catch (NoSuchFieldError|NoClassDefFoundError|NullPointerException|IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
    public static String getTotalStorageText(Context context){
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        int api = Build.VERSION.SDK_INT;
        long total = 0;
        // 需要反射获取
        try {
            if (api<Build.VERSION_CODES.M) {
                // getVolumeList is called reflectively. getPathFile is resolved once from the
                // first volume and reused for all later ones.
                Method method = StorageManager.class.getDeclaredMethod("getVolumeList");
                StorageVolume[] volumes = (StorageVolume[]) method.invoke(storageManager);
                if (volumes != null) {
                    method = null;
                    for (StorageVolume volume : volumes) {
                        if (method == null) {
                            method = volume.getClass().getDeclaredMethod("getPathFile");
                        }
                        final File file = (File) method.invoke(volume);
                        total += file.getTotalSpace();
                    }
                }
                // A null volume list leaves the total at 0, which formats as "0B".
                return formatSize(total,1000);
            } else {
                try {
                    Method method = StorageManager.class.getDeclaredMethod("getVolumes");
                    @SuppressWarnings("unchecked")
                    List<Object> volumes = (List<Object>) method.invoke(storageManager);
                    String totalText = "unknown";
                    for (Object volume : volumes){
                        Class<?> volumeClass = volume.getClass();
                        Field type = volumeClass.getField("type");
                        int typeInt = type.getInt(volume);
                        Log.d("storage", "type: "+typeInt);
                        // 1: 内部私有存储卷
                        if(typeInt==1){
                            long totalByte = 0;
                            // From O the size comes from StorageStatsManager by the volume's
                            // filesystem UUID, and on API 25 alone from getPrimaryStorageSize. On
                            // 23 and 24 totalByte stays 0, and the path check below supplies the
                            // size.
                            if (api >= Build.VERSION_CODES.O) {
                                Method getFsUuid = volume.getClass().getDeclaredMethod("getFsUuid");
                                String fsUuid = (String) getFsUuid.invoke(volume);
                                totalByte = StorageUtils.getVolumeTotalBytes(context,fsUuid);
                            } else if(api >=Build.VERSION_CODES.N_MR1){
                                method = StorageManager.class.getMethod("getPrimaryStorageSize");
                                totalByte = (long) method.invoke(storageManager);
                            }

                            Method isMountedReadable = volume.getClass().getDeclaredMethod("isMountedReadable");
                            final boolean readable = (boolean) isMountedReadable.invoke(volume);
                            if (readable) {
                                Method getPath = volume.getClass().getDeclaredMethod("getPath");
                                final File path = (File) getPath.invoke(volume);
                                // The path's total space is used only when the size is still 0 and
                                // the mount is readable. An unreadable volume with no size formats
                                // as "0B".
                                if(totalByte==0){
                                    totalByte = path.getTotalSpace();
                                }
                            }
                            // If several volumes match, the last one wins. If none has type 1, the
                            // text stays "unknown".
                            totalText=formatSize(totalByte,1000);
                        }

                    }
                    return totalText;
                }catch (SecurityException ignored){// 没有授权
                    Log.e("storage","缺少权限：permission.PACKAGE_USAGE_STATS");
                    return "unknownWithNoPermission";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reflection failures, such as a method absent on this release, fall back to the
            // StatFs total.
            return getInternalStorageText();
        }


    }

    private static String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

    /**
     * 根据文件大小获得最合适的单位
     *
     * @param size     文件大小
     * @param per      单位换算基数
     * @return 对应单位文本
     */
    public static String formatSize(float size, float per) {
        int index = 0;
        // Divides until the value is no longer above per, stopping at TB. With per 1000,
        // 128,000,000,000 becomes 128GB, while exactly 1000 stays "1000B" because the test is
        // strict; %.0f rounds to a whole number.
        while (size > per && index < 4) {
            size /= per;
            index++;
        }
        return String.format(Locale.getDefault(), "%.0f%s", size, units[index]);
    }

    public static String getInternalStorageText() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        // The total in bytes is block count times block size. The available and free counts are
        // only logged.
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        long freeCount = sf.getFreeBlocks();
        Log.d("storage", "=========");
        Log.d("storage", "total = " + formatSize( (blockCount * blockSize), 1024));
        Log.d("storage", "available = " + formatSize( (availCount * blockSize), 1024));
        Log.d("storage", "free = " + formatSize( (freeCount * blockSize), 1024));
        return formatSize( (blockCount * blockSize), 1024);
    }
}
