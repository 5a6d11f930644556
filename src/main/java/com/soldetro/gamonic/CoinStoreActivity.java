/*
 * Lists the Store coin packs from Firestore, cheapest first, and credits the signed-in user's
 * Users document when a purchase goes through. A tap on a pack reaches the OnItemClick callback
 * with the pack's id, price and request id. Billing.purchase decides whether the payment
 * completed, and only then is the balance read and rewritten as the old coins plus the pack's
 * coins. The adapter follows the query live between onStart and onStop. A user must be signed in
 * before onCreate, because the uid is read there without a check.
 */
package com.soldetro.gamonic;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.soldetro.gamonic.adapter.PurchaseAdapter;
import com.soldetro.gamonic.utils.Store;

import billing.Billing;

public class CoinStoreActivity extends AppCompatActivity {

    /**
     * Created in onCreate and started or stopped with the activity's visibility, so it listens to
     * Firestore only while the screen is shown.
     */
    private PurchaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Coin Store");

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference userRef = db.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        FirestoreRecyclerOptions<Store> options = new FirestoreRecyclerOptions.Builder<Store>()
                .setQuery(db.collection("Store").orderBy("price"), Store.class)
                .build();
        RecyclerView recyclerView = findViewById(R.id.list_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseAdapter(this, options);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClick(new PurchaseAdapter.OnItemClick() {
            @Override
            public void getPosition(String id, Long price, String reqId) {
                // A refused payment ends here: the user sees a toast, and no Firestore read or
                // write happens.
                if (!Billing.purchase(id, reqId, price)) {
                    Toast.makeText(CoinStoreActivity.this, "Payment not completed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pack's coins, as the adapter shows them
                long coins = price * 30 * 60 / 100;
                // The coins computed above are price * 30 * 60 / 100 on longs, so a price of 100
                // gives 1800 and any remainder is dropped. If this read fails, nothing is written
                // and no toast appears.
                userRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // Writes the read balance plus the pack, e.g. 5000 + 1800 = 6800. The
                            // toast below shows without waiting for this write.
                            userRef.update("coins", task.getResult().getLong("coins") + coins);
                            Toast.makeText(CoinStoreActivity.this, coins + " coins added", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }
}
