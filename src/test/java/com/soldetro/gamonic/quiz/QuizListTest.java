package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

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
        assertEquals("50 12 8 ", widths.toString()); // richest first
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.exclusive_tournaments_list)).getChildCount());
        String list = texts(main.findViewById(R.id.tournaments_list));
        assertTrue(list, list.contains("Quiz Declined\n(Math Mania)"));
        assertTrue(list, list.contains("Quiz End\n(Geo Genius)"));
        assertTrue(list, list.contains("Quiz Start: 01:59m"));
        assertTrue(list, list.contains("Live\nQuiz End: 07:29m"));
        assertEquals("declined", doc("QuizTournaments/q_live_open").get("status"));
        assertEquals("end", doc("QuizTournaments/q_ended").get("status"));
        assertEquals("live", doc("QuizTournaments/q_live_full").get("status"));

        // Normal cards by winamount: 0 Math Mania, 1 Geo Genius, 2 Science Sprint, 3 History Blitz (alex's).
        ViewGroup cards = main.findViewById(R.id.tournaments_list);
        String mine = texts(cards.getChildAt(3));
        assertTrue(mine, mine.endsWith("Enrolled: \n2\n / \n2\nEntry fee: \n100\nEnrolled\n"));
        assertFalse(cards.getChildAt(3).findViewById(R.id.quiz_enroll_btn).isEnabled());
        String other = texts(cards.getChildAt(2));
        assertTrue(other, other.endsWith("Enrolled: \n1\n / \n10\nEntry fee: \n50\nENROLL\n"));
        assertTrue(cards.getChildAt(2).findViewById(R.id.quiz_enroll_btn).isEnabled());

        assertEquals(View.VISIBLE, main.findViewById(R.id.main_loading_screen).getVisibility());
        idle(3);
        assertEquals(View.GONE, main.findViewById(R.id.main_loading_screen).getVisibility());
    }
}
