/*
 * Checks that the overflow menu's how-to-use item opens a WorkDialog whose WebView loads the guide
 * page, and that its yes button dismisses the dialog.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.WorkDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HowToUseTest extends AccountTest {

    @Test
    public void guideShownInTheWebViewAndOkCloses() {
        MainActivity main = start(MainActivity.class);
        // clickMenuItem goes through the activity's options-item handling, and idle lets the
        // dialog show before getLatestDialog reads it.
        shadowOf(main).clickMenuItem(R.id.menu_how_to_use);
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WorkDialog && dialog.isShowing());
        WebView web = dialog.findViewById(R.id.works_web);
        assertEquals("https://app-guide.example/how-to-use", shadowOf(web).getLastLoadedUrl());

        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
    }
}
