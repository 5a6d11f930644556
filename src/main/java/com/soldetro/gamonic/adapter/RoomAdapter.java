/*
 * Binds Room documents from a Firestore query into room_item cards that show a cover image, title,
 * wheel bet, capacity and live/offline status. Tapping a card passes the room's uid and owner id
 * to the listener registered with setOnItemClick. Offline rooms are disabled and covered by a
 * backdrop, so touch does not fire their click listener.
 */
package com.soldetro.gamonic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.utils.Room;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class RoomAdapter extends FirestoreRecyclerAdapter<Room, RoomAdapter.ViewHolder> {

    private Context mContext;

    OnItemClick onItemClick;
    private FirebaseAuth mAuth;
    private FirebaseFirestore db;

    public RoomAdapter(Context mContext, FirestoreRecyclerOptions<Room> options){
        super(options);
        this.mContext = mContext;

        notifyDataSetChanged();
    }


    public interface OnItemClick{
        /**
         * Gets the tapped room's uid and the uid of its owner.
         */
        void getPosition(String roomId,String ownerID);
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position, @NonNull Room model) {
        // The avatar drawable is shown while the cover loads, and also when the preview URL cannot
        // be loaded.
        Glide.with(mContext)
                .load(model.getPreview())
                .placeholder(R.drawable.avatar)
                .into(holder.cover);

        holder.title.setText(model.getTitle());

        // A bet of 50 reads "Wheel Bet: 50 coins"; the value is concatenated as is, with no
        // formatting.
        holder.bet.setText("Wheel Bet: " + model.getBet() + " coins");

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();



        // A capacity of 8 reads "Capacity: 8 People".
        holder.capacity.setText("Capacity: " + model.getCapacity() + " People");


        // An offline row is disabled and covered by the backdrop; a live row turns them back on.
        if(model.getLive()){
            holder.status.setText("Live");
            // Both branches set the enabled flag and the backdrop visibility, because a recycled
            // holder may still carry the state of a room in the other state.
            holder.root.setEnabled(true);
            holder.backdrop.setVisibility(View.GONE);
        }else{
            holder.status.setText("Offline");
            holder.root.setEnabled(false);
            holder.backdrop.setVisibility(View.VISIBLE);
        }



        // The listener is replaced on every bind so that it captures this row's model.
        // setOnItemClick must be called before any live card can be tapped.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.getPosition(model.getUid(), model.getOwner());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView requires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.room_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title,bet,capacity, charge,status;
        private ImageView cover;
        private CardView root;
        private FrameLayout backdrop;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            capacity = itemView.findViewById(R.id.room_item_capacity);
            cover = itemView.findViewById(R.id.room_item_image);
            root = itemView.findViewById(R.id.room_item_root);
            title = itemView.findViewById(R.id.room_item_title);
            charge = itemView.findViewById(R.id.room_item_charge);
            bet = itemView.findViewById(R.id.room_item_bet);
            status = itemView.findViewById(R.id.room_item_status);
            backdrop = itemView.findViewById(R.id.room_item_backdrop);
        }
    }
}
