/*
 * Shows the signed-in user's coin balance as a list of coin amounts they can cash in, and turns
 * the chosen amount into a rupee payout order stored in Firestore. A live snapshot listener on the
 * user's document rebuilds the amount list each time the coin count changes. Choosing an amount
 * sets calculatedAmount at 10 rupees per 300 coins. The redeem button then reads calculatedAmount,
 * the chosen method and the typed address, and writes an order with status "Processing". Once the
 * write succeeds, a success panel is shown and order history opens after 3.5 seconds. The listener
 * is registered in onCreate and removed in onDestroy.
 */
package com.soldetro.gamonic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedeemCashActivity extends AppCompatActivity {
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private Spinner methodSpinner;
    private Spinner paySpinner;
    Button redeem;
    Toolbar toolbar;
    EditText address;
    TextView amountCredit;
    private FirebaseAuth mAuth;
  String currentUid;
  /**
   * Rupee value of the chosen coin amount; the pay spinner listener writes it and the redeem click
   * reads it.
   */
  int calculatedAmount;
  TextView info;
    private ProgressDialog dialog;
    private ListenerRegistration coinsListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_cash);

        toolbar =findViewById(R.id.redeem_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Redeem Cash");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAuth=FirebaseAuth.getInstance();
        // Assumes a signed-in user; this uid keys both the coin listener and every order written.
        currentUid=mAuth.getCurrentUser().getUid();
        dialog=new ProgressDialog(this);

        paySpinner=findViewById(R.id.pay_spinner);
        info=findViewById(R.id.pay_info_redeem);
        methodSpinner=findViewById(R.id.method_spinner);
        address=findViewById(R.id.redeem_pay_address);
        redeem=findViewById(R.id.redeem_btn);
        amountCredit=findViewById(R.id.redeem_pay_amount_credit);

        // Fires once with the current document and again after each change, so the amount list and
        // info text track the live balance.
        coinsListener = db.collection("Users").document(currentUid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@javax.annotation.Nullable DocumentSnapshot value, @javax.annotation.Nullable FirebaseFirestoreException error) {
                // The snapshot is null when the listener reports an error
                if(value != null && value.exists()){
                    Long credit =value.getLong("coins");
                    List<String> price= new ArrayList<>();
                    // Below 300 coins no amount is offered: the list stays empty, the empty
                    // adapter is still set below, and the button is disabled.
                    if(credit <300){
                        Toast.makeText(RedeemCashActivity.this, "Not enough money", Toast.LENGTH_SHORT).show();
                        redeem.setEnabled(false);
                        redeem.setActivated(false);
                        redeem.setText("Not Enough Money");

                    }else if(credit >=300 && credit <600){
                        price.add(0,"300");
                        info.setText("You can Redeem 10 Rs in exchange of 300 coins");
                    }
                    else if(credit >=600 && credit <900){
                        price.add(0,"300");
                        price.add(1,"600");
                        info.setText("You can Redeem 20 Rs in exchange of 600 coins");
                    }
                    else if(credit >=900 && credit <1500) {
                        price.add(0, "300");
                        price.add(1, "600");
                        price.add(2,"900");
                        info.setText("You can Redeem 30 Rs in exchange of 900 coins");
                    }
                    else if(credit >=1500 && credit <3000) {
                        price.add(0, "300");
                        price.add(1, "600");
                        price.add(2,"900");
                        price.add(3,"1500");
                        info.setText("You can Redeem 50 Rs in exchange of 1500 coins");
                    }
                    else if(credit >=3000 && credit <6000) {
                        price.add(0, "300");
                        price.add(1, "600");
                        price.add(2,"900");
                        price.add(3,"1500");
                        price.add(4,"3000");
                        info.setText("You can Redeem 100 Rs in exchange of 3000 coins");
                    }
                    else if(credit >=6000 && credit <15000) {
                        price.add(0, "300");
                        price.add(1, "600");
                        price.add(2,"900");
                        price.add(3,"1500");
                        price.add(4,"3000");
                        price.add(5,"6000");
                        info.setText("You can Redeem 200 Rs in exchange of 6000 coins");
                    }
                    else  {
                        price.add(0, "300");
                        price.add(1, "600");
                        price.add(2,"900");
                        price.add(3,"1500");
                        price.add(4,"3000");
                        price.add(5,"6000");
                        price.add(6,"15000");
                        info.setText("You can Redeem 500 Rs in exchange of 15000 coins");
                    }
                    // A new adapter is built on every snapshot, so the list is replaced rather
                    // than added to.
                    ArrayAdapter arrayadapter=new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_item,price);
                    paySpinner.setAdapter(arrayadapter);
                    // Puts the smallest tier first, so the default choice is always the cheapest
                    // amount.
                    paySpinner.setSelection(0,false);

                }
            }
        });

        List<String> method= new ArrayList<>();
        method.add("Paypal");
        method.add("Paytm");
        ArrayAdapter arrayadapter=new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_item,method);
        methodSpinner.setAdapter(arrayadapter);
        methodSpinner.setSelection(0,false);
        methodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               // Position 1 is the second entry of the method list, which takes a numeric id; any
               // other position takes an email-style address.
               if(i==1){
                   address.setInputType(InputType.TYPE_CLASS_NUMBER);
                   address.setHint("Your Paytm address");


               }else{
                   address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                   address.setHint("Your Paypal account address");

               }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        paySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long  l) {
                // The spinner items are the numeric strings from the tier list, so they parse as
                // ints.
                int pay=Integer.parseInt(adapterView.getSelectedItem().toString());
                // Integer division is exact, because every tier is a multiple of 300; for example,
                // 1500 gives 15000/300 = 50 and 15000 gives 500.
                calculatedAmount=(pay*10)/300;
                amountCredit.setText(calculatedAmount+" Rs");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String payment =paySpinner.getSelectedItem().toString();
                String method=methodSpinner.getSelectedItem().toString();
                String payAddress=address.getText().toString();
                // Payment and method come from fixed lists, so in practice this check gates on the
                // address; an empty address does nothing and shows no message.
                if(!TextUtils.isEmpty(payment) && !TextUtils.isEmpty(method) && !TextUtils.isEmpty(payAddress)){
                    dialog.setMessage("Processing...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Passes the rupee value, not the coin count, so the stored order amount is in
                    // rupees.
                    proceedPayment(calculatedAmount,method,payAddress);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the snapshot listener so it stops updating views of a destroyed activity.
        coinsListener.remove();
    }

    private void proceedPayment(int pay, String method, String payAddress) {
       final FrameLayout frameLayout =findViewById(R.id.payment_success);
        // document() makes a new random id on the client without writing anything; the same id is
        // used for the document and stored in its "uid" field.
        String orderId=db.collection("Orders").document().getId();
        HashMap<String,Object> model=new HashMap<>();
        model.put("userId",currentUid);
        model.put("uid",orderId);
        model.put("amount",pay);
        model.put("method",method);
        model.put("address",payAddress);
        model.put("timestamp",Timestamp.now());
        model.put("status","Processing");
        // The completion listener runs on the main thread, so it can touch views directly.
        db.collection("Orders").document(orderId).set(model).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()){
                    dialog.dismiss();
                    frameLayout.setVisibility(View.VISIBLE);
                    // A Handler built with no arguments uses this thread's looper, so the
                    // navigation runs on the main thread after the success panel has shown for
                    // 3500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent =new Intent(RedeemCashActivity.this,OrderHistoryActivity.class);
                            // If OrderHistoryActivity is already in the back stack, the activities
                            // above it are cleared instead of a second copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    },3500);
                }else{
                    // hide() keeps the dialog object, so the next click can show it again.
                    dialog.hide();
                    Toast.makeText(RedeemCashActivity.this, "Error...please try again after some time", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
}
