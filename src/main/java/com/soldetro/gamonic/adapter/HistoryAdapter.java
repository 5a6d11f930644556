/*
 * Binds a user's quiz history entries to rows showing the play date, right and wrong answer counts
 * with a success percentage, and the cover of the quiz named by quizId. Two asynchronous reads on
 * QuizTournaments/quizId load the cover image and show the dashboard button only when the quiz has
 * enrolled documents. Both callbacks check the row tag first. The dashboard button passes the quiz
 * id to the OnItemClick listener.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.utils.History;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Row model is History; the adapter fetches quiz data by its quizId.
 */
public class HistoryAdapter extends FirestoreRecyclerAdapter<History, HistoryAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Must be set before a dashboard button is clicked, since the click handler calls it directly.
     */
    OnItemClick onItemClick;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;

    public HistoryAdapter(Context mContext, FirestoreRecyclerOptions<History> options) {
        super(options);
        this.mContext = mContext;
        notifyDataSetChanged();
    }

    public void setOnItemClick(HistoryAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView rank, wrong, right, chance;
        private ImageView cover;
        private Button dashboard;

        public ViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.quiz_history_item_rank);
            cover = itemView.findViewById(R.id.quiz_image_cover);
            dashboard = itemView.findViewById(R.id.quiz_history_item_dash_btn);
            right = itemView.findViewById(R.id.hist_right_ans);
            wrong = itemView.findViewById(R.id.hist_wrong_ans);
            chance = itemView.findViewById(R.id.hist_chances);
        }
    }

    @Override
    protected void onBindViewHolder(HistoryAdapter.ViewHolder holder, int position, History model) {
        // Fetched again on every bind; the callbacks below use these fields.
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // The entry's Timestamp seconds are formatted through getDateCurrentTimeZone, which
        // multiplies them into milliseconds.
        holder.rank.setText("Date: " + getDateCurrentTimeZone(model.getTimestamp().getSeconds()));
        // Late callbacks of a recycled row's earlier item check this tag and write nothing.
        holder.itemView.setTag(model.quizId);
        // The cover is cleared so a recycled row does not show another quiz's image while the read
        // is pending.
        holder.cover.setImageDrawable(null);
        db.collection("QuizTournaments").document(model.quizId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && model.quizId.equals(holder.itemView.getTag())) {

                            if (task.getResult().exists()) {
                                // A quiz document without an imageFile field leaves the cover empty.
                                if (task.getResult().get("imageFile")!=null) {
                                    String imageUrl = task.getResult().get("imageFile").toString();
                                    Glide.with(mContext).load(imageUrl).into(holder.cover);
                                }

                            }

                        }
                    }
                });

        // Only the presence of enrolled documents matters here, not who they belong to.
        db.collection("QuizTournaments").document(model.quizId)
                .collection("Enrolled")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && model.quizId.equals(holder.itemView.getTag())) {
                            // No enrolled documents hides the dashboard button. Any count above
                            // zero shows it again, so a recycled row does not keep a hidden state.
                            if (task.getResult().size() <= 0) {
                                holder.dashboard.setVisibility(View.GONE);
                            } else {
                                holder.dashboard.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

        // Both counts are required; a null either way leaves the texts empty.
        if (model.getRight()!=null && model.getWrong()!=null) {
            holder.right.setText("Right: " + model.getRight());
            holder.wrong.setText("Wrong: " + model.getWrong());
            try{
                // With integral counts the percentage truncates: right 3 and wrong 5 give 300 / 8
                // = 37%. A zero total lands in the catch and shows 0%.
                holder.chance.setText("Chance: " + ((model.getRight()*100) / (model.getRight() + model.getWrong())) + "%");
            }
            catch(ArithmeticException ex){
                holder.chance.setText("Chance: " + 0 + "%");
            }
        } else {
            holder.right.setText("");
            holder.wrong.setText("");
            holder.chance.setText("");
        }

        holder.dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the quiz id taken from the model at bind time.
                onItemClick.getPosition(model.getQuizId());
            }
        });
    }

    /**
     * The date in the default zone; on failure returns an empty string.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000L);
            // Pattern with an abbreviated month name between year and day, in the default locale
            // and zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd");
            return sdf.format(calendar.getTime());
        }catch (Exception e) {
        }
        return "";
    }

    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, as RecyclerView requires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.quiz_history_item, parent, false);
        return new HistoryAdapter.ViewHolder(view);
    }

    /**
     * Receives the quiz id of the row whose dashboard button was tapped.
     */
    public interface OnItemClick{
        void getPosition(String id);
    }

}
