/*
 * A row view holder whose setters look each child up by id on every call. setImageAmway downloads
 * a picture on a new thread and posts it back to the main thread, using the view's tag to drop a
 * picture that arrives after the row has been rebound to another URL.
 */
package com.fenteria.fenteria.rvutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;

import java.io.InputStream;
import java.net.URL;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public void setText(int id, String text) {
        ((TextView) itemView.findViewById(id)).setText(text);
    }

    public void setVisible(int id, boolean visible) {
        // False gives GONE, so the view also gives up its space.
        itemView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int id, int resId) {
        getImageView(id).setImageResource(resId);
    }

    public void setBackground(int id, int resId) {
        itemView.findViewById(id).setBackgroundResource(resId);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        itemView.findViewById(id).setOnClickListener(listener);
    }

    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }

    /** A prop's picture from its URL (hidden when it has none), loaded off the main thread. */
    public void setImageAmway(int id, String url) {
        ImageView view = getImageView(id);
        // The tag records the URL this view now waits for; the posted task compares against it. If
        // a row is bound to A and then reused for B, and A's download finishes late, the tag is B
        // and A's bitmap is dropped.
        view.setTag(url);
        // Clears the picture so a recycled row does not show the previous item's image while
        // loading.
        view.setImageDrawable(null);
        view.setVisibility(MStringUtils.isNullOrEmpty(url) ? View.GONE : View.VISIBLE);
        if (MStringUtils.isNullOrEmpty(url)) return;
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may only be changed on the main thread, so the bitmap is posted there.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                // A failed download is only logged, and the view stays empty but visible.
                MLog.e("setImageAmway:" + e.getMessage());
            }
        }).start();
    }
}
