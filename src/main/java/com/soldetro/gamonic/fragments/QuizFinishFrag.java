/*
 * Shows the results screen for the quiz whose id arrives in the "quizId" argument. A snapshot
 * listener on the quiz document fills in the title, preview and reward note, and each update
 * re-registers a nested listener on the current user's Enrolled document that reveals the
 * dashboard and shows their right and wrong counts. A one-time ascending query over finished
 * entries works out the user's rank, and QuizWinnersAdapter lists the same entries in descending
 * order. The adapter listens only between onStart and onStop, and both snapshot listeners are
 * removed in onDestroyView.
 */
package com.soldetro.gamonic.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.adapter.QuizWinnersAdapter;
import com.soldetro.gamonic.utils.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public class QuizFinishFrag extends Fragment {

    private String quizId;
    private FirebaseFirestore db;
    private QuizWinnersAdapter winnersAdapter;

    private LinearLayoutManager linearLayoutManager;

    private FirebaseAuth mAuth;
    private  String currentUid;

    /*DASHBOARD*/
    private NestedScrollView dashboard;
    private TextView correct, incorrect, rank, note, quizTitle;
    private ImageView preview;
    private RecyclerView playersList;
    /**
     * Both registrations are kept so that onDestroyView can detach them; enrolledListener is also
     * swapped on each quiz update.
     */
    private ListenerRegistration quizListener, enrolledListener;


    public QuizFinishFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quiz_finish_frag, container, false);

        /*Extracting quizId from the fragment arguments*/
        quizId = getArguments().getString("quizId");


        dashboard = view.findViewById(R.id.dashboard_view);
        correct = view.findViewById(R.id.dashboard_right);
        incorrect = view.findViewById(R.id.dashboard_wrong);
        rank = view.findViewById(R.id.dashboard_rank);
        preview = view.findViewById(R.id.dashboard_image);
        quizTitle = view.findViewById(R.id.dashboard_text);
        playersList = view.findViewById(R.id.dashboard_winners_list);
        note = view.findViewById(R.id.dashboard_note_for_user);


        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();

        // A signed-in user is required here, since their uid selects the Enrolled document and
        // picks out the rank row.
        currentUid = mAuth.getCurrentUser().getUid();

        quizListener = db.collection("QuizTournaments").document(quizId)
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                        if (value != null && value.exists()) {
                            String cap = value.get("capacity").toString();
                            String entryFee = value.get("entryfee").toString();
                            String previewUrl = value.get("imageFile").toString();
                            String title = value.get("title").toString();
                            String winners = value.get("winners").toString();
                            Long winAmount = value.getLong("winamount");

                            // With winners "3" and winamount 50 the note reads "Top 3 players will
                            // be rewarded 50 coins each".
                            note.setText("Top " + winners + " players will be rewarded " + winAmount + " coins each");


                            Glide.with(getContext()).load(previewUrl).into(preview);
                            quizTitle.setText(title + "( Live )");

                            /*User's answer details*/
                            if (enrolledListener != null) {
                                // Without this removal each quiz update would stack another
                                // listener on the same Enrolled document.
                                enrolledListener.remove();
                            }
                            enrolledListener = db.collection("QuizTournaments")
                                    .document(quizId)
                                    .collection("Enrolled")
                                    .document(currentUid)
                                    .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                                        @Override
                                        public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                                            if (value != null && value.exists()) {
                                                // The dashboard appears only once the user's
                                                // Enrolled document exists; until then it keeps its
                                                // layout visibility.
                                                dashboard.setVisibility(View.VISIBLE);
                                                String right = value.get("right").toString();
                                                String wrong = value.get("wrong").toString();

                                                correct.setText("Right Answers: " + right);
                                                incorrect.setText("Wrong Answers: " + wrong);

                                            }
                                        }
                                    });

                        }
                    }
                });

        // Ordered by right ascending, so the best score comes last and is counted down from the
        // result size.
        db.collection("QuizTournaments")
                .document(quizId)
                .collection("Enrolled")
                .whereEqualTo("isTaken", true)
                .orderBy("right")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            int index = 0;
                            for (QueryDocumentSnapshot snapshot : task.getResult()) {

                                String uid = snapshot.get("uid").toString();
                                // index is the zero-based position of the current document in the
                                // results.
                                int mRank = task.getResult().size() - index;

                                // Only the current user's row writes the rank; if their entry is
                                // absent or not yet taken, the rank text is left unchanged.
                                if (uid.equals(currentUid)) {

                                    // With 4 results, the user at index 3 gets rank 4 - 3 = 1 and
                                    // the one at index 0 gets rank 4; equal scores still get
                                    // distinct ranks in the order returned.
                                    rank.setText("Rank: " + mRank);
                                }
                                index = index + 1;

                            }
                        }
                    }
                });


        /*WINNERS LIST*/
        linearLayoutManager = new LinearLayoutManager(getContext());
        playersList.setLayoutManager(linearLayoutManager);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        playersList.setHasFixedSize(true);

        // Descending by right, so the adapter's position-plus-one rank matches the rank computed
        // above for the same filter.
        Query winnersQuery = db.collection("QuizTournaments").document(quizId).collection("Enrolled").whereEqualTo("isTaken", true).orderBy("right", Query.Direction.DESCENDING);
        // Each Enrolled document is mapped onto User, and the adapter then reads its uid to fetch
        // the profile.
        FirestoreRecyclerOptions<User> winnersOptions = new FirestoreRecyclerOptions.Builder<User>().setQuery(winnersQuery, User.class).build();

        winnersAdapter = new QuizWinnersAdapter(getContext(), winnersOptions);
        playersList.setAdapter(winnersAdapter);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The adapter receives query snapshots only while listening, so the list is live only
        // while the fragment is started.
        winnersAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here detaches the query listener and leaves the list frozen while the fragment
        // is stopped.
        winnersAdapter.stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // quizListener is always assigned in onCreateView, so it needs no null check, unlike
        // enrolledListener, which exists only after the first quiz snapshot.
        quizListener.remove();
        if (enrolledListener != null) {
            enrolledListener.remove();
        }
    }


}
