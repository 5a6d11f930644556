/*
 * Walks the my-rooms list on the rooms tab through the one room the signed-in user owns. It checks
 * the row text; the create, edit and enter intents with their extras; a cancelled and then a
 * confirmed delete; and the empty state that follows. The last steps switch to the wheel tab and
 * recreate the room, to check that the rooms tab's detached empty-state view is not changed by
 * later data.
 */
package com.soldetro.gamonic.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.CreateRoomActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.WheelActivity;

import org.junit.Test;

import java.util.Collections;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyRoomsTest extends AppTest {

    @Test
    public void listsOwnRoomsAndCreatesEditsEntersAndDeletes() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_rooms).performClick();
        idle(1);
        ViewGroup list = main.findViewById(R.id.my_rooms_list);
        // The fixture holds exactly one room owned by the signed-in user, so one row shows and the
        // empty-state image is hidden.
        assertEquals(1, list.getChildCount());
        View room = list.getChildAt(0);
        assertTrue(texts(room), texts(room).startsWith("Alex's Wheel\nWheel Bet: 60 coins\n"));
        assertEquals(View.GONE, main.findViewById(R.id.empty_state_image).getVisibility());

        main.findViewById(R.id.room_frag_create_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateRoomActivity.class.getName(), next.getComponent().getClassName());
        // The type extra selects the screen mode: new from the create button, and edit together
        // with a roomId from a row's edit button.
        assertEquals("new", next.getStringExtra("type"));
        room.findViewById(R.id.room_item_edit).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("edit", next.getStringExtra("type"));
        assertEquals("r_mine", next.getStringExtra("roomId"));
        // Tapping the row itself, not its buttons, opens the room in WheelActivity.
        room.performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(WheelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r_mine", next.getStringExtra("roomId"));

        room.findViewById(R.id.room_item_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this Room?", shadowOf(ask).getMessage());
        // The negative button must leave the document in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(doc("Rooms/r_mine").exists());
        room.findViewById(R.id.room_item_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(doc("Rooms/r_mine").exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // After the delete, the list has no rows and is hidden, and the empty-state image is shown
        // instead.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.my_rooms_list)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_state_image).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_rooms_list).getVisibility());
        // The view is kept so it can still be checked after the tab change.
        View empty = main.findViewById(R.id.empty_state_image);
        main.findViewById(R.id.tab_wheel).performClick();
        idle(1); // the left tab's views are no longer touched
        // Recreating a room owned by the signed-in user changes the data the list watches. The
        // kept empty-state view must still be visible afterwards.
        db.collection("Rooms").document("r_mine").set(Collections.singletonMap("owner", "alex"));
        idle(0);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
