/*
 * Robolectric tests for the home screen's history tab. The first test seeds history entries and a
 * cover picture, opens the tab, and checks three things: only the signed-in user's entries are
 * listed, newest first; each row shows its score lines and cover; and its dashboard button starts
 * EndQuizActivity for that quiz. It then adds two quick entries to check that a recycled row never
 * shows a stale cover. The second test signs in a user with no history and checks the empty
 * animation, single-line tab labels, and that a left tab stops reacting. Both tests drive the UI
 * by clicking and then call idle so pending work runs before views are read.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.soldetro.gamonic.EndQuizActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HistoryTabTest extends AccountTest {

    @Test
    public void historyTabListsNewestFirstAndOpensTheDashboard() throws Exception {
        // A small picture file in the cache becomes the ended quiz's image, so that quiz's row has
        // a cover to load while a quiz without one stays blank.
        File cover = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png"), 4, 4);
        db.collection("QuizTournaments").document("q_ended").update("imageFile", cover.getPath());
        Calendar noon = Calendar.getInstance();
        // A fixed noon date on h1 makes its row's date line predictable, which lets the exact-text
        // assertion on the older row below work.
        noon.set(2024, Calendar.MARCH, 5, 12, 0, 0);
        db.collection("History").document("h1").update("timestamp", new Timestamp(noon.getTime()));
        // h2 belongs to the signed-in user with zero scores and the current time, so it becomes
        // the newest row.
        Map<String, Object> h = new HashMap<>();
        h.put("userId", "alex");
        h.put("quizId", "q_exclusive"); // nobody enrolled
        h.put("right", 0);
        h.put("wrong", 0);
        h.put("timestamp", Timestamp.now());
        db.collection("History").document("h2").set(h);
        // Reusing the map with only userId changed gives h3 the same content for another user; the
        // null third row below shows entries are filtered by user.
        h.put("userId", "bea");
        db.collection("History").document("h3").set(h);

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_history).performClick();
        idle(0);

        // Row 0 is h2 (now) and row 1 is h1 (older timestamp), which proves descending timestamp
        // order.
        View newest = row(main, R.id.all_winners_list, 0), older = row(main, R.id.all_winners_list, 1);
        assertNull(row(main, R.id.all_winners_list, 2));
        // With 0 right and 0 wrong the chance line reads 0%. Only the tail is compared because the
        // date of now varies.
        assertTrue(texts(newest), texts(newest).endsWith("\nRight: 0\nWrong: 0\nChance: 0%\n"));
        // Chance is right over total: 4 right and 1 wrong give 4 / 5 = 80%.
        assertEquals("Date: 2024-Mar-05\nRight: 4\nWrong: 1\nChance: 80%\nDashboard\n", texts(older));
        assertNotNull(((ImageView) older.findViewById(R.id.quiz_image_cover)).getDrawable());
        // q_exclusive has no image set here, so the newest row's cover stays empty.
        assertNull(((ImageView) newest.findViewById(R.id.quiz_image_cover)).getDrawable());

        older.findViewById(R.id.quiz_history_item_dash_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EndQuizActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("q_ended", next.getStringExtra("quizId"));

        h.put("userId", "alex"); // two attempts in a row: rows are rebound before their covers load
        h.put("quizId", "q_ended");
        // h4 and h5 are one and two minutes ahead, so after both writes row 0 holds h5 for
        // q_exclusive, which has no cover.
        h.put("timestamp", new Timestamp(new Date(System.currentTimeMillis() + 60000)));
        db.collection("History").document("h4").set(h);
        h.put("quizId", "q_exclusive");
        h.put("timestamp", new Timestamp(new Date(System.currentTimeMillis() + 120000)));
        db.collection("History").document("h5").set(h);
        idle(0);
        // A null drawable here shows a cover load started for the view's earlier q_ended binding
        // does not land once the view shows a coverless quiz.
        assertNull(((ImageView) row(main, R.id.all_winners_list, 0).findViewById(R.id.quiz_image_cover)).getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noHistoryShowsTheEmptyAnimationAndTabLabelsStayOnOneLine() {
        // This user has no history entry until h1 is reassigned below, so the tab opens in its
        // empty state.
        FirebaseAuth.getInstance().signIn("bea");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_history).performClick();
        idle(0);

        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_history_anim).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.all_winners_list).getVisibility());
        assertNotNull(((ImageView) main.findViewById(R.id.empty_history_anim)).getDrawable());
        for (int tab : new int[]{R.id.tab_quiz, R.id.tab_wheel, R.id.tab_rooms, R.id.tab_history}) {
            assertEquals(1, ((TextView) main.findViewById(tab)).getLineCount());
        }
        // The empty view is kept from the history tab before switching away; after h1 moves to
        // this user it is still visible, so the tab no longer follows history once left.
        View empty = main.findViewById(R.id.empty_history_anim);
        main.findViewById(R.id.tab_quiz).performClick();
        idle(0);
        db.collection("History").document("h1").update("userId", "bea");
        idle(0);
        assertEquals(View.VISIBLE, empty.getVisibility()); // the left tab's view is not followed
    }
}
