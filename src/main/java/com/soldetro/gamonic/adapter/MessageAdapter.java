/*
 * Shows chat messages with the sender's avatar kept live from Users/sender and the text coloured
 * by message type. Each holder adds itself to a shared list when it is created. Bind swaps the
 * holder's profile listener for a new one, and stopListening walks the list to remove every
 * listener that is still attached.
 */
package com.soldetro.gamonic.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.utils.Message;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat list; each bind attaches a snapshot listener for the sender's profile, removed when the row
 * is bound again or the adapter stops listening.
 */
public class MessageAdapter extends FirestoreRecyclerAdapter<Message, MessageAdapter.ViewHolder> {

    private Context mContext;
    OnItemClick onItemClick;
    OnEnrollClick onEnrollClick;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    /**
     * Grows by one for each holder the RecyclerView creates, and is only read in stopListening.
     */
    private final List<ViewHolder> holders = new ArrayList<>();

    public MessageAdapter(Context mContext, FirestoreRecyclerOptions<Message> options) {
        super(options);
        this.mContext = mContext;
        notifyDataSetChanged();
    }

    public void setOnItemClick(MessageAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    public void setOnEnrollClick(MessageAdapter.OnEnrollClick onEnrollClick) {
        this.onEnrollClick = onEnrollClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private CircleImageView image;
        /**
         * The layout's own text colours are captured once so every bind can restore them before
         * applying a type colour.
         */
        private ColorStateList color;
        private ListenerRegistration registration;

        public ViewHolder(View itemView) {
            super(itemView);
            holders.add(this);
            text = itemView.findViewById(R.id.message_user_text);
            image = itemView.findViewById(R.id.message_user_image);
            color = text.getTextColors();
        }
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Message model) {
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // The previous item's listener is removed first, so only one sender's profile can update
        // this avatar.
        if (holder.registration != null) {
            holder.registration.remove();
        }
        holder.registration = db.collection("Users").document(model.getSender())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                        // A null snapshot (an error event) leaves the avatar as it is.
                        if (value == null) return;
                        if (value.exists()){
                            String url = value.getString("profile_url");
                            Glide.with(mContext).load(url).placeholder(R.drawable.avatar).into(holder.image);
                        }
                    }
                });

        // The default colour is restored first so a recycled row does not keep red or green from
        // another message.
        holder.text.setTextColor(holder.color);
        // "admin_msg" shows red and "text_admin" shows green; every other type keeps the default
        // colour.
        if (model.getType().equals("admin_msg")){
            holder.text.setTextColor(Color.RED);
        }

        if (model.getType().equals("text_admin")){
            holder.text.setTextColor(Color.GREEN);
        }

        holder.text.setText(model.getText());

    }

    @Override
    public void stopListening() {
        // The base stops the message query; the loop then removes the per-row profile listeners
        // the base does not know about.
        super.stopListening();
        for (ViewHolder holder : holders) {
            if (holder.registration != null) {
                holder.registration.remove();
            }
        }
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false);
        return new MessageAdapter.ViewHolder(view);
    }

    /**
     * Declared for hosts, but no bind in this adapter calls it.
     */
    public interface OnItemClick{
        void getPosition(String uid, String myValue, Timestamp dateTime);
    }
    public interface OnEnrollClick{
        void getPosition(String uid, Button enrollBtn, String capacity, String entryFee, String enrolled, ConstraintLayout backdrop);
    }

}
