/*
 * Tests enrolling from a quiz card's button on the home screen. A successful enrol writes an
 * Enrolled entry with isTaken false and takes the fee from the user's coins. A short balance or a
 * quiz with all places taken gives a toast and changes neither the entries nor the balance.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnrolTest extends AppTest {

    /**
     * Clicks the enroll button of the card at index card in the list with id list, then lets the
     * enrol finish.
     */
    static void enrol(Activity main, int list, int card) {
        ((ViewGroup) main.findViewById(list)).getChildAt(card).findViewById(R.id.quiz_enroll_btn).performClick();
        idle(0);
    }

    @Test
    public void enrolFromACardWritesTheEntryAndTakesTheFee() {
        MainActivity main = start(MainActivity.class);
        ((ViewGroup) main.findViewById(R.id.exclusive_tournaments_list)).getChildAt(0).findViewById(R.id.quiz_enroll_btn).performClick();
        enrol(main, R.id.tournaments_list, 2); // Science Sprint: fee 50, 1 of 10 places taken; both read 5000 coins

        assertEquals("Enrolled", ShadowToast.getTextOfLatestToast());
        assertEquals(false, doc("QuizTournaments/q_soon/Enrolled/alex").getBoolean("isTaken"));
        assertTrue(doc("QuizTournaments/q_exclusive/Enrolled/alex").exists());
        assertEquals(4450L, (long) doc("Users/alex").getLong("coins"));
    }

    @Test
    public void enrolIsRefusedWhenCoinsAreShortOrTheBucketIsFull() {
        FirebaseAuth.getInstance().signIn("carl");
        // With 100 coins this user is below the exclusive fee of 500 but exactly meets the History
        // Blitz fee, so that second refusal comes from its full places.
        db.collection("Users").document("carl").update("coins", 100);
        MainActivity main = start(MainActivity.class);

        enrol(main, R.id.exclusive_tournaments_list, 0); // fee 500
        assertEquals("Not enough coins or bucket is full", ShadowToast.getTextOfLatestToast());
        // Clearing the first toast makes the second assertion see only the toast from the second
        // attempt.
        ShadowToast.reset();
        enrol(main, R.id.tournaments_list, 3); // History Blitz: fee 100 (all carl has), 2 of 2 places taken
        assertEquals("Not enough coins or bucket is full", ShadowToast.getTextOfLatestToast());

        assertFalse(doc("QuizTournaments/q_exclusive/Enrolled/carl").exists());
        assertFalse(doc("QuizTournaments/q_live_full/Enrolled/carl").exists());
        // The balance is still 100, so neither refused attempt took a fee.
        assertEquals(100L, (long) doc("Users/carl").getLong("coins"));
    }
}
