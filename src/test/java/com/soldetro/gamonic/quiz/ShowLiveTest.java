/*
 * Checks that the live-quiz button on the main screen cuts the tournament list down to its live
 * quizzes, and that a second press brings back the full list.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;

public class ShowLiveTest extends AppTest {

    @Test
    public void showLiveKeepsOnlyLiveQuizzesAndBack() {
        MainActivity main = start(MainActivity.class);
        ViewGroup list = main.findViewById(R.id.tournaments_list);

        // The first click turns the filter on. The assertions come after idle(0) so they read the
        // list as rebuilt by the filter.
        main.findViewById(R.id.show_live_quizes_btn).performClick();
        idle(0);
        String live = texts(list);
        assertEquals(2, list.getChildCount());
        assertTrue(live, live.contains("Quiz Start: 01:59m") && live.contains("Live\nQuiz End: 07:29m"));
        assertFalse(live, live.contains("Quiz Declined") || live.contains("Quiz End\n"));

        // A second click on the same button turns the filter off, so all four rows come back,
        // including the declined quiz.
        main.findViewById(R.id.show_live_quizes_btn).performClick();
        idle(0);
        assertEquals(4, list.getChildCount());
        assertTrue(texts(list).contains("Quiz Declined\n(Math Mania)"));
    }
}
