/*
 * Runs one quiz tournament: it loads the tournament's Questions once, shows them one at a time on
 * four option buttons, counts each tap as right or wrong, and stores the score after the last
 * question. index, right and wrong are shared by onClick, showQuestion and finishQuiz. Each tap
 * advances index by one, and showQuestion either renders the next question or, past the end, calls
 * finishQuiz. Results go to the user's Enrolled entry and to a new History document, and
 * EndQuizActivity opens once the History write completes.
 */
package com.soldetro.gamonic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizActivity extends AppCompatActivity implements View.OnClickListener {

    private FirebaseFirestore db;
    private String quizId, currentUid;
    /**
     * Null until the load succeeds. onClick relies on this to ignore taps made before the
     * questions arrive or after a failed load.
     */
    private List<DocumentSnapshot> questions;
    private int index, right, wrong;
    private TextView question, progress;
    private Button[] options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        quizId = getIntent().getStringExtra("quizId");
        currentUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        db = FirebaseFirestore.getInstance();

        question = findViewById(R.id.quiz_question);
        progress = findViewById(R.id.quiz_progress);
        options = new Button[]{findViewById(R.id.quiz_option1), findViewById(R.id.quiz_option2),
                findViewById(R.id.quiz_option3), findViewById(R.id.quiz_option4)};
        for (Button option : options) {
            option.setOnClickListener(this);
        }

        db.collection("QuizTournaments").document(quizId).collection("Questions").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // No order is requested, so Firestore returns the questions in
                            // document-ID order.
                            questions = task.getResult().getDocuments();
                            showQuestion();
                        }
                    }
                });
    }

    private void showQuestion() {
        // Also covers an empty Questions collection, which finishes at once with 0 right and 0
        // wrong.
        if (index >= questions.size()) {
            finishQuiz();
            return;
        }
        DocumentSnapshot current = questions.get(index);
        // With three questions, the first one shows as "1 / 3".
        progress.setText((index + 1) + " / " + questions.size());
        question.setText(current.getString("question"));
        for (int i = 0; i < options.length; i++) {
            options[i].setText(current.getString("option" + (i + 1)));
        }
    }

    @Override
    public void onClick(View v) {
        // Once index reaches the end, further taps are ignored, so finishQuiz does not run twice.
        if (questions == null || index >= questions.size()) {
            return;
        }
        String answer = questions.get(index).getString("answer");
        // The tapped button's label must equal the answer field exactly. A missing answer counts
        // as wrong.
        if (((Button) v).getText().toString().equals(answer)) {
            right++;
        } else {
            wrong++;
        }
        index++;
        showQuestion();
    }

    private void finishQuiz() {
        Map<String, Object> result = new HashMap<>();
        result.put("right", right);
        result.put("wrong", wrong);
        result.put("isTaken", true);
        // update changes fields of an existing Enrolled document, and nothing waits for it.
        db.collection("QuizTournaments").document(quizId).collection("Enrolled").document(currentUid)
                .update(result);

        Map<String, Object> history = new HashMap<>();
        history.put("userId", currentUid);
        history.put("quizId", quizId);
        history.put("right", right);
        history.put("wrong", wrong);
        history.put("timestamp", Timestamp.now());
        db.collection("History").document().set(history)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs whether the History write succeeded or failed, since onComplete
                        // fires in both cases.
                        Intent intent = new Intent(QuizActivity.this, EndQuizActivity.class);
                        intent.putExtra("quizId", quizId);
                        startActivity(intent);
                        finish();
                    }
                });
    }
}
