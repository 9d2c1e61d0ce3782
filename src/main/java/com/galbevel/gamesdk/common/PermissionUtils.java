/*
 * Checks runtime permissions for an activity and supplies the read and write external-storage
 * permissions as a ready-made array. checkPermissions returns true when a request is needed and
 * stops at the first permission that is not granted.
 */
package com.galbevel.gamesdk.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

public class PermissionUtils {


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String[] storagePermissions(){
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean checkPermissions(Activity context, String[] permission) {

        boolean needRequestPer = false;
        // An empty array skips the loop and returns false, meaning there is nothing to request.
        for(String s : permission){
            ZTGiantCommonUtils.ZTLog.d("检查1-------");
            int result = ActivityCompat.checkSelfPermission(context,s);
            if (result != PackageManager.PERMISSION_GRANTED){
                needRequestPer = true;
                break;
            }
        }
        ZTGiantCommonUtils.ZTLog.d("检查1------needRequestPer-"+needRequestPer);
        return needRequestPer;
    }

}
