/*
 * Hosts QuizFinishFrag, passing the "quizId" intent extra on as the fragment's "quizId" argument.
 * Back returns to MainActivity with the activities above it cleared.
 */
package com.soldetro.gamonic;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldetro.gamonic.fragments.QuizFinishFrag;

public class EndQuizActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_quiz);
        String qId = getIntent().getStringExtra("quizId");
        Bundle bundle = new Bundle();
        bundle.putString("quizId", qId);
        final QuizFinishFrag finishFrag = new QuizFinishFrag();
        finishFrag.setArguments(bundle);
        // The fragment replaces whatever is in quiz_end_root, so it is the only fragment in that
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.quiz_end_root, finishFrag).commit();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainIntent = new Intent(EndQuizActivity.this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
    }
}
