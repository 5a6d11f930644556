/*
 * Tests the dialog opened by tapping a normal tournament card. For a started quiz the user is
 * enrolled in, it shows prize and entry lines and an ENTER button that starts QuizActivity and
 * closes the dialog. Once the entry is marked taken, ENTER is replaced by a dashboard button that
 * opens EndQuizActivity. For a quiz not yet started, ENTER stays hidden until the user enrols,
 * after which a disabled countdown is shown and the fee is charged. open is also used by
 * PlayQuizTest.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.EndQuizActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.QuizActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class QuizDialogTest extends AppTest {

    /**
     * Clicks the root of the card at index card in the normal list, lets the dialog show, and
     * returns the latest dialog.
     */
    static Dialog open(Activity main, int card) {
        ((ViewGroup) main.findViewById(R.id.tournaments_list)).getChildAt(card).findViewById(R.id.quiz_root).performClick();
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogShowsTheQuizEntersOnceStartedAndOffersTheDashboardOnceTaken() {
        MainActivity main = start(MainActivity.class);
        Dialog dialog = open(main, 3); // History Blitz: started, alex enrolled
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("Top 1 players will be rewarded by 800 coins after the end of tournament\n"
                + "Entries: 2\nEntry Fee: 100\nTotal Winning: 800\nENTER\nExit\n"));
        dialog.findViewById(R.id.quiz_dialog_enter).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("q_live_full", play.getStringExtra("quizId"));
        assertFalse(dialog.isShowing());

        // The entry is marked taken before reopening, so the new dialog reads the taken state and
        // offers the dashboard instead of ENTER.
        db.collection("QuizTournaments").document("q_live_full").collection("Enrolled").document("alex").update("isTaken", true);
        dialog = open(main, 3);
        assertEquals(View.GONE, dialog.findViewById(R.id.quiz_dialog_enter).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.go_to_dash_btn).getVisibility());
        dialog.findViewById(R.id.go_to_dash_btn).performClick();
        Intent dash = shadowOf(main).getNextStartedActivity();
        assertEquals(EndQuizActivity.class.getName(), dash.getComponent().getClassName());
        assertEquals("q_live_full", dash.getStringExtra("quizId"));
    }

    @Test
    public void dialogEnrolsBeforeTheStart() {
        MainActivity main = start(MainActivity.class);
        Dialog dialog = open(main, 2); // Science Sprint: starts in two hours, alex not enrolled
        TextView enter = dialog.findViewById(R.id.quiz_dialog_enter);
        assertEquals(View.GONE, enter.getVisibility()); // only who enrolled may enter

        dialog.findViewById(R.id.quiz_dialog_enroll).performClick();
        idle(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.quiz_dialog_enroll).getVisibility());
        assertEquals(View.VISIBLE, enter.getVisibility());
        // After enrolling, ENTER shows the time left to the start and stays disabled, so the user
        // cannot enter early.
        assertEquals("01:59m", enter.getText().toString());
        assertFalse(enter.isEnabled());
        assertEquals(false, doc("QuizTournaments/q_soon/Enrolled/alex").getBoolean("isTaken"));
        // 5000 coins less the fee of 50 gives 4950.
        assertEquals(4950L, (long) doc("Users/alex").getLong("coins"));
    }
}
