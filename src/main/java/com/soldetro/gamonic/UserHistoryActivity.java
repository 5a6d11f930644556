/*
 * Lists the signed-in user's history documents, oldest first, in a RecyclerView fed by a
 * FirebaseUI Firestore adapter. Tapping an entry passes its id as "quizId" to a QuizFinishFrag
 * that replaces the screen's root container. The adapter listens for live changes only between
 * onStart and onStop.
 */
package com.soldetro.gamonic;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.adapter.HistoryAdapter;
import com.soldetro.gamonic.fragments.QuizFinishFrag;
import com.soldetro.gamonic.utils.History;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class UserHistoryActivity extends AppCompatActivity {
    private String currentUid;
    private FirebaseFirestore db;
    private LinearLayoutManager linearLayoutManager;
    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_history);
        currentUid= FirebaseAuth.getInstance().getCurrentUser().getUid();
        db=FirebaseFirestore.getInstance();

        Toolbar toolbar=findViewById(R.id.user_history_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView =findViewById(R.id.game_history_list);
        linearLayoutManager =new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);


        // An equality filter on userId together with ordering by timestamp needs a composite index
        // in Firestore.
        Query query = db.collection("History").whereEqualTo("userId",currentUid).orderBy("timestamp");

        FirestoreRecyclerOptions<History> options = new FirestoreRecyclerOptions.Builder<History>().setQuery(query,History.class).build();

        adapter =new HistoryAdapter(getApplicationContext(),options);
        recyclerView.setAdapter(adapter);
        // The adapter reports the tapped item's id through this callback.
        adapter.setOnItemClick(new HistoryAdapter.OnItemClick() {
            @Override
            public void getPosition(String id) {
                Bundle bundle =new Bundle();
                bundle.putString("quizId",id);
                QuizFinishFrag frag =new QuizFinishFrag();
                frag.setArguments(bundle);
                // No back-stack entry is added, so pressing back leaves the activity instead of
                // removing the fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.my_history_root,frag).commit();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches the query's snapshot listener, so rows appear and update while the screen is
        // visible.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the listener, so no updates arrive while the activity is stopped.
        adapter.stopListening();
    }

}
