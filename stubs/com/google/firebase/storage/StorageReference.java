// Stand-in for Firebase Storage's StorageReference: one file under the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StorageReference {
    private final File file;

    StorageReference(File file) { this.file = file; }

    // Each path segment becomes a safe file name.
    public StorageReference child(String path) {
        File f = file;
        for (String segment : path.split("/")) {
            String name = URLEncoder.encode(segment, StandardCharsets.UTF_8);
            f = segment.isEmpty() ? f : new File(f, name.matches("\\.+") ? name.replace(".", "%2E") : name);
        }
        return new StorageReference(f);
    }

    /**
     * Writes synchronously, unlike Firebase Storage's background upload.
     */
    public UploadTask putBytes(byte[] bytes) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return new UploadTask(new UploadTask.TaskSnapshot(), null);
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    /**
     * Gives a local file Uri, unlike Firebase Storage's https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        return file.isFile() ? new Task<>(Uri.fromFile(file), null)
                : new Task<>(null, new FileNotFoundException("Object does not exist: " + file));
    }
}
