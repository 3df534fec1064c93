/*
 * Checks the storage read and write permissions before files are saved, requests them from the
 * user under one request code, and reads the grant results that come back for that request.
 */
package com.fenteria.fenteria.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PerUtils {
    public static int REQUEST_CODE_WRITE = 1001;

    public static boolean checkPerWRITE(Activity mActivity){
        // From Android 10 on, no storage permission is requested here and the check always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int i = 0; i < permission.length; i++) {
            // The first missing permission triggers one request for both permissions. Returning
            // false tells the caller to wait for the result.
            if (mActivity.checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                mActivity.requestPermissions(permission, REQUEST_CODE_WRITE);
                return false;
            }
        }
        return true;
    }


    //判断授权返回
    public static boolean checkPermissionResult(int[] grantResults) {
        // A null array counts as granted, and any single denied entry makes the result false.
        if (grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }
}
