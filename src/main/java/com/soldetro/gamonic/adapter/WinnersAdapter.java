/*
 * Binds User documents from a Firestore query into user_single_item rows, taking photo, full name
 * and coin count straight from each model with no further lookups. The two callback interfaces and
 * their setters store listeners that the binding code shown here never invokes.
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
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

public class WinnersAdapter extends FirestoreRecyclerAdapter<User, WinnersAdapter.ViewHolder> {

    private Context mContext;

    OnItemClick onItemClick;

    OnEnrollClick onEnrollClick;
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    public WinnersAdapter(Context mContext, FirestoreRecyclerOptions<User> options){
        super(options);
        this.mContext = mContext;

        // Rows arrive only after the owner calls startListening on the adapter.
        notifyDataSetChanged();
    }


    public interface OnItemClick{
        /**
         * Receives a quiz's capacity, entry fee and timestamp.
         */
        void getPosition(String capacity, String entryfee, Timestamp timestamp);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    public interface OnEnrollClick{
        /**
         * Receives the enrollment details and the row's button and wrapper views.
         */
        void getPosition(String winners, Button enroll_button, String entryfee,
                         String winamount, String uid, ConstraintLayout button_wrapper);
    }

    public void setOnEnrollClick(OnEnrollClick onEnrollClick) {
        this.onEnrollClick = onEnrollClick;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position, @NonNull User model) {

        // The avatar placeholder shows while the photo loads and when profile_url cannot be
        // loaded.
        Glide.with(mContext).load(model.getProfile_url()).placeholder(R.drawable.avatar).into(holder.image);

        holder.name.setText(model.getFull_name());

        // A user with 120 coins shows "120 Coins".
        holder.coins.setText(model.getCoins() + " Coins");

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, as RecyclerView requires.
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
