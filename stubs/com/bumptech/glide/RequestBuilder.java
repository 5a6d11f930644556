// Stand-in for Glide's request (with(context).load(x)): shows the placeholder, then the picture when the model
// is a local file (path, File, file: or content: Uri). No network: other models keep the placeholder.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RequestBuilder {

    private final Context context;
    private Object model;
    private int placeholder;

    RequestBuilder(Context context) {
        this.context = context;
    }

    public RequestBuilder load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public void into(ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        Uri uri = null;
        if (model instanceof Uri) {
            uri = (Uri) model;
        } else if (model instanceof File) {
            uri = Uri.fromFile((File) model);
        } else if (model instanceof String && !((String) model).isEmpty()) {
            uri = Uri.parse((String) model);
        }
        String scheme = uri == null ? "" : uri.getScheme();
        try (InputStream in = scheme == null || scheme.equals("file") ? new FileInputStream(uri.getPath())
                : scheme.equals("content") ? context.getContentResolver().openInputStream(uri) : null) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } catch (IOException | SecurityException e) {
            // not readable: the placeholder stays
        }
    }
}
