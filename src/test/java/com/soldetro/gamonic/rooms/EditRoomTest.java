/*
 * Checks editing an existing room. The fixture room r_mine gets a bet of 120 and a picture, and is
 * opened through the edit button on the first row of the my-rooms list. CreateRoomActivity is then
 * built from the intent that button recorded. The test asserts the loaded title, bet and preview,
 * and that the create-only controls are hidden. It then saves a new title and bet and checks the
 * Rooms document, the toast and the return to MainActivity.
 */
package com.soldetro.gamonic.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.CreateRoomActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class EditRoomTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsRoomAndSavesTitleAndBet() throws Exception {
        Map<String, Object> room = new HashMap<>();
        room.put("bet", 120);
        room.put("preview", Uri.fromFile(picture(tmp.newFile("p.png"), 800, 600)).toString());
        // update changes only these two fields, so the fixture's title and capacity stay in place
        // for the loaded-value checks.
        db.collection("Rooms").document("r_mine").update(room);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_rooms).performClick();
        idle(1);
        ((ViewGroup) main.findViewById(R.id.my_rooms_list)).getChildAt(0).findViewById(R.id.room_item_edit).performClick();
        CreateRoomActivity edit = Robolectric.buildActivity(CreateRoomActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1);

        EditText title = edit.findViewById(R.id.create_room_title_edit);
        Spinner bet = edit.findViewById(R.id.create_room_bet_spinner);
        assertEquals("Alex's Wheel", title.getText().toString());
        // The spinner must select the stored bet 120, which shows the edit screen reads the room
        // document rather than using defaults.
        assertEquals("120", bet.getSelectedItem());
        assertEquals(800, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.create_room_preview)).getDrawable()).getBitmap().getWidth());
        // In edit mode the capacity spinner and the create button are gone, so capacity cannot
        // change and the saved document keeps 10.
        assertEquals(View.GONE, edit.findViewById(R.id.create_room_capacity_spinner).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.create_room_btn).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        title.setText("Alex's Big Wheel");
        // Position 4 is the choice saved below as 140.
        bet.setSelection(4);
        edit.findViewById(R.id.edit_room_save_btn).performClick();
        idle(0);
        assertEquals("Alex's Big Wheel", doc("Rooms/r_mine").get("title"));
        // Firestore returns whole numbers as Long, which is why the values are compared as 140L
        // and 10L.
        assertEquals(140L, doc("Rooms/r_mine").get("bet"));
        assertEquals(10L, doc("Rooms/r_mine").get("capacity"));
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
