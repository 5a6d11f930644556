/*
 * A dialog without a title bar and with a yes button. A click dismisses it, and a click on btn_yes
 * also shows a "Click on Bet" toast. onCreate sets up the layout and listener, and also reads the
 * signed-in user's UID and a Firestore instance.
 */
package com.soldetro.gamonic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class CustomDialogClass extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Dialog dialog;
    public Button yes, no;
    private FirebaseAuth mAuth;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private String  currentUid;

    public CustomDialogClass(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user, because getCurrentUser() is dereferenced without a check.
        currentUid = mAuth.getCurrentUser().getUid();
        yes = findViewById(R.id.btn_yes);
        yes.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                dismiss();
                Toast.makeText(getContext(), "Click on Bet", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        // Runs for every click, so a click reaching this listener from any view closes the dialog.
        dismiss();
    }
}
