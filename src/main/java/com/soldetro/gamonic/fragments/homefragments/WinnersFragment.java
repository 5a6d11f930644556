/*
 * Shows the signed-in user's History entries, newest first, in a live list. Tapping an entry opens
 * EndQuizActivity for its quizId as the root of a new task. A separate snapshot listener on the
 * same userId filter switches between the list and an empty-history animation. That listener is
 * registered in onCreateView and removed in onDestroyView, while the adapter listens only between
 * onStart and onStop. startCountAnimation counts a number up from zero into totalCoins.
 */
package com.soldetro.gamonic.fragments.homefragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.EndQuizActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.adapter.HistoryAdapter;
import com.soldetro.gamonic.utils.History;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

public class WinnersFragment extends Fragment {

    private String currentUid;
    private FirebaseFirestore db;
    private TextView totalCoins;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private HistoryAdapter historyAdapter;
    /**
     * Kept so onDestroyView can detach the empty-state listener.
     */
    private ListenerRegistration historyListener;


    int coinsTotal = 0;



    public WinnersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_winners, container, false);
        db = FirebaseFirestore.getInstance();

        recyclerView = view.findViewById(R.id.all_winners_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Descending timestamp puts the newest entry first; entries without a timestamp field are
        // left out by Firestore.
        Query query = db.collection("History").whereEqualTo("userId",currentUid).orderBy("timestamp", Query.Direction.DESCENDING);

        FirestoreRecyclerOptions<History> options = new FirestoreRecyclerOptions.Builder<History>()
                .setQuery(query, History.class)
                .build();

        historyAdapter = new HistoryAdapter(getContext(),options);
        recyclerView.setAdapter(historyAdapter);


        historyAdapter.setOnItemClick(new HistoryAdapter.OnItemClick() {
            @Override
            public void getPosition(String quizId) {
                Intent intent = new Intent(getActivity(), EndQuizActivity.class);
                // Clears the current task so EndQuizActivity becomes its only activity, and back
                // does not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("quizId",quizId);
                startActivity(intent);
            }
        });


        // The empty animation shows while there is no history. A null snapshot, which comes with an
        // error, is ignored.
        historyListener = db.collection("History").whereEqualTo("userId",currentUid).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException error) {

                if(snapshot == null){
                    return;
                }

                if(snapshot.size()<1){
                    // The animation view is looked up through the inflated view captured from
                    // onCreateView on each event.
                    LottieAnimationView empty = view.findViewById(R.id.empty_history_anim);
                    empty.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else{
                    view.findViewById(R.id.empty_history_anim).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });


        return view;
    }

    private void startCountAnimation(int total) {

        // Counts integers from 0 to total over 2000 ms; for total 500, the text climbs from 0 to
        // 500 in two seconds.
        ValueAnimator animator = ValueAnimator.ofInt(0,total);
        animator.setDuration(2000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer, written as its decimal text on each frame.
                totalCoins.setText(animation.getAnimatedValue().toString());
            }
        });

        animator.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // historyAdapter is already built because onCreateView runs before onStart.
        historyAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        historyAdapter.stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the empty-state updates for this view; a recreated view registers a new listener.
        historyListener.remove();
    }
}
