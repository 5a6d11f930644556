/*
 * Helpers for tests that reach screens through MainActivity's options menu and inspect their list
 * rows.
 */
package com.soldetro.gamonic.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;

import org.robolectric.Robolectric;

/** Base of the account tests: opens a screen as MainActivity's options menu does. */
public abstract class AccountTest extends AppTest {

    /**
     * Clicking the menu item only records the started intent. This method asserts that the intent
     * targets the expected class, builds that activity from the same intent, and idles so its
     * Firestore data arrives.
     */
    protected static <T extends Activity> T open(int menuItem, Class<T> type) {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(menuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    /**
     * Returns the list's child view at the position, or null when no such row is laid out.
     */
    protected static View row(Activity activity, int list, int position) {
        return ((ViewGroup) activity.findViewById(list)).getChildAt(position);
    }
}
