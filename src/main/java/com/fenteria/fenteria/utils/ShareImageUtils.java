/*
 * Writes a Bitmap as a JPEG, either through MediaStore under DCIM or directly into the external
 * storage root, and returns a path for the saved image. saveQUp looks that path up in MediaStore,
 * saveQNext passes its file Uri to the same lookup, and both return "" when writing fails.
 */
package com.fenteria.fenteria.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.fenteria.fenteria.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShareImageUtils {
    //經由MediaStore儲存圖片方法
    public static String saveQUp(Bitmap image, Context context, String ImageFileName, int quality) {

        String savedImagePath = "";

        // "DCIM/" is used as the MediaStore RELATIVE_PATH of the new row.
        String directory_pictures = Environment.DIRECTORY_DCIM + File.separator;
        MLog.e("TAG", "文件夹目录 >>> " + directory_pictures);
        File file = new File(directory_pictures);
        if (!file.exists()) {
            file.mkdirs();
        }

        MLog.e("TAG", "文件名字 >>> " + ImageFileName);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, ImageFileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, ImageFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN is in milliseconds, unlike DATE_ADDED, which MediaStore keeps in seconds.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory_pictures);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        OutputStream outputStream = null;

        try {
            // A failure after this point, including a null Uri or stream, lands in the catch. When
            // a row was inserted, the catch deletes it so no empty gallery entry is left.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            outputStream = resolver.openOutputStream(uri);

            image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            savedImagePath = getRealPathFromURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        } finally {
            // The bitmap is recycled on every path, so callers must not draw or reuse it after
            // this call. Closing an already-closed stream here has no effect.
            image.recycle();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return savedImagePath;
    }

    /**
     * Returns the DATA column of the first row, or the Uri's own path when the query gives no
     * cursor.
     */
    private static String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = MyApp.getAppContext().getContentResolver().query(contentURI,
                null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String realPath = cursor.getString(idx);
            cursor.close();
            return realPath;
        }
    }

    /**
     * Writes ImageFileName directly in the external storage root, replacing any file with that
     * name, then asks the media scanner to index it. Unlike saveQUp, this method does not recycle
     * the bitmap.
     */
    public static String saveQNext(Bitmap image, Context context, String ImageFileName, int quality) {
        //外部儲存根目錄
        String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        Log.i("TAG", "saveQNext: >>> " + SDCardRoot);
        File file = new File(SDCardRoot);
        if (!file.exists()) {
            file.mkdirs();
        }
        Log.i("TAG", "saveQNext: "+ImageFileName);
        File fileUp = new File(SDCardRoot,ImageFileName);
        try {
            FileOutputStream fos = new FileOutputStream(fileUp);
            image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();

            Uri uri = Uri.fromFile(fileUp);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            return getRealPathFromURI(uri);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

}
