/*
 * Shows a list of rooms, each a Room model supplied by FirebaseUI, as rows with a cover image, a
 * title and a bet label. The owning screen registers three callbacks through the setters. Each
 * row's edit button, delete button and whole-row tap forward the room's uid to the matching
 * callback, and the row tap also passes the room's live flag. The callbacks are plain fields read
 * at click time, so they must be set before rows can be tapped.
 */
package com.soldetro.gamonic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.utils.Room;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class MyRoomAdapter extends FirestoreRecyclerAdapter<Room, MyRoomAdapter.ViewHolder> {


    private Context mContext;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    OnItemClick onItemClick;
    OnDeleteClick onDeleteClick;
    OnEnterRoom onEnterRoom;


    public MyRoomAdapter(Context context, @NonNull FirestoreRecyclerOptions<Room> options) {
        super(options);
        mContext = context;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnDeleteClick(OnDeleteClick onDeleteClick) {
        this.onDeleteClick = onDeleteClick;
    }

    public void setOnEnterRoom(OnEnterRoom onEnterRoom) {
        this.onEnterRoom = onEnterRoom;
    }



    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull Room model) {

        // Loading into the same ImageView on every bind lets Glide replace a recycled row's old
        // image, and the avatar drawable shows until the new one arrives.
        Glide.with(mContext)
                .load(model.getPreview())
                .placeholder(R.drawable.avatar)
                .into(holder.cover);

        holder.title.setText(model.getTitle());
        // The bet is concatenated as it is, so a bet of 50 reads "Wheel Bet: 50 coins".
        holder.bet.setText("Wheel Bet: " + model.getBet() + " coins");

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // Capacity is the same fixed text for every room and is not read from the model.
        holder.capacity.setText("Capacity: 100 People");

        // Listeners are recreated on every bind so each one captures the current model. A recycled
        // row therefore reports the room it shows now, not the one it showed before.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.getPosition(model.getUid());
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick.getPosition(model.getUid());
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike edit and delete, this callback receives the room's live flag from
                // getLive() as well as its uid.
                onEnterRoom.getPosition(model.getUid(), model.getLive());
            }
        });


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_room_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Holds the row's views, looked up once per inflated layout so that binds don't repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView capacity, title, charge, bet;
        private ImageView cover;
        private ConstraintLayout root;
        private Button edit, delete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            capacity = itemView.findViewById(R.id.room_item_capacity);
            cover = itemView.findViewById(R.id.room_item_image);
            root = itemView.findViewById(R.id.room_item_root);
            title = itemView.findViewById(R.id.room_item_title);
            charge = itemView.findViewById(R.id.room_item_charge);
            bet = itemView.findViewById(R.id.room_item_bet);
            edit = itemView.findViewById(R.id.room_item_edit);
            delete = itemView.findViewById(R.id.room_item_delete);
        }
    }

    /**
     * All three callback interfaces use a method named getPosition, but each one receives the room
     * uid, not an adapter position.
     */
    public interface OnItemClick {
        void getPosition(String id);
    }

    public interface OnDeleteClick {
        void getPosition(String id);
    }

    public interface OnEnterRoom {
        void getPosition(String id, Boolean live);
    }
}
