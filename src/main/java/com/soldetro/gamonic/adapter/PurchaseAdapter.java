/*
 * Lists purchasable coin packs, Store models supplied by FirebaseUI, showing a coin figure derived
 * from each pack's price. Tapping a row's buy button forwards the pack's pay id, price and request
 * id to the OnItemClick listener registered through setOnItemClick. That listener is read at click
 * time, so it must be set before a row is tapped.
 */
package com.soldetro.gamonic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.utils.Store;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import de.hdodenhof.circleimageview.CircleImageView;

public class PurchaseAdapter extends FirestoreRecyclerAdapter<Store, PurchaseAdapter.ViewHolder> {


    private Context mContext;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    OnItemClick onItemClick;
    OnEnrollClick onEnrollClick;


    public PurchaseAdapter(Context context, @NonNull FirestoreRecyclerOptions<Store> options) {
        super(options);
        mContext = context;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnEnrollClick(OnEnrollClick onEnrollClick) {
        this.onEnrollClick = onEnrollClick;
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull Store model) {


        // The listener is rebound on every bind so it captures this row's current model after
        // recycling.
        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.getPosition(model.getPay_id(), model.getPrice(), model.getReq_id());

            }
        });

        // The shown figure is price × 30 × 60 / 100, which always equals price × 18 because 1800
        // divides evenly by 100. For example, a price of 10 gives 300 coins, then 18000 / 100 =
        // 180, shown as "180 Coins".
        Long coins = model.getPrice() * 30;
        Long fee = coins * 60 / 100;
        holder.name.setText(fee + " Coins");


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_coin_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Holds the buy button and the title text, looked up from the inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private Button buy;
        private TextView name;
        private TextView email;
        private TextView coins;
        private CircleImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            buy = itemView.findViewById(R.id.buy_coin_btn);
            name = itemView.findViewById(R.id.buy_coin_title);

        }
    }

    /**
     * Receives the pay id, price and request id of the tapped pack. The name getPosition does not
     * refer to an adapter position.
     */
    public interface OnItemClick {
        void getPosition(String id, Long price, String reqId);
    }

    public interface OnEnrollClick {
        void getPosition(String id, Button enroll, String capacity, String fee, String enrolled, ConstraintLayout backdrop);
    }

}
