/*
 * Plays History Blitz end to end. Entering from the quiz dialog starts QuizActivity, and each of
 * three clicked answers is counted. After the last one the result is written to the user's
 * Enrolled entry with isTaken true and as one History document. EndQuizActivity then starts for
 * the quiz and QuizActivity finishes.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.EndQuizActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.QuizActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayQuizTest extends AppTest {

    @Test
    public void playingCountsAnswersWritesTheResultAndOpensTheDashboard() {
        MainActivity main = start(MainActivity.class);
        QuizDialogTest.open(main, 3).findViewById(R.id.quiz_dialog_enter).performClick(); // History Blitz
        // Robolectric only records started intents, so the one the dialog issued is used to build
        // and set up QuizActivity by hand.
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(0);
        assertEquals("1 / 3", ((TextView) quiz.findViewById(R.id.quiz_progress)).getText().toString());
        assertEquals("Who built the first pyramid?", ((TextView) quiz.findViewById(R.id.quiz_question)).getText().toString());

        // Three picks giving 2 right and 1 wrong are the counts checked in both the Enrolled entry
        // and the History document.
        int[] picks = {R.id.quiz_option1, R.id.quiz_option1, R.id.quiz_option3}; // right, wrong, right
        for (int pick : picks) {
            quiz.findViewById(pick).performClick();
        }
        idle(0);

        DocumentSnapshot entry = doc("QuizTournaments/q_live_full/Enrolled/alex");
        assertEquals(2L, (long) entry.getLong("right"));
        assertEquals(1L, (long) entry.getLong("wrong"));
        assertEquals(true, entry.getBoolean("isTaken"));
        // Counting matches checks that exactly one history entry is written for this quiz, not one
        // per answer.
        int found = 0;
        for (DocumentSnapshot h : db.collection("History").whereEqualTo("quizId", "q_live_full").get().getResult()) {
            found++;
            assertEquals("alex", h.get("userId"));
            assertEquals(2L, (long) h.getLong("right"));
            assertEquals(1L, (long) h.getLong("wrong"));
        }
        assertEquals(1, found);
        Intent end = shadowOf(quiz).getNextStartedActivity();
        assertEquals(EndQuizActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("q_live_full", end.getStringExtra("quizId"));
        assertTrue(quiz.isFinishing());
    }
}
