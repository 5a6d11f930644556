/*
 * Tests the wheel tab's grid of rooms. titles joins each row's title with a trailing semicolon so
 * a whole order can be compared as one string. The first test checks the row text, that offline
 * rows are disabled and covered, opening a live room, each sort option, and that a row turning
 * live is bound again. The second test checks that the owner's own live room shows a toast instead
 * of opening, and that five rooms make the grid scroll.
 */
package com.soldetro.gamonic.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.WheelActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WheelTabTest extends AppTest {

    private static String titles(ViewGroup list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.room_item_title)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void gridShowsRoomsSortsAndOpensLiveRooms() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_wheel).performClick();
        idle(1);
        ViewGroup list = main.findViewById(R.id.rooms_list);
        // With the three fixture rooms, the default order is the own room, then the live room,
        // then the offline room.
        assertEquals("Alex's Wheel;Lucky Spin;Quiet Corner;", titles(list));
        View live = list.getChildAt(1), off = list.getChildAt(2);
        // The row's texts are title, status, bet and capacity, followed by one empty text.
        assertEquals("Lucky Spin\nLive\nWheel Bet: 100 coins\nCapacity: 20 People\n\n", texts(live));
        assertEquals("Offline", ((TextView) off.findViewById(R.id.room_item_status)).getText());
        // Offline rows are disabled and covered by the backdrop, while live rows hide it.
        assertFalse(off.isEnabled());
        assertEquals(View.VISIBLE, off.findViewById(R.id.room_item_backdrop).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.room_item_backdrop).getVisibility());

        live.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WheelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("r_live", next.getStringExtra("roomId"));

        Spinner sort = main.findViewById(R.id.sort_spinner);
        // Expected titles for each sort position. Position 1 keeps only the live room.
        String[] orders = {"Alex's Wheel;Lucky Spin;Quiet Corner;", "Lucky Spin;",
                "Lucky Spin;Quiet Corner;Alex's Wheel;", "Quiet Corner;Lucky Spin;Alex's Wheel;",
                "Alex's Wheel;Quiet Corner;Lucky Spin;"};
        // Positions are visited from last to first so each setSelection moves away from the
        // current one. Selecting the position already shown would fire no selection listener and
        // leave the list untouched.
        for (int i = orders.length - 1; i >= 0; i--) {
            sort.setSelection(i);
            idle(1);
            assertEquals(sort.getSelectedItem().toString(), orders[i], titles((ViewGroup) main.findViewById(R.id.rooms_list)));
        }
        ((ViewGroup) main.findViewById(R.id.rooms_list)).getChildAt(1).performClick(); // after a sort
        // The click still carries r_live after re-sorting, so a row opens the room it currently
        // shows.
        assertEquals("r_live", shadowOf(main).getNextStartedActivity().getStringExtra("roomId"));
        // Making r_off live must enable its row and hide the backdrop without a new sort.
        db.collection("Rooms").document("r_off").update(Collections.singletonMap("isLive", true));
        idle(1); // the offline row is bound again as live
        off = ((ViewGroup) main.findViewById(R.id.rooms_list)).getChildAt(2);
        assertTrue(off.isEnabled());
        assertEquals(View.GONE, off.findViewById(R.id.room_item_backdrop).getVisibility());
    }

    @Test
    public void ownLiveRoomGivesTheToastAfterASortAndTheLongListScrolls() {
        // The signed-in user's own room is made live so tapping it takes the toast path.
        db.collection("Rooms").document("r_mine").update(Collections.singletonMap("isLive", true));
        for (int i = 0; i < 2; i++) { // five rooms: more than the tab's height
            Map<String, Object> room = new HashMap<>();
            room.put("uid", "r_more" + i);
            room.put("owner", "alex");
            room.put("title", "More " + i);
            room.put("bet", 500);
            room.put("timestamp", Timestamp.now());
            db.collection("Rooms").document("r_more" + i).set(room);
        }
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_wheel).performClick();
        idle(1);
        ViewGroup list = main.findViewById(R.id.rooms_list);
        assertEquals(5, list.getChildCount());
        // The rows' parent must be able to scroll down, showing that five rows overflow the tab.
        assertTrue(((View) list.getParent()).canScrollVertically(1));

        ((Spinner) main.findViewById(R.id.sort_spinner)).setSelection(4); // Cheap Room: Alex's Wheel first
        idle(1);
        ((ViewGroup) main.findViewById(R.id.rooms_list)).getChildAt(0).performClick();
        // Tapping one's own live room shows this toast instead of entering it.
        assertEquals("Check your room section", ShadowToast.getTextOfLatestToast());
        // Null confirms that no activity was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
