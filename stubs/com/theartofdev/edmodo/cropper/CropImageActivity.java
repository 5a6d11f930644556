// Stand-in for Android-Image-Cropper's crop screen: answers at once with the picture uncropped,
// as a file Uri (a content Uri is first copied into the cache folder, where the cropper writes).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null && "content".equals(uri.getScheme())) {
            File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Files.copy(in, file.toPath());
                uri = Uri.fromFile(file);
            } catch (IOException | RuntimeException e) {
                uri = null;
            }
        }
        setResult(uri == null ? RESULT_CANCELED : RESULT_OK, new Intent().setData(uri));
        finish();
    }
}
