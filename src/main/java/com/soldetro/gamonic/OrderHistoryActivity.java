/*
 * Shows the signed-in user's orders, newest first, in a live list that follows Firestore while the
 * activity is started.
 */
package com.soldetro.gamonic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.soldetro.gamonic.adapter.OrderAdapter;
import com.soldetro.gamonic.utils.Order;

public class OrderHistoryActivity extends AppCompatActivity {

    private OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Orders");

        // A user must be signed in, because getCurrentUser() is used without a null check.
        String currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Only documents whose userId equals the current uid are listed, sorted by timestamp
        // descending. Firestore answers an equality filter combined with an order on another field
        // only when a composite index on both fields exists.
        Query query = FirebaseFirestore.getInstance().collection("Orders").whereEqualTo("userId", currentUid)
                .orderBy("timestamp", Query.Direction.DESCENDING);
        FirestoreRecyclerOptions<Order> options = new FirestoreRecyclerOptions.Builder<Order>()
                .setQuery(query, Order.class)
                .build();
        RecyclerView recyclerView = findViewById(R.id.list_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderAdapter(this, options);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the query streams updates only while the screen is visible.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }
}
