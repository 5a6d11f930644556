/*
 * Tests the home screen's quiz lists. The first test checks several things: top player pictures
 * ordered by coins, a single exclusive card, each normal card's state text and the status it
 * writes back to the quiz document, each card's enroll button, and the loading screen hiding after
 * a delay. The second inserts quizzes while the screen is open so existing views are rebound to
 * other quizzes, and checks that no enrolled or end-time state carries over. The third stops the
 * screen and checks that no status is written until it starts again.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QuizListTest extends AppTest {

    @Test
    public void homeListsQuizzesWithTheirStatesAndWritesTheStatusBack() throws Exception {
        for (String user : new String[]{"alex", "bea", "carl"}) { // a picture as wide as the user's coins / 100
            File picture = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), user + ".png"),
                    ((Number) doc("Users/" + user).get("coins")).intValue() / 100, 1);
            db.collection("Users").document(user).update("profile_url", picture.getPath());
        }
        MainActivity main = start(MainActivity.class);

        ViewGroup players = main.findViewById(R.id.top_players_list);
        StringBuilder widths = new StringBuilder();
        for (int i = 0; i < players.getChildCount(); i++) {
            ImageView picture = players.getChildAt(i).findViewById(R.id.single_top_player);
            widths.append(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth()).append(' ');
        }
        // Widths 50, 12 and 8 in falling order show the players sorted by coins, highest first.
        assertEquals("50 12 8 ", widths.toString()); // richest first
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.exclusive_tournaments_list)).getChildCount());
        String list = texts(main.findViewById(R.id.tournaments_list));
        assertTrue(list, list.contains("Quiz Declined\n(Math Mania)"));
        assertTrue(list, list.contains("Quiz End\n(Geo Genius)"));
        assertTrue(list, list.contains("Quiz Start: 01:59m"));
        assertTrue(list, list.contains("Live\nQuiz End: 07:29m"));
        // These statuses were written back by the home screen for the states it computed:
        // declined, end and live.
        assertEquals("declined", doc("QuizTournaments/q_live_open").get("status"));
        assertEquals("end", doc("QuizTournaments/q_ended").get("status"));
        assertEquals("live", doc("QuizTournaments/q_live_full").get("status"));

        // Normal cards by winamount: 0 Math Mania, 1 Geo Genius, 2 Science Sprint, 3 History Blitz (alex's).
        ViewGroup cards = main.findViewById(R.id.tournaments_list);
        String mine = texts(cards.getChildAt(3));
        // The user's own card reads Enrolled with a disabled button at 2 / 2, while Science Sprint
        // still offers an enabled ENROLL at 1 / 10.
        assertTrue(mine, mine.endsWith("Enrolled: \n2\n / \n2\nEntry fee: \n100\nEnrolled\n"));
        assertFalse(cards.getChildAt(3).findViewById(R.id.quiz_enroll_btn).isEnabled());
        String other = texts(cards.getChildAt(2));
        assertTrue(other, other.endsWith("Enrolled: \n1\n / \n10\nEntry fee: \n50\nENROLL\n"));
        assertTrue(cards.getChildAt(2).findViewById(R.id.quiz_enroll_btn).isEnabled());

        // The loading screen is still visible after setup and gone after three idle steps.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_loading_screen).getVisibility());
        idle(3);
        assertEquals(View.GONE, main.findViewById(R.id.main_loading_screen).getVisibility());
    }

    @Test
    public void aRowBoundToAnotherQuizShowsOnlyThatQuiz() {
        DocumentReference ex = db.collection("QuizTournaments").document("q_exclusive"); // ended, alex enrolled
        // 600 * 60000 ms moves the exclusive quiz ten hours into the past, and an Enrolled entry
        // is added, so its card would otherwise show ended and enrolled.
        ex.update("dateTime", new Timestamp(new Date(System.currentTimeMillis() - 600 * 60000)));
        ex.collection("Enrolled").document("alex").set(Collections.singletonMap("uid", "alex"));
        MainActivity main = start(MainActivity.class);
        for (String[] q : new String[][]{{"q_new", "350"}, {"q_new_ex", "1500"}}) { // sorted before the ended quiz
            Map<String, Object> quiz = new HashMap<>();
            for (String field : "uid title imageFile noti status".split(" ")) {
                quiz.put(field, field.equals("uid") ? q[0] : "");
            }
            quiz.put("capacity", "10");
            quiz.put("entryfee", "10");
            quiz.put("winamount", Integer.parseInt(q[1]));
            // 5400000 ms puts both new quizzes 90 minutes ahead, so they are not started and have
            // no end time.
            quiz.put("dateTime", new Timestamp(new Date(System.currentTimeMillis() + 5400000)));
            quiz.put("sendNoti", false);
            db.collection("QuizTournaments").document(q[0]).set(quiz);
        }
        idle(0);
        // Inserting q_new at index 1 shifts the later cards, so cards 1 and 3 and the exclusive
        // card now sit in views that earlier showed other quizzes.
        ViewGroup cards = main.findViewById(R.id.tournaments_list); // 0 Math Mania, 1 new, 2 Geo Genius, 3 Science Sprint
        for (View card : new View[]{cards.getChildAt(1), cards.getChildAt(3),
                ((ViewGroup) main.findViewById(R.id.exclusive_tournaments_list)).getChildAt(0)}) {
            String shown = texts(card);
            // Each card ends with ENROLL and has an empty end-time field, so neither an enrolled
            // state nor an end countdown leaks from the quiz the view showed before.
            assertTrue(shown, shown.endsWith("ENROLL\n") && ((TextView) card.findViewById(R.id.quiz_end_time_single)).length() == 0);
            assertTrue(card.findViewById(R.id.quiz_enroll_btn).isEnabled());
        }
    }

    @Test
    public void aStoppedScreenBindsNothingUntilItStartsAgain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        main.pause().stop();
        // While the screen is stopped, the status just written stays live, so nothing is bound or
        // written back.
        db.collection("QuizTournaments").document("q_live_open").update("status", "live");
        idle(0);
        assertEquals("live", doc("QuizTournaments/q_live_open").get("status")); // not bound while stopped
        main.start().resume();
        idle(0);
        // After start and resume the screen binds again and writes declined back over the live
        // status.
        assertEquals("declined", doc("QuizTournaments/q_live_open").get("status"));
    }
}
