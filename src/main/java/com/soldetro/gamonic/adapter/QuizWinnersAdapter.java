/*
 * Shows the players of a quiz-results query as rows of user_single_item. Each row takes its photo
 * and full name from a separate Users document, looked up by the bound model's uid, and puts the
 * row position plus one in the coins view as a rank. The rank follows the order of the query
 * passed in through the options. The two callback interfaces are stored through their setters and
 * handed nothing by the binding code here.
 */
package com.soldetro.gamonic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.utils.User;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

public class QuizWinnersAdapter extends FirestoreRecyclerAdapter<User, QuizWinnersAdapter.ViewHolder> {

    private Context mContext;

    OnItemClick onItemClick;

    OnEnrollClick onEnrollClick;
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    public QuizWinnersAdapter(Context mContext, FirestoreRecyclerOptions<User> options){
        super(options);
        this.mContext = mContext;

        // The options object already holds the query, and rows come from it once the owner calls
        // startListening.
        notifyDataSetChanged();
    }


    public interface OnItemClick{
        /**
         * Receives a quiz's capacity, entry fee and timestamp as given by whoever invokes it.
         */
        void getPosition(String capacity, String entryfee, Timestamp timestamp);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    public interface OnEnrollClick{
        /**
         * Receives the strings and views needed to run an enrollment from a row: winner count,
         * fee, prize, uid, and the button with its wrapper.
         */
        void getPosition(String winners, Button enroll_button, String entryfee,
                         String winamount, String uid, ConstraintLayout button_wrapper);
    }

    public void setOnEnrollClick(OnEnrollClick onEnrollClick) {
        this.onEnrollClick = onEnrollClick;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position, @NonNull User model) {
        // The shared Firestore instance is fetched again on every bind and kept in the field; it
        // is used only for the Users lookup below.
        db = FirebaseFirestore.getInstance();
        // The Users lookup is asynchronous, so the holder may already be rebound to another row
        // when it completes; the tag tells the callback so and it writes nothing.
        holder.itemView.setTag(model.getUid());
        // A single get rather than a snapshot listener, so a later change to the Users document
        // does not redraw the row.
        db.collection("Users").document(model.getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A failed lookup, or a holder whose tag now holds another uid, leaves the row
                // showing whatever it held before.
                if (task.isSuccessful() && model.getUid().equals(holder.itemView.getTag())) {
                    String profileImage = task.getResult().get("profile_url").toString();
                    Glide.with(mContext).load(profileImage).into(holder.image);

                    String userName = task.getResult().get("full_name").toString();
                    String userEmail = task.getResult().get("email").toString();

                    holder.name.setText(userName);
                    // position is captured at bind time, so the third row (position 2) shows "3"
                    // even if the list shifts before the lookup returns.
                    holder.coins.setText(String.valueOf(position + 1));
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_single_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name,email,coins;
        private CircleImageView image;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.user_single_name);
            email = itemView.findViewById(R.id.user_single_email);
            image = itemView.findViewById(R.id.user_single_image);
            coins = itemView.findViewById(R.id.user_single_coins);
        }
    }
}
