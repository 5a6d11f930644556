// Stand-in for Firebase Storage's UploadTask: an upload that is already done.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot result, Exception exception) { super(result, exception); }

    public static class TaskSnapshot {
    }
}
