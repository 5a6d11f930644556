/*
 * Checks the win dialog shown when the main activity starts. It verifies the message with the coin
 * amount, that the exit button closes the dialog and stores isWon false in the user's Winners
 * document, and that a second launch shows no dialog.
 */
package com.soldetro.gamonic.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.TextView;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WinDialogTest extends AppTest {

    @Test
    public void winDialogShowsTheCoinsAndItsExitClearsTheWin() {
        start(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have won 250 coins from the previous tournament",
                ((TextView) dialog.findViewById(R.id.textView7)).getText().toString());

        dialog.findViewById(R.id.exit_win_btn).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        // The stored flag is what keeps the dialog from coming back on the next launch.
        assertEquals(false, doc("Winners/alex").getBoolean("isWon"));

        // Resetting clears the recorded latest dialog, so the null check only sees what the second
        // start produces.
        ShadowDialog.reset();
        start(MainActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
