/*
 * Checks the user history screen opened from the menu. The row shows its score lines. Its
 * dashboard button places a QuizFinishFrag for that quiz into the screen's own root container,
 * which then shows the quiz title.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import com.soldetro.gamonic.R;
import com.soldetro.gamonic.UserHistoryActivity;
import com.soldetro.gamonic.fragments.QuizFinishFrag;

import org.junit.Test;

public class UserHistoryTest extends AccountTest {

    @Test
    public void historyScreenListsAndShowsTheDashboardInPlace() {
        UserHistoryActivity history = open(R.id.menu_history, UserHistoryActivity.class);
        View item = row(history, R.id.game_history_list, 0);
        assertTrue(texts(item), texts(item).endsWith("Right: 4\nWrong: 1\nChance: 80%\nDashboard\n"));

        item.findViewById(R.id.quiz_history_item_dash_btn).performClick();
        idle(0);
        Fragment shown = history.getSupportFragmentManager().findFragmentById(R.id.my_history_root);
        assertTrue(shown instanceof QuizFinishFrag);
        assertEquals("q_ended", shown.getArguments().getString("quizId"));
        assertTrue(texts(shown.getView()), texts(shown.getView()).contains("Geo Genius"));
    }
}
