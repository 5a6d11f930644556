/*
 * Renders each Order model supplied by FirebaseUI as a row with an amount line and a multi-line
 * detail block covering payment method, address, request id, date and status. Rows are
 * display-only in this adapter: an OnItemClick listener can be stored, but no view here calls it.
 */
package com.soldetro.gamonic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.utils.Order;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class OrderAdapter extends FirestoreRecyclerAdapter<Order, OrderAdapter.ViewHolder> {


    private Context mContext;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    OnItemClick onItemClick;


    public OrderAdapter(Context context, @NonNull FirestoreRecyclerOptions<Order> options) {
        super(options);
        mContext = context;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull Order model) {
        // The amount gets a fixed " RS" suffix, so 250 shows as "250 RS".
        holder.amount.setText(model.getAmount() + " RS");

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // The date line uses Date.toString() on the Firestore timestamp, so it follows the
        // device's default time zone and that method's fixed format.
        holder.info.setText("Pay Method: " + model.getMethod() + "\n" +
                "Pay Address: " + model.getAddress() + "\n" +
                "Req Id: " + model.getUid() + "\n" +
                "Date: " + model.getTimestamp().toDate() + "\n" +
                "Status: " + model.getStatus());

        // The status match is case-sensitive. Only an exact "Declined" rebuilds the block with one
        // extra trailing line, replacing the text set just above.
        if (model.getStatus().equals("Declined")) {
            holder.info.setText("Pay Method: " + model.getMethod() + "\n" +
                    "Pay Address: " + model.getAddress() + "\n" +
                    "Req Id: " + model.getUid() + "\n" +
                    "Date: " + model.getTimestamp().toDate() + "\n" +
                    "Status: " + model.getStatus() + "\n" +
                    "Reason" + "reason");
        }


    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_order_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Holds the two text views, looked up once per inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView amount, info;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.order_amount);
            info = itemView.findViewById(R.id.order_info);
        }
    }

    /**
     * Callback that receives an order's uid and its payment method.
     */
    public interface OnItemClick {
        void getPosition(String uid, String method);
    }

}
