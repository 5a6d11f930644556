/*
 * Builds the home quiz screen: a horizontal strip of the ten highest-coin players' profile images,
 * a horizontal list of tournaments with winamount above 1000, and a vertical list of those at or
 * below 1000. A switch narrows the vertical list to tournaments with status "live". Both
 * tournament lists are Firestore-backed adapters. Their card taps open showQuizDialog, and their
 * enroll taps check the user's coins and free slots, write an Enrolled document keyed by the uid,
 * then deduct the fee. onCreateView creates and starts the adapters, and onStart and onStop resume
 * and pause them. A Winners document flagged isWon triggers a blocking win dialog.
 */
package com.soldetro.gamonic.fragments.homefragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.EndQuizActivity;
import com.soldetro.gamonic.MyService;
import com.soldetro.gamonic.QuizActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.adapter.ExQuizAdapter;
import com.soldetro.gamonic.adapter.QuizAdapter;
import com.soldetro.gamonic.adapter.TopPlayersAdapter;
import com.soldetro.gamonic.notification.APIService;
import com.soldetro.gamonic.utils.Quiz;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the Firestore handle, the signed-in uid and the three lists' adapters as fields, so
 * callbacks created in onCreateView, the detail dialog and the lifecycle methods all share them.
 * quizAdapter is replaced whenever the live switch flips, so code reading it always gets the
 * current instance.
 */
public class QuizFragment extends Fragment {

    /**
     * Set only once the top-players query succeeds. autoScroll reads its item count, so it stays
     * null until then.
     */
    private TopPlayersAdapter adapter;
    private RecyclerView playersList, recyclerView, exList;
    /**
     * layoutManager drives the horizontal top-players strip, and linearLayoutManager drives the
     * vertical tournament list.
     */
    private LinearLayoutManager layoutManager, linearLayoutManager;
    /**
     * Replaced by a new instance on every switch toggle. onStart, onStop and the dialog's enroll
     * button all act on whichever instance is current at that moment.
     */
    private QuizAdapter quizAdapter;
    /**
     * Created once in onCreateView. The dialog's enroll path restarts its listener alongside
     * quizAdapter.
     */
    private ExQuizAdapter exAdapter;
    private FirebaseAuth mAuth;
    /**
     * Chooses between all tournaments up to 1000 and only those with status "live" in the vertical
     * list.
     */
    private Switch showLive;
    /**
     * Profile image URLs of the top players, in coin-ranking order. The list is cleared before
     * each refill, so results never accumulate.
     */
    private List<String> userList = new ArrayList<>();
    private FirebaseFirestore db;
    /**
     * Uid of the signed-in user, or null when nobody is signed in. Every Users, Enrolled and
     * Winners document lookup below uses it as the document id.
     */
    private String currentUid;
    APIService apiService;

    /**
     * Empty public constructor, which the fragment framework uses when it recreates the fragment.
     */
    public QuizFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the whole screen in one pass. It wires the top-players strip and both tournament
     * lists with their click handlers, picks the vertical list's query from the switch's initial
     * state, and finally checks for an unseen win. The Firestore reads here are asynchronous, so
     * the strip and lists fill in after the view has been returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz, container, false);

        mAuth = FirebaseAuth.getInstance();

        playersList = view.findViewById(R.id.top_players_list);

        // Without a signed-in user, currentUid stays null, and checkWinning at the end is skipped
        // under the same condition.
        if (mAuth.getCurrentUser()!=null)
            currentUid = mAuth.getCurrentUser().getUid();

        //Handler to hide splash screen on startup
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.findViewById(R.id.main_loading_screen).setVisibility(View.GONE);
            }
        },3000);

        // Horizontal and not reversed, so the highest-ranked player (position 0) appears first.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        playersList.setLayoutManager(layoutManager);

        db = FirebaseFirestore.getInstance();
        // Ranks users by coins, highest first, and keeps at most ten. For example, balances of
        // 900, 500 and 300 give a strip in that order. A failed read leaves the strip without an
        // adapter.
        db.collection("Users").orderBy("coins", Query.Direction.DESCENDING).limit(10).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            userList.clear();
                            // Each result contributes its profile_url through toString, so every
                            // user in the top ten is expected to have that field.
                            for (QueryDocumentSnapshot snapshot:task.getResult()){
                                userList.add(snapshot.get("profile_url").toString());
                            }
                            // A new adapter is built after each successful read, once userList is
                            // fully filled, rather than notifying an existing one.
                            adapter = new TopPlayersAdapter(getActivity(), userList);
                            playersList.setAdapter(adapter);
                        }
                    }
                });

        recyclerView = view.findViewById(R.id.tournaments_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells the RecyclerView that adapter changes don't alter its own size, so
        // it can skip a full relayout on updates.
        recyclerView.setHasFixedSize(true);
        showLive = view.findViewById(R.id.show_live_quizes_btn);

        exList = view.findViewById(R.id.exclusive_tournaments_list);
        LinearLayoutManager exLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        exList.setLayoutManager(exLayoutManager);
        exList.setHasFixedSize(true);

        //Get exclusive quiz list ( with more than 1000 amount)
        Query exQuery = db.collection("QuizTournaments").whereGreaterThan("winamount", 1000);
        // The filter is strictly greater than 1000, so a tournament worth exactly 1000 appears in
        // the vertical list instead. The two winamount filters split tournaments without overlap.
        FirestoreRecyclerOptions<Quiz> exOptions = new FirestoreRecyclerOptions.Builder<Quiz>()
                .setQuery(exQuery, Quiz.class)
                .build();

        // A FirestoreRecyclerAdapter only receives data once startListening is called. It is
        // started here and again in onStart.
        exAdapter = new ExQuizAdapter(getContext(), exOptions);
        exList.setAdapter(exAdapter);
        exAdapter.startListening();

        // Tapping an exclusive card opens the same detail dialog as the vertical list, passing the
        // card's values through unchanged.
        exAdapter.setOnItemClick(new ExQuizAdapter.OnItemClick() {
            @Override
            public void getPosition(String id, String timeToStart, Timestamp timestamp, String fees, String numOfSlots, String bucketFullness) {
                showQuizDialog(id, timeToStart, timestamp, fees, numOfSlots,bucketFullness);
            }
        });

        // The enroll flow reads the user's coins, checks the fee and free slots, writes the
        // Enrolled document, then deducts the fee. The same steps are repeated in each
        // vertical-list handler and in the dialog, so a change here belongs in all of them.
        exAdapter.setOnEnrollClick(new ExQuizAdapter.OnEnrollClick() {
            @Override
            public void getPosition(String id, Button enrollBtn, String numOfSlots, String fees, String bucketFullness, ConstraintLayout backdrop) {
                // The balance is read from the user's Firestore document on each tap rather than
                // kept in a field.
                db.collection("Users").document(currentUid)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()){
                                    // getLong returns a boxed Long that is unboxed into a long
                                    // here, so the user document must hold a coins field.
                                    long coinBalance = task.getResult().getLong("coins");
                                    // Fees, slots and fullness arrive as strings and are parsed
                                    // here; a non-numeric value throws NumberFormatException. For
                                    // example, 50 coins with fees "20", bucketFullness "9" and
                                    // numOfSlots "10" passes, since 50 >= 20 and 9 < 10. With a
                                    // fullness of "10", the bucket counts as full.
                                    if (coinBalance >= Integer.parseInt(fees) && Integer.parseInt(bucketFullness)<Integer.parseInt(numOfSlots)){
                                        // The backdrop and the disabled button are set before the
                                        // write starts. The card therefore shows the enrolled
                                        // state while the request is in flight, and a second tap
                                        // cannot start another enrollment.
                                        backdrop.setVisibility(View.VISIBLE);
                                        enrollBtn.setText("Enrolled");
                                        enrollBtn.setActivated(false);
                                        enrollBtn.setEnabled(false);
                                        CollectionReference ref = db.collection("QuizTournaments")
                                                .document(id).collection("Enrolled");
                                        // This is the initial record of the user's attempt: not
                                        // yet taken, zero right and zero wrong answers, stamped
                                        // with the device's current time.
                                        Map<String , Object> enrolledData = new HashMap<>();
                                        enrolledData.put("uid", currentUid);
                                        enrolledData.put("isTaken",false);
                                        enrolledData.put("right",0);
                                        enrolledData.put("wrong",0);
                                        enrolledData.put("timestamp", Timestamp.now());
                                        // The document is keyed by the uid, so each user has at
                                        // most one Enrolled document per tournament. set replaces
                                        // any existing document, resetting its isTaken, right and
                                        // wrong fields.
                                        ref.document(currentUid).set(enrolledData)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        // Coins are deducted only after the enrollment write
                                                        // succeeds. If the write fails, no toast appears and
                                                        // the balance is untouched.
                                                        if (task.isSuccessful()){
                                                            Toast.makeText(getActivity(), "Enrolled", Toast.LENGTH_SHORT).show();
                                                            // FieldValue.increment applies the negative fee on
                                                            // the server, independent of the balance read
                                                            // earlier. For example, fees "20" lowers coins by
                                                            // 20.
                                                            backdrop.setVisibility(View.GONE);
                                                            //Deduct coins on enrollment
                                                            db.collection("Users").document(currentUid)
                                                                    .update("coins",FieldValue.increment(-Integer.parseInt(fees)));
                                                        }
                                                    }
                                                });

                                    }
                                    else {
                                        // A single message covers both rejections, because the
                                        // combined condition does not record which part failed.
                                        Toast.makeText(getActivity(), "Not enough coins or bucket is full", Toast.LENGTH_SHORT).show();
                                        backdrop.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
            }
        });

        //Get normal quiz list ( with up to 1000 amount )
        if (!showLive.isChecked()) {
            // The switch's state at inflation decides the initial query. Later toggles go through
            // the listener below, which rebuilds the adapter.
            Query query = db.collection("QuizTournaments").whereLessThanOrEqualTo("winamount", 1000);
            FirestoreRecyclerOptions<Quiz> options = new FirestoreRecyclerOptions.Builder<Quiz>()
                    .setQuery(query, Quiz.class)
                    .build();
            // Kept in quizAdapter so the toggle listener can stop it before replacing it.
            quizAdapter = new QuizAdapter(getContext(), options);
            recyclerView.setAdapter(quizAdapter);
            quizAdapter.setOnItemClick(new QuizAdapter.OnItemClick() {
                @Override
                public void getPosition(String id, String timeToStart, Timestamp timestamp, String fees, String numOfSlots, String bucketFullness) {
                    showQuizDialog(id, timeToStart, timestamp, fees, numOfSlots,bucketFullness);
                }
            });
            // Same enroll flow as the exclusive list; see that handler for the checks and the
            // write order.
            quizAdapter.setOnEnrollClick(new QuizAdapter.OnEnrollClick() {
                @Override
                public void getPosition(String id, Button enrollBtn, String numOfSlots, String fees, String bucketFullness, ConstraintLayout backdrop) {
                    db.collection("Users").document(currentUid)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()){
                                        long coinBalance = task.getResult().getLong("coins");
                                        if (coinBalance >= Integer.parseInt(fees) && Integer.parseInt(bucketFullness)<Integer.parseInt(numOfSlots)){
                                            backdrop.setVisibility(View.VISIBLE);
                                            enrollBtn.setText("Enrolled");
                                            enrollBtn.setActivated(false);
                                            enrollBtn.setEnabled(false);
                                            CollectionReference ref = db.collection("QuizTournaments")
                                                    .document(id).collection("Enrolled");
                                            Map<String , Object> enrolledData = new HashMap<>();
                                            enrolledData.put("uid", currentUid);
                                            enrolledData.put("isTaken",false);
                                            enrolledData.put("right",0);
                                            enrolledData.put("wrong",0);
                                            enrolledData.put("timestamp", Timestamp.now());
                                            ref.document(currentUid).set(enrolledData)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()){
                                                                Toast.makeText(getActivity(), "Enrolled", Toast.LENGTH_SHORT).show();
                                                                backdrop.setVisibility(View.GONE);
                                                                db.collection("Users").document(currentUid)
                                                                        .update("coins",FieldValue.increment(-Integer.parseInt(fees)));
                                                            }
                                                        }
                                                    });

                                        }
                                        else {
                                            Toast.makeText(getActivity(), "Not enough coins or bucket is full", Toast.LENGTH_SHORT).show();
                                            backdrop.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                }
            });
            // Listening starts here. onStart calls startListening again on whichever instance is
            // current.
            quizAdapter.startListening();
        }
        else {
            // Live mode adds an equality filter on status to the same winamount limit. Only
            // tournaments with status "live" and a win amount of at most 1000 are listed.
            Query query = db.collection("QuizTournaments").whereEqualTo("status","live").whereLessThanOrEqualTo("winamount", 1000);
            FirestoreRecyclerOptions<Quiz> options = new FirestoreRecyclerOptions.Builder<Quiz>()
                    .setQuery(query, Quiz.class)
                    .build();
            quizAdapter = new QuizAdapter(getContext(), options);
            recyclerView.setAdapter(quizAdapter);
            quizAdapter.setOnItemClick(new QuizAdapter.OnItemClick() {
                @Override
                public void getPosition(String id, String timeToStart, Timestamp timestamp, String fees, String numOfSlots, String bucketFullness) {
                    showQuizDialog(id, timeToStart, timestamp, fees, numOfSlots,bucketFullness);
                }
            });
            // Enroll handler identical to the non-live branch above.
            quizAdapter.setOnEnrollClick(new QuizAdapter.OnEnrollClick() {
                @Override
                public void getPosition(String id, Button enrollBtn, String numOfSlots, String fees, String bucketFullness, ConstraintLayout backdrop) {
                    db.collection("Users").document(currentUid)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()){
                                        long coinBalance = task.getResult().getLong("coins");
                                        if (coinBalance >= Integer.parseInt(fees) && Integer.parseInt(bucketFullness)<Integer.parseInt(numOfSlots)){
                                            backdrop.setVisibility(View.VISIBLE);
                                            enrollBtn.setText("Enrolled");
                                            enrollBtn.setActivated(false);
                                            enrollBtn.setEnabled(false);
                                            CollectionReference ref = db.collection("QuizTournaments")
                                                    .document(id).collection("Enrolled");
                                            Map<String , Object> enrolledData = new HashMap<>();
                                            enrolledData.put("uid", currentUid);
                                            enrolledData.put("isTaken",false);
                                            enrolledData.put("right",0);
                                            enrolledData.put("wrong",0);
                                            enrolledData.put("timestamp", Timestamp.now());
                                            ref.document(currentUid).set(enrolledData)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()){
                                                                Toast.makeText(getActivity(), "Enrolled", Toast.LENGTH_SHORT).show();
                                                                backdrop.setVisibility(View.GONE);
                                                                db.collection("Users").document(currentUid)
                                                                        .update("coins",FieldValue.increment(-Integer.parseInt(fees)));
                                                            }
                                                        }
                                                    });

                                        }
                                        else {
                                            Toast.makeText(getActivity(), "Not enough coins or bucket is full", Toast.LENGTH_SHORT).show();
                                            backdrop.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                }
            });
            quizAdapter.startListening();
        }


        // Each toggle tears down the current vertical-list adapter and installs a fresh one with
        // the matching query, re-attaching both click handlers. This is needed because the query
        // is fixed in the adapter's options when it is built.
        showLive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stopping first detaches the old adapter's snapshot listener, so it no longer
                // receives updates after being replaced.
                quizAdapter.stopListening();
                if (isChecked) {
                    Query query = db.collection("QuizTournaments").whereEqualTo("status","live")
                            .whereLessThanOrEqualTo("winamount",1000);
                    FirestoreRecyclerOptions<Quiz> options = new FirestoreRecyclerOptions.Builder<Quiz>()
                            .setQuery(query, Quiz.class)
                            .build();
                    quizAdapter = new QuizAdapter(getContext(), options);
                    // Setting the new adapter on the RecyclerView discards the old adapter's
                    // cards.
                    recyclerView.setAdapter(quizAdapter);
                    quizAdapter.setOnItemClick(new QuizAdapter.OnItemClick() {
                        @Override
                        public void getPosition(String id, String timeToStart, Timestamp timestamp, String fees, String numOfSlots, String bucketFullness) {
                            showQuizDialog(id, timeToStart, timestamp, fees, numOfSlots,bucketFullness);
                        }
                    });
                    quizAdapter.setOnEnrollClick(new QuizAdapter.OnEnrollClick() {
                        @Override
                        public void getPosition(String id, Button enrollBtn, String numOfSlots, String fees, String bucketFullness, ConstraintLayout backdrop) {
                            db.collection("Users").document(currentUid)
                                    .get()
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.isSuccessful()){
                                                long coinBalance = task.getResult().getLong("coins");
                                                if (coinBalance >= Integer.parseInt(fees) && Integer.parseInt(bucketFullness)<Integer.parseInt(numOfSlots)){
                                                    backdrop.setVisibility(View.VISIBLE);
                                                    enrollBtn.setText("Enrolled");
                                                    enrollBtn.setActivated(false);
                                                    enrollBtn.setEnabled(false);
                                                    CollectionReference ref = db.collection("QuizTournaments")
                                                            .document(id).collection("Enrolled");
                                                    Map<String , Object> enrolledData = new HashMap<>();
                                                    enrolledData.put("uid", currentUid);
                                                    enrolledData.put("isTaken",false);
                                                    enrolledData.put("right",0);
                                                    enrolledData.put("wrong",0);
                                                    enrolledData.put("timestamp", Timestamp.now());
                                                    ref.document(currentUid).set(enrolledData)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()){
                                                                        Toast.makeText(getActivity(), "Enrolled", Toast.LENGTH_SHORT).show();
                                                                        backdrop.setVisibility(View.GONE);
                                                                        db.collection("Users").document(currentUid)
                                                                                .update("coins",FieldValue.increment(-Integer.parseInt(fees)));
                                                                    }
                                                                }
                                                            });

                                                }
                                                else {
                                                    Toast.makeText(getActivity(), "Not enough coins or bucket is full", Toast.LENGTH_SHORT).show();
                                                    backdrop.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                    // The new adapter must be started explicitly, because onStart only runs on
                    // lifecycle changes, not on toggles.
                    quizAdapter.startListening();
                }
                else {
                    // Unchecking restores the query with no status filter and the same 1000 limit.
                    Query query = db.collection("QuizTournaments").whereLessThanOrEqualTo("winamount",1000);
                    FirestoreRecyclerOptions<Quiz> options = new FirestoreRecyclerOptions.Builder<Quiz>()
                            .setQuery(query, Quiz.class)
                            .build();
                    quizAdapter = new QuizAdapter(getContext(), options);
                    recyclerView.setAdapter(quizAdapter);
                    quizAdapter.setOnItemClick(new QuizAdapter.OnItemClick() {
                        @Override
                        public void getPosition(String id, String timeToStart, Timestamp timestamp, String fees, String numOfSlots, String bucketFullness) {
                            showQuizDialog(id, timeToStart, timestamp, fees, numOfSlots,bucketFullness);
                        }
                    });
                    quizAdapter.setOnEnrollClick(new QuizAdapter.OnEnrollClick() {
                        @Override
                        public void getPosition(String id, Button enrollBtn, String numOfSlots, String fees, String bucketFullness, ConstraintLayout backdrop) {
                            db.collection("Users").document(currentUid)
                                    .get()
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.isSuccessful()){
                                                long coinBalance = task.getResult().getLong("coins");
                                                if (coinBalance >= Integer.parseInt(fees) && Integer.parseInt(bucketFullness)<Integer.parseInt(numOfSlots)){
                                                    backdrop.setVisibility(View.VISIBLE);
                                                    enrollBtn.setText("Enrolled");
                                                    enrollBtn.setActivated(false);
                                                    enrollBtn.setEnabled(false);
                                                    CollectionReference ref = db.collection("QuizTournaments")
                                                            .document(id).collection("Enrolled");
                                                    Map<String , Object> enrolledData = new HashMap<>();
                                                    enrolledData.put("uid", currentUid);
                                                    enrolledData.put("isTaken",false);
                                                    enrolledData.put("right",0);
                                                    enrolledData.put("wrong",0);
                                                    enrolledData.put("timestamp", Timestamp.now());
                                                    ref.document(currentUid).set(enrolledData)
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()){
                                                                        Toast.makeText(getActivity(), "Enrolled", Toast.LENGTH_SHORT).show();
                                                                        backdrop.setVisibility(View.GONE);
                                                                        db.collection("Users").document(currentUid)
                                                                                .update("coins",FieldValue.increment(-Integer.parseInt(fees)));
                                                                    }
                                                                }
                                                            });

                                                }
                                                else {
                                                    Toast.makeText(getActivity(), "Not enough coins or bucket is full", Toast.LENGTH_SHORT).show();
                                                    backdrop.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                        }
                    });
                    quizAdapter.startListening();
                }
            }
        });

        // Only a signed-in user has a uid whose Winners document can be looked up.
        if (mAuth.getCurrentUser()!=null){
            checkWinning();
        }
        return view;
    }

    /**
     * Shows a one-time win notice. It reads Winners/{uid} and, when isWon is true, opens a
     * non-cancelable dialog showing the coin amount. The flag is cleared only through the dialog's
     * exit button, so the notice reappears on each creation of this view until the user exits it.
     */
    private void checkWinning() {
        db.collection("Winners").document(currentUid).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            // A missing document means the user has no win record, and nothing is
                            // shown.
                            if (task.getResult().exists()){
                                // isWon is unboxed by the if below, so an existing Winners
                                // document must hold that field.
                                Boolean tournamentWon = task.getResult().getBoolean("isWon");
                                Long coinAmount = task.getResult().getLong("coins");
                                if (tournamentWon){
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    // Non-cancelable, so back presses and outside taps cannot
                                    // close it without going through the exit button, which is
                                    // what resets isWon.
                                    dialog.setCancelable(false);
                                    dialog.setContentView(R.layout.win_dialog);
                                    Button exit = dialog.findViewById(R.id.exit_win_btn);
                                    TextView info = dialog.findViewById(R.id.textView7);
                                    // For example, a coins value of 250 reads "You have won 250
                                    // coins from the previous tournament".
                                    info.setText("You have won " + coinAmount + " coins from the previous tournament");
                                    exit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The dialog closes once the update completes, whether
                                            // or not it succeeded, since the listener does not
                                            // check isSuccessful.
                                            db.collection("Winners").document(currentUid)
                                                    .update("isWon",false)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                dialog.dismiss();
                                                        }
                                                    });
                                        }
                                    });

                                    dialog.show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds the tournament detail dialog. buttonTxt is the card's start-time label, timestamp is
     * its start time, and the last three strings feed the enroll check. Two reads of the
     * tournament document fill the prize and fee texts. A read of its Enrolled collection then
     * sets the entry count and which buttons show. The backdrop covers the dialog until that last
     * read finishes.
     */
    private void showQuizDialog(String id, String buttonTxt, Timestamp timestamp, String entryFee, String numOfSlots, String bucketFullness) {
        Dialog dialog = new Dialog(getActivity(),R.style.PauseDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.quiz_alert_dialog);
        TextView entries = dialog.findViewById(R.id.quiz_dialog_entries);
        TextView entryFees = dialog.findViewById(R.id.quiz_dialog_entryfee);
        TextView totalWinning = dialog.findViewById(R.id.quiz_dialog_totalwinning);
        // Loading overlay. It is shown before the reads and hidden when the Enrolled count arrives
        // or when the enroll check rejects.
        FrameLayout frameLayout = dialog.findViewById(R.id.quiz_dialog_backdrop);
        TextView infoText = dialog.findViewById(R.id.textView10);
        ImageView preview = dialog.findViewById(R.id.dialog_preview);


        // Fills the preview image, total prize and reward text. imageFile and winners are
        // converted with toString, so both fields must be present.
        db.collection("QuizTournaments").document(id).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            String urlString = task.getResult().get("imageFile").toString();
                            // Glide loads the image asynchronously into the preview, using the
                            // fragment's context at callback time.
                            Glide.with(getContext()).load(urlString).into(preview);
                            Long winAmount = task.getResult().getLong("winamount");
                            String winners = task.getResult().get("winners").toString();
                            totalWinning.setText("Total Winning: " + winAmount);
                            // For example, winners 3 and winamount 500 give "Top 3 players will be
                            // rewarded by 500 coins after the end of tournament".
                            infoText.setText("Top " + winners + " players will be rewarded by " + winAmount + " coins after the end of tournament");
                        }
                    }
                });
        frameLayout.setVisibility(View.VISIBLE);

        Button enterBtn = dialog.findViewById(R.id.quiz_dialog_enter);
        Button exitButton = dialog.findViewById(R.id.quiz_dialog_exit);
        Button enrollBtn = dialog.findViewById(R.id.quiz_dialog_enroll);

        // Until the start time passes, the button shows the card's label and stays disabled.
        enterBtn.setText(buttonTxt);
        enterBtn.setEnabled(false);

        // Timestamp seconds are scaled to milliseconds to compare with System.currentTimeMillis.
        // The nanosecond part is dropped, so precision is whole seconds; for example, 120 seconds
        // becomes 120000 ms.
        long time = timestamp.getSeconds()*1000;
        long currentTime = System.currentTimeMillis();
        // Only a start time strictly in the past enables entry. The check runs once when the
        // dialog opens and is not re-evaluated while it stays open.
        if (time < currentTime){
            enterBtn.setText("ENTER");
            enterBtn.setEnabled(true);
        }

        Button dashBoard = dialog.findViewById(R.id.go_to_dash_btn);

        // Second read of the same document, this time for the entry fee. It is chained to the
        // Enrolled read, so the backdrop waits for both.
        DocumentReference docRef = db.collection("QuizTournaments").document(id);
        docRef.get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                                // entryfee is read here for display only. The enroll button still
                                // checks and deducts the entryFee argument.
                                String fee = task.getResult().get("entryfee").toString();
                            entryFees.setText("Entry Fee: " + fee);
                            docRef.collection("Enrolled").get()
                                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                            if (task.isSuccessful()){
                                                // Counts every Enrolled document while scanning for
                                                // the current user's record. For example, three
                                                // enrolled users give "Entries: 3".
                                                int index = 0;
                                                for (DocumentSnapshot snapshot: task.getResult().getDocuments()){
                                                    index++;
                                                    String uid = snapshot.get("uid").toString();
                                                    Boolean isTaken = snapshot.getBoolean("isTaken");
                                                    // The current user's own record picks the buttons: a
                                                    // taken quiz leads to the dashboard, and an untaken
                                                    // one shows the enter button. With no record, the
                                                    // layout's default visibility stays.
                                                    if (uid.equals(currentUid)){
                                                            if (isTaken){
                                                                enterBtn.setVisibility(View.GONE);
                                                                enrollBtn.setVisibility(View.GONE);
                                                                dashBoard.setVisibility(View.VISIBLE);
                                                            }
                                                            else {
                                                                enterBtn.setVisibility(View.VISIBLE);
                                                                enrollBtn.setVisibility(View.GONE);
                                                            }
                                                        }
                                                }
                                                int fees = Integer.parseInt(fee);
                                                entries.setText("Entries: " + index);
                                                // Reached only when the Enrolled read succeeds.
                                                // Otherwise the backdrop stays over the dialog.
                                                frameLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                        }
                    }
                });


        // Entering closes the dialog first, then passes the tournament id to QuizActivity as
        // quizId.
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
                        Intent intent = new Intent(getActivity(), QuizActivity.class);
                        intent.putExtra("quizId", id);
                        startActivity(intent);
            }
        });

        dashBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EndQuizActivity.class);
                // NEW_TASK with CLEAR_TASK makes the dashboard the root of a fresh task, so back
                // does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("quizId", id);
                startActivity(intent);
            }
        });

        // Dialog-side enroll. It uses the same checks and write as the list handlers, but relies
        // on the card values passed into this dialog and updates the dialog's buttons instead of a
        // card.
        enrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.collection("Users").document(currentUid)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()){
                                    long coinBalance = task.getResult().getLong("coins");
                                    if (coinBalance >= Integer.parseInt(entryFee) && Integer.parseInt(bucketFullness)<Integer.parseInt(numOfSlots)){
                                            // The buttons switch to the enrolled state before the
                                            // write completes.
                                            enterBtn.setVisibility(View.VISIBLE);
                                            enrollBtn.setVisibility(View.GONE);
                                            // Restarting both adapters' listeners makes them
                                            // reload their queries, so the list cards can reflect
                                            // the new enrollment. Both adapters already exist,
                                            // since onCreateView creates them before any dialog
                                            // can open.
                                            quizAdapter.stopListening();
                                            quizAdapter.startListening();
                                            exAdapter.stopListening();
                                            exAdapter.startListening();
                                            CollectionReference ref = db.collection("QuizTournaments")
                                                    .document(id).collection("Enrolled");
                                            Map<String , Object> enrolledData = new HashMap<>();
                                            enrolledData.put("uid", currentUid);
                                            enrolledData.put("isTaken",false);
                                            enrolledData.put("right",0);
                                            enrolledData.put("wrong",0);
                                            enrolledData.put("timestamp", Timestamp.now());
                                            ref.document(currentUid).set(enrolledData)
                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            // As in the list handlers, the fee is deducted only
                                                            // after the Enrolled write succeeds. For example,
                                                            // entryFee "20" lowers coins by 20.
                                                            if (task.isSuccessful()){
                                                                Toast.makeText(getActivity(), "Enrolled", Toast.LENGTH_SHORT).show();
                                                                frameLayout.setVisibility(View.GONE);
                                                                db.collection("Users").document(currentUid)
                                                                        .update("coins",FieldValue.increment(-Integer.parseInt(entryFee)));
                                                            }
                                                        }
                                                    });

                                    }
                                    else {
                                        Toast.makeText(getActivity(), "Not enough coins or bucket is full", Toast.LENGTH_SHORT).show();
                                        frameLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    dialog.dismiss();
            }
        });
        // Shown at once; the texts fill in as the reads above complete.
        dialog.show();
    }

    /**
     * Schedules MyService to run at the next local midnight and then every day. The calendar is
     * set to 12:00:00 AM today and moved one day forward; for example, when called at 3:15 PM, the
     * first run is at the following 12:00:00 AM. Request code 0 and an equal intent identify the
     * same PendingIntent, so a repeat call replaces the earlier alarm.
     */
    public void createNotification() {
        Intent myIntent = new Intent(getActivity(), MyService.class);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, myIntent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // HOUR is the 12-hour field, so AM_PM is also set to AM to land on midnight rather than
        // noon.
        calendar.set(Calendar.HOUR,0);
        calendar.set(Calendar.AM_PM,Calendar.AM);
        calendar.add(Calendar.DATE,1);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Steps the top-players strip forward one item every 800 ms in a loop. adapter must already
     * have been set by the top-players query.
     */
    public void autoScroll(){
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            int count = 0;
            @Override
            public void run() {
                // When count reaches the item count, it wraps to 0, so with 3 items the scroll
                // targets run 1, 2, 3, then 1 again. With zero items, the next check fails and the
                // loop stops without rescheduling.
                if (count == adapter.getItemCount())
                    count = 0;
                if (count < adapter.getItemCount()) {
                    playersList.smoothScrollToPosition(++count);
                    // The loop continues only because the runnable reschedules itself inside this
                    // branch. The anonymous runnable keeps its own count across runs.
                    handler.postDelayed(this, 800);
                }
            }
        }, 800);
    }

    /**
     * Resumes both list listeners whenever the fragment becomes visible again. onCreateView has
     * already run by then, so both adapters exist.
     */
    @Override
    public void onStart() {
        super.onStart();
        quizAdapter.startListening();
        exAdapter.startListening();
    }

    /**
     * Pauses the snapshot listeners while the fragment is not visible, so no list updates arrive
     * in the background.
     */
    @Override
    public void onStop() {
        super.onStop();
        quizAdapter.stopListening();
        exAdapter.stopListening();
    }

    /**
     * Hides the status and navigation bars with sticky immersive mode, in which a swipe reveals
     * them only briefly. The flags are applied only on KitKat and above, where immersive sticky
     * mode was introduced.
     */
    public void hideStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
