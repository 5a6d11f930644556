package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.EndQuizActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsTheResultRankAndWinnersAndBackGoesHome() {
        Intent intent = new Intent().putExtra("quizId", "q_ended"); // alex 4 right, carl 3
        EndQuizActivity end = Robolectric.buildActivity(EndQuizActivity.class, intent).setup().get();
        idle(0);
        assertEquals("Geo Genius( Live )\nTop 1 players will be rewarded 400 coins each\n"
                + "Right Answers: 4\nWrong Answers: 1\nRank: 1\nWinners\nAlex Reed\n\n1\nCarl Mott\n\n2\n",
                texts(end.findViewById(R.id.quiz_end_root)));

        end.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
    }
}
