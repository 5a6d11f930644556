/*
 * Shows quiz tournaments, Quiz models supplied by FirebaseUI, and while binding each row also
 * drives that quiz's lifecycle. A bind resets the recycled row and writes start and end countdowns
 * from the quiz's start time. It also reads the Enrolled subcollection to count entries, mark the
 * signed-in user as enrolled and choose a declined, ended or live state, which it writes back to
 * the quiz's status field. Two further reads coordinate a one-time starting-soon push: a signed-in
 * user claims the job in the quiz document, then the claimant notifies every enrolled user through
 * Retrofit.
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

public class QuizAdapter extends FirestoreRecyclerAdapter<Quiz, QuizAdapter.ViewHolder> {


    private Context mContext;
    private FirebaseFirestore db;
    APIService apiService;
    private FirebaseAuth mAuth;
    /**
     * Refreshed at the start of each bind, so countdowns and the five-minute check use the time
     * the row was bound. The shown values don't tick until the row is rebound.
     */
    Long currentTime = System.currentTimeMillis();

    OnItemClick onItemClick;
    OnEnrollClick onEnrollClick;


    public QuizAdapter(Context context, @NonNull FirestoreRecyclerOptions<Quiz> options) {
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
    protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull Quiz model) {

        currentTime = System.currentTimeMillis();
        // Tagging the row with the quiz uid lets the asynchronous enrollment callback below notice
        // that the holder was recycled for another quiz, and drop the stale result.
        holder.itemView.setTag(model.getUid());
        Glide.with(mContext)
                .load(model.getImageFile())
                .placeholder(R.drawable.avatar)
                .into(holder.cover);


        // Recycled holders keep the previous quiz's enroll state, so the counter, button label and
        // enabled flag are reset before the Firestore result can set them again.
        holder.enrolled.setText("0");
        holder.enroll.setText("ENROLL");
        holder.enroll.setEnabled(true);
        // Capacity and entry fee are strings. Capacity must be numeric, because the enrollment
        // callback parses it with Integer.parseInt.
        holder.capacity.setText(model.getCapacity());
        holder.fee.setText(model.getEntryfee());
        apiService = Client.getRetrofit("https://fcm.googleapis.com/").create(APIService.class);
        // The backdrop is disabled here and, for signed-in users, shown until the enrollment
        // result arrives. Each branch of that callback hides it again.
        holder.backdrop.setEnabled(false);
        holder.backdrop.setActivated(false);

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        if (mAuth.getCurrentUser() != null) {
            holder.backdrop.setVisibility(View.VISIBLE);
            // Firestore delivers this result on the main thread after the bind returns. The
            // callback therefore reads the drawing and end-time texts written by the synchronous
            // code further down this method.
            db.collection("QuizTournaments").document(model.getUid())
                    .collection("Enrolled")
                    .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (!task.isSuccessful() || !model.getUid().equals(holder.itemView.getTag())) return;
                    int i = 0;
                    // Counts every enrolled document and flags the button when one has a uid equal
                    // to the signed-in user's. With 3 entries, one of them the user's, the counter
                    // shows 3 and the button reads "Enrolled" and is disabled.
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        i++;
                        Object id = documentSnapshot.get("uid");
                        if (mAuth.getCurrentUser().getUid().equals(id)) {
                            holder.enroll.setText("Enrolled");
                            holder.enroll.setActivated(false);
                            holder.enroll.setEnabled(false);
                        }
                    }

                    holder.enrolled.setText(String.valueOf(i));

                    // Fewer entries than capacity once the quiz shows "Live" means declined. A
                    // full quiz whose end text is "Quiz end" means ended. Anything else, including
                    // a quiz not yet started, counts as live. With capacity 10: 7 entries after
                    // the start gives declined, 10 entries after the eight-hour window gives
                    // ended, and 10 entries while the quiz is still running gives live.
                    if (Integer.parseInt(holder.enrolled.getText().toString()) < Integer.parseInt(model.getCapacity()) && holder.drawing.getText().toString().equals("Live")) {
                        // Disabling the root stops its tap listener from firing, and the declined
                        // frame covers the row with a refund notice in place of the enroll
                        // controls.
                        holder.root.setEnabled(false);
                        holder.root.setActivated(false);

                        holder.declinedFrame.setVisibility(View.VISIBLE);
                        holder.declineText.setText("Quiz Declined" + "\n" + "(" + model.getTitle() + ")");
                        holder.refundText.setText("Entry fee will be refunded");
                        holder.enroll.setVisibility(View.GONE);
                        holder.drawing.setVisibility(View.GONE);
                        holder.endTime.setVisibility(View.GONE);
                        holder.backdrop.setVisibility(View.GONE);

                        // Reads the quiz first and writes "declined" only when the stored status
                        // differs, so rebinding the same row does not rewrite the same value. The
                        // other two branches follow the same pattern.
                        db.collection("QuizTournaments").document(model.getUid())
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful() && !(task.getResult().get("status").toString()).equals("declined")) {
                                    db.collection("QuizTournaments").document(model.getUid())
                                            .update("status", "declined");
                                }
                            }
                        });

                    } else if (holder.endTime.getText().toString().equals("Quiz end")
                            && Integer.parseInt(holder.enrolled.getText().toString())
                            == Integer.parseInt(model.getCapacity())) {
                        holder.declinedFrame.setVisibility(View.VISIBLE);
                        holder.root.setEnabled(false);
                        holder.declineText.setText("Quiz End" + "\n" + "(" + model.getTitle() + ")");
                        holder.refundText.setText("Next match will start soon");

                        holder.enroll.setVisibility(View.GONE);
                        holder.drawing.setVisibility(View.GONE);
                        holder.endTime.setVisibility(View.GONE);
                        holder.backdrop.setVisibility(View.GONE);

                        db.collection("QuizTournaments").document(model.getUid())
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful() && !(task.getResult().get("status").toString()).equals("end")) {
                                    db.collection("QuizTournaments").document(model.getUid())
                                            .update("status", "end");
                                }
                            }
                        });


                    } else {
                        // This branch has to undo every change the other two make, because a
                        // recycled holder may arrive with the frame shown and the root disabled.
                        holder.root.setEnabled(true);
                        holder.root.setActivated(true);
                        holder.declinedFrame.setVisibility(View.GONE);
                        holder.enroll.setVisibility(View.VISIBLE);
                        holder.drawing.setVisibility(View.VISIBLE);
                        holder.endTime.setVisibility(View.VISIBLE);
                        holder.backdrop.setVisibility(View.GONE);

                        db.collection("QuizTournaments").document(model.getUid())
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful() && !(task.getResult().get("status").toString()).equals("live")) {
                                    db.collection("QuizTournaments").document(model.getUid())
                                            .update("status", "live");
                                }
                            }
                        });
                    }
                }
            });
        }
        // Firestore timestamps hold seconds, so multiplying by 1000 gives milliseconds that can be
        // compared with currentTime.
        Long dateTime = model.getDateTime().getSeconds() * 1000;
        // A start 2 h 30 min away is 9,000,000 ms, which convertMillisToHhMm renders as "02:30m".
        String timeToStart = convertMillisToHhMm(dateTime - currentTime);

        holder.drawing.setText("Quiz Start: " + timeToStart);
        holder.endTime.setText("");
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enrolled count is read from the text view at tap time. It reflects the
                // enrollment query if that has finished, and "0" otherwise.
                onItemClick.getPosition(model.getUid(), timeToStart, model.getDateTime(), model.getEntryfee(), model.getCapacity(), holder.enrolled.getText().toString());
            }
        });

        // The quiz runs for eight hours after its start time
        Long endTime = dateTime + 8 * 60 * 60 * 1000;
        // This turns negative once the eight hours have passed, which is the check that later sets
        // the "Quiz end" text the state callback compares against.
        Long timeToEnd = endTime - currentTime;
        if (dateTime < currentTime) {
            holder.drawing.setText("Live");
            holder.endTime.setText("Quiz End: " + convertMillisToHhMm(timeToEnd));
        }


        db.collection("QuizTournaments").document(model.getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    // The claim needs sendNoti false and an empty noti. After a send finishes,
                    // noti becomes "end", so a quiz can be claimed only once. A start time already
                    // in the past also passes the five-minute test.
                    Boolean sendNoti = task.getResult().getBoolean("sendNoti");
                    String status = task.getResult().get("status").toString();
                    String noti = task.getResult().get("noti").toString();

                    // Claim the notification job for this user when the start is less than five minutes away
                    if (!sendNoti && noti.equals("") && dateTime < currentTime + 5 * 60 * 1000 && mAuth.getCurrentUser() != null) {

                        db.collection("QuizTournaments").document(model.getUid())
                                .update("sendNoti", true);

                        db.collection("QuizTournaments").document(model.getUid())
                                .update("noti", mAuth.getCurrentUser().getUid());

                    }
                }
            }
        });


        // This second read acts only for the user whose uid is stored in noti while sendNoti is
        // true, so only the claimant sends the batch.
        db.collection("QuizTournaments").document(model.getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    Boolean sendNoti = task.getResult().getBoolean("sendNoti");
                    String status = task.getResult().get("status").toString();
                    String noti = task.getResult().get("noti").toString();
                    String imageFile = task.getResult().get("imageFile").toString();
                    String title = task.getResult().get("title").toString();


                    if (sendNoti && mAuth.getCurrentUser() != null && noti.equals(mAuth.getCurrentUser().getUid())) {
                        db.collection("QuizTournaments").document(model.getUid())
                                .collection("Enrolled")
                                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    int i = 0;
                                    // Sends one push per enrolled document, from the current user
                                    // to that document's uid, carrying the quiz title and image.
                                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                                        i++;
                                        String hisUid = documentSnapshot.get("uid").toString();
                                        sendNotification(mAuth.getCurrentUser().getUid(), hisUid, title, "\nThe match will be starting soon", imageFile);
                                    }
                                    // After the loop the counter always equals the result size, so
                                    // the reset runs after every successful read. Setting noti to
                                    // "end" keeps the claim step from firing again.
                                    if (i == task.getResult().size()) {
                                        db.collection("QuizTournaments").document(model.getUid())
                                                .update("sendNoti", false);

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


        // Replaces the "Quiz End: ..." countdown with the exact "Quiz end" text that the ended
        // branch looks for.
        if (timeToEnd < 0) {
            holder.endTime.setText("Quiz end");
        }

        holder.enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and backdrop views are handed to the listener, together with the
                // enrolled counter text as read at tap time.
                onEnrollClick.getPosition(model.getUid(), holder.enroll, model.getCapacity(), model.getEntryfee(), holder.enrolled.getText().toString(), holder.backdrop);
            }
        });

    }

    /**
     * Looks up the receiver's device token in the Tokens document named by their uid. It then
     * builds a payload with the sender uid, a "title:message" body, a fixed label, the receiver
     * uid and an icon, and enqueues it with Retrofit. Neither the response nor a failure is acted
     * on.
     */
    private void sendNotification(String currentUid, String hisUid, String name, String message, String imageFile) {
        // A one-element array lets the anonymous listener reach its own registration, since a
        // local captured by an inner class must be effectively final. Removing the registration on
        // the first event turns the listener into a single read.
        ListenerRegistration[] registration = new ListenerRegistration[1];
        registration[0] = db.collection("Tokens").document(hisUid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                registration[0].remove();
                if (value == null || !value.exists()) return;
                Token token = value.toObject(Token.class);

                Data data = new Data(currentUid,
                        name + ":" + message,
                        "GAMISTAN",
                        hisUid,
                        R.drawable.quiz_logo_new);

                Sender sender = new Sender(data, token.getToken());
                apiService.sendNotification(sender)
                        .enqueue(new Callback<Response>() {
                            @Override
                            public void onResponse(@NonNull Call<Response> call, @NonNull retrofit2.Response<Response> response) {

                            }

                            @Override
                            public void onFailure(@NonNull Call<Response> call, @NonNull Throwable t) {


                            }
                        });

            }
        });
    }

    /**
     * Splits millis into whole hours and leftover minutes, dropping seconds. Zero prints "00",
     * values below 10 get a leading zero and no suffix, and values from 10 up get an "h" or "m"
     * suffix. So 5 minutes gives "00:05", 90 minutes gives "01:30m", and 12 h 5 min gives
     * "12h:05".
     */
    public static String convertMillisToHhMm(long millis) {
        long m = (millis / (1000 * 60)) % 60;
        long h = (millis / (1000 * 60 * 60));

        return (h == 0 ? "00" : h < 10 ? "0" + h : h + "h") + ":" +
                (m == 0 ? "00" : m < 10 ? "0" + m : m + "m");
    }

    /**
     * Treats the argument as seconds and formats it as yyyy-MM-dd HH:mm:ss in the device's default
     * time zone. It returns an empty string if formatting throws.
     */
    public String getDateCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(calendar.getTime());
        } catch (Exception e) {
        }
        return "";
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.quiz_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * Holds the row's views. The endTime, drawing and enrolled fields also act as state, because
     * the enrollment callback reads their texts back.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView enrolled, capacity, fee, drawing, endTime, declineText, refundText;
        private ImageView cover;
        private ConstraintLayout root, backdrop;
        private FrameLayout declinedFrame;
        private Button enroll;

        public ViewHolder(@NonNull View itemView) {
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

    public interface OnItemClick {
        void getPosition(String id, String timeToStart, Timestamp dateTime, String fees, String capacity, String enrolled);
    }

    public interface OnEnrollClick {
        void getPosition(String id, Button enroll, String capacity, String fee, String totalEnrolled, ConstraintLayout backdrop);
    }

}
