/*
 * Saves a Bitmap as a PNG into the shared photo gallery and resolves a storage root path. One
 * route writes directly to a FenteRia folder under DCIM on external storage and asks the media
 * scanner to index the file. The other inserts a pending MediaStore row under Pictures/FenteRia,
 * streams the image into it, then publishes it. Both routes fall back to a name from MOtherUtils
 * when none is given, and both report success as a boolean.
 */
package com.fenteria.fenteria.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RichPictureStorageUtils {
    /**
     * 儲存圖片到相簿
     */
    public static boolean saveImage(Context context, Bitmap bm, String params) {
        String account = params;
        if (MStringUtils.isNullOrEmpty(account)) {
            account = MOtherUtils.getPictureStorageTime();
        }
        String dbFilePath = "DCIM" + File.separator + "FenteRia" + File.separator;
        String strFilePath = Environment.getExternalStorageDirectory() + File.separator + dbFilePath;
        File destDir = null;
        try {
            destDir = new File(strFilePath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            MLog.e("saveAndGetImage:" + destDir);
            // The target is <external root>/DCIM/FenteRia/<name>.png, and an existing file with
            // that name is overwritten by the FileOutputStream.
            File file = new File(destDir + "/" + account + ".png");
            MLog.e("filePath:" + file);
            FileOutputStream fos = new FileOutputStream(file);
            // Compression writes straight into the stream. When it fails, the stream is still
            // closed before false is returned.
            if (bm.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
                fos.close();
            } else {
                fos.close();
                return false;
            }
            MLog.e("saveAndGetImage:END");
            // The scan broadcast makes the new file appear in the gallery. From Android 6 on it is
            // sent only while write permission is granted. Earlier versions, where permissions are
            // granted at install time, always send it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                }
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            return true;

        } catch (FileNotFoundException e) {
            MLog.e("FileNotFoundException e.toString: " + e.toString());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            MLog.e("IOException e.toString: " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 經由MediaStore儲存圖片到相簿
     */
    public static boolean saveImageSdk30(Context context, Bitmap bm, String params) {
        String imageName = "";
        if (MStringUtils.isNullOrEmpty(params)) {
            imageName = MOtherUtils.getPictureStorageTime();
        } else {
            imageName = params;
        }
        // MediaStore keeps these times in seconds, so milliseconds are divided by 1000, and the
        // expiry is one day (86400000 ms) after now. For example, now = 1000000000000 ms gives
        // DATE_ADDED 1000000000 and DATE_EXPIRES 1000086400.
        Long timeNow = System.currentTimeMillis();

        MLog.e("saveImageToGallery2:" + imageName);
        // 首先保存图片
        ContentValues insertImage = new ContentValues();
        // RELATIVE_PATH and IS_PENDING exist only from Android 10, so this method may be called
        // only on that level or later.
        insertImage.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "FenteRia");// 设置相对路径
        insertImage.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName);// 设置文件名称
        insertImage.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");// 设置文件类型
        insertImage.put(MediaStore.MediaColumns.DATE_ADDED, timeNow / 1000);// 添加时间
        insertImage.put(MediaStore.MediaColumns.DATE_MODIFIED, timeNow / 1000);// 修改时间
        insertImage.put(MediaStore.MediaColumns.DATE_EXPIRES, (timeNow + 86400000L) / 1000L);// 一天后过期
        // IS_PENDING = 1 hides the row from other apps until the bytes are written. Together with
        // the expiry, this lets the media provider clean up an entry that is left pending.
        insertImage.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insertImage);
        if (uri == null) {
            return false;
        }
        try {
            // try-with-resources closes the stream before the row is published, so the bytes are
            // complete first. A compress failure is turned into an IOException so it takes the
            // same false path.
            try (
                    OutputStream os = resolver.openOutputStream(uri)) {
                // 通过uri与resolver取得的OutputStream写入图片
                if (!bm.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    throw new IOException("Failed to compress");
                }
            }
            // After clear(), the reused ContentValues carries only IS_PENDING = 0 and a null
            // expiry, which publishes the image and stops it from expiring.
            insertImage.clear();
            insertImage.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            insertImage.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            // 对于文件处于pending状态，其他应用无法访问，等我们处理完后更新状态
            resolver.update(uri, insertImage, null, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取SD path
     */
    public static String getSDPath(Context context) {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {             //如果SD卡存在，则获取路径
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                sdDir = context.getExternalFilesDir(null);
            } else {
                sdDir = Environment.getExternalStorageDirectory();
            }
        } else {
            sdDir = Environment.getRootDirectory();
        }
        return sdDir.toString();
    }
}
