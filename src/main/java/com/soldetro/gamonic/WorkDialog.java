/*
 * Dialog with no title bar that shows a help page in a WebView with JavaScript enabled. Its yes
 * button closes the dialog and shows a short toast.
 */
package com.soldetro.gamonic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class WorkDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public Dialog dialog;
    public Button yes,no;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private FirebaseAuth mAuth;
     private String currentUid;




    public WorkDialog(Activity a) {
        super(a);
        this.activity=a;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.work_dialog);
        WebView view= findViewById(R.id.works_web);
        view.loadUrl("https://app-guide.example/how-to-use");
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebChromeClient(new WebChromeClient());
        // Keeps link navigation inside this WebView rather than handing URLs to another app.
        view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
                view.loadUrl(url);
                return false;
            }
        });
        yes=findViewById(R.id.btn_yes);
        // Only the yes button is registered, so it is the only view that reaches onClick.
        yes.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // Only the yes button's id has a case here; the dismiss() after the switch closes the
        // dialog for any view routed to this listener.
        switch (view.getId()){
            case R.id.btn_yes:
                dismiss();
                Toast.makeText(getContext(),"Click on Bet",Toast.LENGTH_SHORT).show();
                break;
        }
        dismiss();
    }
}
