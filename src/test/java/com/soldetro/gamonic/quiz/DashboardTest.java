/*
 * Tests EndQuizActivity, the results dashboard for one quizId. The first test checks the full text
 * for a finished quiz: title, reward note, the user's right and wrong counts, rank and winners
 * list; it also checks that back starts MainActivity. The second test changes results while the
 * dashboard is open and checks that the winners list re-sorts with each row keeping its own
 * picture. It then destroys the screen and checks that later changes leave its views untouched.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentReference;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.EndQuizActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Map;

public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsTheResultRankAndWinnersAndBackGoesHome() {
        Intent intent = new Intent().putExtra("quizId", "q_ended"); // alex 4 right, carl 3
        EndQuizActivity end = Robolectric.buildActivity(EndQuizActivity.class, intent).setup().get();
        idle(0);
        // Rank 1 follows from 4 right against 3 for the other enrolled player, who is listed
        // second among the winners.
        assertEquals("Geo Genius( Live )\nTop 1 players will be rewarded 400 coins each\n"
                + "Right Answers: 4\nWrong Answers: 1\nRank: 1\nWinners\nAlex Reed\n\n1\nCarl Mott\n\n2\n",
                texts(end.findViewById(R.id.quiz_end_root)));

        end.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newResultsFillTheirOwnRowsAndAClosedDashboardStopsFollowing() throws Exception {
        // A picture file becomes bea's profile, so her row has an image that could load into a
        // view later rebound to someone else.
        File face = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bea.png"), 4, 4);
        db.collection("Users").document("bea").update("profile_url", face.getPath());
        DocumentReference quiz = db.collection("QuizTournaments").document("q_ended");
        // Marking carl not taken removes him from the winners until his new result arrives below.
        quiz.collection("Enrolled").document("carl").update("isTaken", false);
        ActivityController<EndQuizActivity> end = Robolectric.buildActivity(EndQuizActivity.class,
                new Intent().putExtra("quizId", "q_ended")).setup();
        idle(0);
        // two results in a row: rows are rebound before their profiles load
        quiz.collection("Enrolled").document("bea").set(Map.of("uid", "bea", "isTaken", true, "right", 5));
        // carl's 6 right beats bea's 5, and winners 2 lets both rows show, so carl must end up in
        // the top row.
        quiz.collection("Enrolled").document("carl").update(Map.of("isTaken", true, "right", 6));
        quiz.update("winners", "2");
        idle(0);
        View top = ((ViewGroup) end.get().findViewById(R.id.dashboard_winners_list)).getChildAt(0);
        assertEquals("Carl Mott\n\n1\n", texts(top));
        // The top row's image is checked against an expected width so that a picture still loading
        // for bea's earlier binding of that view would fail the test.
        assertEquals(64, ((ImageView) top.findViewById(R.id.user_single_image)).getDrawable().getIntrinsicWidth());

        // The note and right views are kept before destroy so their text can be read after the
        // screen has closed.
        TextView note = end.get().findViewById(R.id.dashboard_note_for_user), right = end.get().findViewById(R.id.dashboard_right);
        end.pause().stop().destroy();
        quiz.update("winners", "3");
        quiz.collection("Enrolled").document("alex").update("right", 9);
        idle(0);
        // The note still says Top 2 and right still 4 after winners became 3 and right 9, so a
        // destroyed dashboard no longer updates.
        assertEquals("Top 2 players will be rewarded 400 coins each\nRight Answers: 4", note.getText() + "\n" + right.getText());
    }
}
