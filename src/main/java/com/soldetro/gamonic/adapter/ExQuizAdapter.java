/*
 * Binds quiz tournament documents to cards showing the cover, capacity, fee, enrolled count and a
 * countdown to the start or end. onBindViewHolder first resets the card and sets the countdown
 * texts synchronously. The later Enrolled callback reads those texts ("Live", "Quiz end") to pick
 * the declined, ended or open layout, and writes the matching status back to the quiz document.
 * Two further document reads run a notification hand-off. A signed-in client that binds a quiz
 * within five minutes of its start, while sendNoti is false and noti is empty, writes its own uid
 * into noti. That client then messages every enrolled uid through sendNotification and sets noti
 * to "end". Row and button clicks forward the quiz fields to the OnItemClick and OnEnrollClick
 * listeners set by the host.
 */
package com.soldetro.gamonic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.notification.APIService;
import com.soldetro.gamonic.notification.Client;
import com.soldetro.gamonic.notification.Data;
import com.soldetro.gamonic.notification.Response;
import com.soldetro.gamonic.notification.Sender;
import com.soldetro.gamonic.notification.Token;
import com.soldetro.gamonic.utils.Quiz;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Binds live Firestore quiz documents to cards; each bind starts several asynchronous reads whose
 * callbacks write into the holder only while it still shows the same item.
 */
public class ExQuizAdapter extends FirestoreRecyclerAdapter<Quiz, ExQuizAdapter.ViewHolder> {

    /**
     * Used for Glide loads and for inflating rows.
     */
    private Context mContext;
    /**
     * Must be set through the setter before a row is clicked, since the click handler calls it
     * directly.
     */
    OnItemClick onItemClick;
    /**
     * Must be set before an enroll button is clicked, since that handler calls it directly.
     */
    OnEnrollClick onEnrollClick;
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    /**
     * Taken again at each bind, so every countdown and "Live" check measures against the moment a
     * row is bound.
     */
    Long currentTime = System.currentTimeMillis();

    /**
     * Rebuilt on every bind with the FCM base URL; sendNotification uses whichever instance was
     * built last.
     */
    APIService apiService;

    public ExQuizAdapter(Context mContext, FirestoreRecyclerOptions<Quiz> options) {
        super(options);
        this.mContext = mContext;
        notifyDataSetChanged();
    }

    public void setOnItemClick(ExQuizAdapter.OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    public void setOnEnrollClick(ExQuizAdapter.OnEnrollClick onEnrollClick) {
        this.onEnrollClick = onEnrollClick;
    }

    /**
     * Caches the views of the single_exclusive layout so each bind only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView enrolled, capacity, fee, drawing, endTime, declineText, refundText;
        private ImageView cover;
        private ConstraintLayout root, backdrop;
        private FrameLayout declinedFrame;
        private Button enroll;

        public ViewHolder(View itemView) {
            super(itemView);
            enrolled = itemView.findViewById(R.id.quiz_enrolled_count);
            capacity = itemView.findViewById(R.id.quiz_capacity_count);
            fee = itemView.findViewById(R.id.quiz_entry_fee);
            cover = itemView.findViewById(R.id.quiz_image_cover);
            root = itemView.findViewById(R.id.quiz_root);
            enroll = itemView.findViewById(R.id.quiz_enroll_btn);
            drawing = itemView.findViewById(R.id.quiz_drawing_time);
            backdrop = itemView.findViewById(R.id.quiz_item_backdrop);
            declinedFrame = itemView.findViewById(R.id.declined_quiz_frame);
            endTime = itemView.findViewById(R.id.quiz_end_time_single);
            declineText = itemView.findViewById(R.id.decline_text_single);
            refundText = itemView.findViewById(R.id.refund_single_text);
        }
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, int position, Quiz model) {

        currentTime = System.currentTimeMillis();
        // Callbacks compare this tag with their own quiz uid, so a recycled holder ignores results
        // meant for its earlier item.
        holder.itemView.setTag(model.getUid());
        Glide.with(mContext).load(model.getImageFile()).placeholder(R.drawable.avatar).into(holder.cover);
        // The count, label and enabled state are reset because a recycled holder may still show
        // "Enrolled" and a disabled button from another quiz.
        holder.enrolled.setText("0");
        holder.enroll.setText("ENROLL");
        holder.enroll.setEnabled(true);
        holder.capacity.setText(model.getCapacity());
        holder.fee.setText(model.getEntryfee());

        // FCM messages are posted through this Retrofit service against the fcm.googleapis.com
        // base.
        apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();

        // Signed-out users get no Enrolled read, so the count stays "0" and the layout is not
        // switched.
        if (mAuth.getCurrentUser() != null){
            db.collection("QuizTournaments").document(model.getUid())
                    .collection("Enrolled").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (!task.isSuccessful() || !model.getUid().equals(holder.itemView.getTag())) return;
                            // Counts every enrolled document, not only the current user's one.
                            int i = 0;
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                i++;
                                // A match greys out the enroll button for the signed-in user.
                                if (mAuth.getCurrentUser().getUid().equals(snapshot.get("uid"))){
                                    holder.enroll.setText("Enrolled");
                                    holder.enroll.setActivated(false);
                                    holder.enroll.setEnabled(false);
                                }
                            }
                            // The count becomes the card's text and is parsed back just below for
                            // the capacity checks.
                            holder.enrolled.setText(String.valueOf(i));

                            // This callback runs after the bind has set drawing and endTime, so
                            // "Live" here means the start time has passed. Example: capacity "10"
                            // with 7 enrolled while live gives the declined layout. A non-numeric
                            // capacity makes parseInt throw NumberFormatException.
                            if (Integer.parseInt(holder.enrolled.getText().toString()) < Integer.parseInt(model.getCapacity())
                                    && holder.drawing.getText().toString().equals("Live")){
                                holder.root.setEnabled(false);
                                holder.root.setActivated(false);
                                holder.declinedFrame.setVisibility(View.VISIBLE);
                                holder.declineText.setText("Quiz Declined\n(" + model.getTitle() + ")");
                                holder.refundText.setText("Entry fee will be refunded");
                                holder.enroll.setVisibility(View.GONE);
                                holder.drawing.setVisibility(View.GONE);
                                holder.endTime.setVisibility(View.GONE);

                                // The document is read first and status is written only when it
                                // differs, so repeated binds do not rewrite the same value.
                                db.collection("QuizTournaments").document(model.getUid()).get()
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                if (task.isSuccessful() && !task.getResult().get("status").toString().equals("declined")) {
                                                    db.collection("QuizTournaments").document(model.getUid()).update("status", "declined");
                                                }
                                            }
                                        });
                            }
                            else if (holder.endTime.getText().toString().equals("Quiz end")
                                    && Integer.parseInt(holder.enrolled.getText().toString()) == Integer.parseInt(model.getCapacity())){
                                // Ended layout: the eight-hour window has passed (endTime was set
                                // to "Quiz end") and enrolment exactly equals capacity.
                                holder.declinedFrame.setVisibility(View.VISIBLE);
                                holder.root.setEnabled(false);
                                holder.declineText.setText("Quiz End" + "\n(" + model.getTitle() + ")");
                                holder.refundText.setText("Next match will start soon");
                                holder.enroll.setVisibility(View.GONE);
                                holder.drawing.setVisibility(View.GONE);
                                holder.endTime.setVisibility(View.GONE);

                                db.collection("QuizTournaments").document(model.getUid()).get()
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                if (task.isSuccessful() && !task.getResult().get("status").toString().equals("end")) {
                                                    db.collection("QuizTournaments").document(model.getUid()).update("status", "end");
                                                }
                                            }
                                        });
                            }
                            else {
                                // Any other case restores the open layout, undoing a declined or
                                // ended state left on a recycled holder.
                                holder.root.setEnabled(true);
                                holder.root.setActivated(true);
                                holder.declinedFrame.setVisibility(View.GONE);
                                holder.enroll.setVisibility(View.VISIBLE);
                                holder.drawing.setVisibility(View.VISIBLE);
                                holder.endTime.setVisibility(View.VISIBLE);

                                db.collection("QuizTournaments").document(model.getUid()).get()
                                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                // Quizzes that have not started yet also reach this
                                                // branch, so they are marked "live" as well.
                                                if (task.isSuccessful() && !task.getResult().get("status").toString().equals("live")) {
                                                    db.collection("QuizTournaments").document(model.getUid()).update("status", "live");
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }

        // Timestamp seconds become milliseconds, e.g. 1,000 s gives 1,000,000 ms.
        Long dateTime = model.getDateTime().getSeconds()*1000;
        // Negative once the start has passed; the text is replaced with "Live" further down in
        // that case.
        String timeToStart = convertMillisToHhMm(dateTime - currentTime);
        holder.drawing.setText("Quiz Start: " + timeToStart);
        // Cleared so a recycled holder does not keep another quiz's end countdown.
        holder.endTime.setText("");

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the enrolled text as it reads at click time, which is still "0" if the
                // Enrolled read has not completed.
                onItemClick.getPosition(model.getUid(), timeToStart, model.getDateTime(), model.getEntryfee(), model.getCapacity(), holder.enrolled.getText().toString());
            }
        });

        // A quiz ends 8 × 3,600,000 = 28,800,000 ms after it starts.
        Long endTime = dateTime + (8*60*60*1000);
        Long timeToEnd = endTime - currentTime;

        // Example: a start one hour ago leaves timeToEnd at 25,200,000 ms, which shows as "Quiz
        // End: 07:00".
        if (dateTime < currentTime){
            holder.drawing.setText("Live");
            holder.endTime.setText("Quiz End: " + convertMillisToHhMm(timeToEnd));
        }

        // Claim step of the notification hand-off; its document read is separate from the sending
        // read below.
        db.collection("QuizTournaments").document(model.getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            Boolean sendNoti = task.getResult().getBoolean("sendNoti");
                            String status = task.getResult().get("status").toString();
                            String noti = task.getResult().get("noti").toString();

//                            For sending notification to sender

                            if (!sendNoti && noti.equals("") && mAuth.getCurrentUser() != null){
                                // True from five minutes before the start onward, including any
                                // time after the quiz has started.
                                if (dateTime < currentTime + (5*60*1000)){
                                    // sendNoti and noti are set by two separate updates, not one
                                    // atomic write.
                                    db.collection("QuizTournaments").document(model.getUid()).update("sendNoti", true);
                                    db.collection("QuizTournaments").document(model.getUid())
                                            .update("noti", mAuth.getCurrentUser().getUid());
                                }
                            }
                        }
                    }
                });

        // Sending step: only the client whose uid is stored in noti goes on to notify the enrolled
        // users.
        db.collection("QuizTournaments").document(model.getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()){
                            Boolean sendNoti = task.getResult().getBoolean("sendNoti");
                            String status = task.getResult().get("status").toString();
                            String noti = task.getResult().get("noti").toString();
                            String preview = task.getResult().get("imageFile").toString();
                            String title = task.getResult().get("title").toString();

//                        For sending notification to enrolled users

                            if (sendNoti && mAuth.getCurrentUser() != null && noti.equals(mAuth.getCurrentUser().getUid())){
                                db.collection("QuizTournaments").document(model.getUid())
                                        .collection("Enrolled")
                                        .get()
                                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                            @Override
                                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                                if (task.isSuccessful()){
                                                    int i = 0;
                                                    // One notification per enrolled document, each
                                                    // addressed to the uid stored in that document.
                                                    for(QueryDocumentSnapshot snap : task.getResult()){
                                                        i++;
                                                        String hisUid = snap.get("uid").toString();
                                                        sendNotification(mAuth.getCurrentUser().getUid(), hisUid, title, "\nThe match will be starting soon", preview);
                                                    }

                                                    // Resetting sendNoti and setting noti to "end" stops
                                                    // this step from running again, and the claim step
                                                    // also no longer matches because noti is no longer
                                                    // empty.
                                                    if (i == task.getResult().size()){
                                                        db.collection("QuizTournaments").document(model.getUid()).update("sendNoti", false);
                                                        db.collection("QuizTournaments").document(model.getUid())
                                                                .update("noti", "end");
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });

        // Overrides the countdown set above once the eight hours have passed; the Enrolled
        // callback looks for this exact text.
        if (timeToEnd < 0){
            holder.endTime.setText("Quiz end");
        }

        holder.enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the button and backdrop views to the host so it can change them after
                // enrolling.
                onEnrollClick.getPosition(model.getUid(), holder.enroll, model.getCapacity(), model.getEntryfee(), holder.enrolled.getText().toString(), holder.backdrop);
            }
        });
    }

    /**
     * Sends one FCM message per receiver using the token stored under Tokens/receiver; the
     * listener is removed at its first event, so a later token change sends nothing. A missing
     * token document sends nothing.
     */
    private void sendNotification(String sender, String receiver, String title, String message, String preview) {
        // A one-element array lets the listener reach its own registration, which is only assigned
        // after addSnapshotListener returns.
        ListenerRegistration[] registration = new ListenerRegistration[1];
        registration[0] = db.collection("Tokens").document(receiver).
                addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                        // Removed on the first event, so at most one message is sent per call.
                        registration[0].remove();
                        if (value == null || !value.exists()) return;
                        Token token = value.toObject(Token.class);
                        // The message body joins the title and message with a colon.
                        Data data = new Data(sender, title + ":" + message, "GAMISTAN", receiver, R.drawable.quiz_logo_new);
                        Sender sendData = new Sender(data, token.getToken());

                        // The send is asynchronous, and both success and failure are ignored.
                        apiService.sendNotification(sendData).enqueue(new Callback<Response>() {
                            @Override
                            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {

                            }

                            @Override
                            public void onFailure(Call<Response> call, Throwable t) {

                            }
                        });
                    }
                });

    }


    /**
     * Takes milliseconds and shows hours and minutes only, e.g. 5,025,000 ms
     * gives "01h:23m". Zero parts become "00" without a unit, and only single-digit non-zero parts
     * are zero-padded without their unit, so 3,600,000 ms gives "01:00". Negative input yields
     * negative parts.
     */
    public static String convertMillisToHhMm(long ms) {
        // Minutes wrap at 60 while hours do not. Example: 45,000,000 ms gives h = 12 and m = 30,
        // so "12h:30m".
        long m = ms / (60 * 1000) % 60;
        long h = ms / (60 * 60 * 1000);
        String hh = h + "h";
        String mm = m + "m";
        if (h == 0){
            hh = "00";
        } else if (h<10){
            hh = "0" + h;
        }
        if (m == 0){
            mm = "00";
        } else if (m < 10){
            mm = "0" + m;
        }
        return hh + ":" + mm;
    }

    /**
     * Formats an instant in seconds with a formatter that uses the default zone. Any exception
     * yields an empty string.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try{
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(calendar.getTime());
        }catch (Exception e) {
        }
        return "";
    }

    @Override
    public ExQuizAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, which RecyclerView requires.
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_exclusive, parent, false);
        return new ExQuizAdapter.ViewHolder(view);
    }

    /**
     * Receives the quiz uid, the start countdown text, the start timestamp, the fee, the capacity
     * and the enrolled count text.
     */
    public interface OnItemClick{
        void getPosition(String uid, String timeToStart, Timestamp dateTime, String entry, String capacity, String enrolled);
    }
    /**
     * Receives the quiz uid, the enroll button, capacity, fee, the enrolled count text and the
     * card backdrop.
     */
    public interface OnEnrollClick{
        void getPosition(String uid, Button enrollBtn, String capacity, String entryFee, String enrolled, ConstraintLayout backdrop);
    }

}
