/*
 * Shows one room from the Rooms collection, named by the roomId extra. Its title and bet stay in
 * step with the room document, its Messages subcollection appears as a live chat in time order,
 * and the send button adds text messages. When the signed-in user owns the room, the activity
 * marks it live on opening and not live in onDestroy, and isOwner carries that decision between
 * the two. The bet button opens CustomDialogClass.
 */
package com.soldetro.gamonic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.soldetro.gamonic.adapter.MessageAdapter;
import com.soldetro.gamonic.utils.Message;

import java.util.HashMap;
import java.util.Map;

public class WheelActivity extends AppCompatActivity {

    private DocumentReference roomRef;
    private MessageAdapter adapter;
    private String currentUid;
    /**
     * Set only after the asynchronous owner check succeeds. It stays false if that read fails, so
     * onDestroy then leaves isLive alone.
     */
    private boolean isOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel);
        currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        roomRef = FirebaseFirestore.getInstance().collection("Rooms").document(getIntent().getStringExtra("roomId"));

        TextView title = findViewById(R.id.wheel_title);
        TextView bet = findViewById(R.id.wheel_bet);
        roomRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                // A snapshot with an error arrives with a null value, and a deleted room does not
                // exist. Both cases leave the labels as they were.
                if (value != null && value.exists()) {
                    title.setText(value.getString("title"));
                    bet.setText("Wheel Bet: " + value.getLong("bet") + " coins");
                }
            }
        });

        // The owner's presence keeps the room live
        roomRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // The owner field is compared with the current uid, so a missing owner never
                // matches.
                if (task.isSuccessful() && currentUid.equals(task.getResult().getString("owner"))) {
                    isOwner = true;
                    roomRef.update("isLive", true);
                }
            }
        });

        RecyclerView messages = findViewById(R.id.wheel_messages_list);
        messages.setLayoutManager(new LinearLayoutManager(this));
        // Ascending timestamps put the oldest message at the top.
        Query query = roomRef.collection("Messages").orderBy("timestamp");
        FirestoreRecyclerOptions<Message> options = new FirestoreRecyclerOptions.Builder<Message>()
                .setQuery(query, Message.class)
                .build();
        adapter = new MessageAdapter(this, options);
        messages.setAdapter(adapter);

        EditText text = findViewById(R.id.wheel_message_edit);
        Button send = findViewById(R.id.wheel_send_btn);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = text.getText().toString();
                // Empty input is ignored, but spaces alone still count as a message.
                if (!TextUtils.isEmpty(message)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("sender", currentUid);
                    map.put("text", message);
                    map.put("type", "text");
                    // The timestamp comes from the device clock, and the chat list is ordered by
                    // it.
                    map.put("timestamp", Timestamp.now());
                    roomRef.collection("Messages").document().set(map);
                    // The field is cleared right away, without waiting for the write to finish.
                    text.setText("");
                }
            }
        });

        Button betBtn = findViewById(R.id.wheel_bet_btn);
        betBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialogClass(WheelActivity.this).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The chat list follows Firestore only between onStart and onStop.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears isLive only when this session set it.
        if (isOwner) {
            roomRef.update("isLive", false);
        }
    }
}
