/*
 * Calls two QuizFragment methods directly. autoScroll moves the top players list along one item
 * per idle step. hideStatusBar sets the decor view's immersive full-screen system UI flags.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.fragments.homefragments.QuizFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class QuizFragmentCallsTest extends AccountTest {

    @Test
    public void autoScrollMovesTheTopPlayersOnAndHideStatusBarSetsTheFlags() {
        for (int i = 0; i < 7; i++) { // ten players: more than the screen's width
            Map<String, Object> user = new HashMap<>();
            user.put("profile_url", "");
            user.put("coins", i);
            db.collection("Users").document("u" + i).set(user);
        }
        MainActivity main = start(MainActivity.class);
        QuizFragment quiz = (QuizFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        RecyclerView players = main.findViewById(R.id.top_players_list);
        // Ten children are laid out, enough that the list is wider than the screen and can scroll.
        assertEquals(10, players.getChildCount());

        // After each idle(1) the scroll offset equals the left edge of the next child, first child
        // 1 and then child 2, so one step moves exactly one item.
        quiz.autoScroll();
        idle(1);
        assertEquals(players.getChildAt(1).getLeft(), players.getScrollX());
        idle(1);
        assertEquals(players.getChildAt(2).getLeft(), players.getScrollX());

        // The expected value ORs six flags; equality fails if any flag is missing or extra.
        quiz.hideStatusBar();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                main.getWindow().getDecorView().getSystemUiVisibility());
    }
}
