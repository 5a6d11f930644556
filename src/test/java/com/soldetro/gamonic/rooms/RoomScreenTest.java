/*
 * Tests WheelActivity, the screen for a single room. The first test enters the owner's room from
 * the my-rooms list. It checks the header, the chat rows with their colours and avatars, and
 * sending a message. It also checks that rows are bound again when an older message and a new
 * profile picture arrive, checks the bet dialog, and checks that isLive is true while the screen
 * is open and false once it is destroyed, as shown by the wheel tab's status text. The second test
 * enters another owner's live room and checks that leaving does not take that room offline. status
 * and width read one row of the rooms list and of the chat respectively.
 */
package com.soldetro.gamonic.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.CustomDialogClass;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.WheelActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomScreenTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This reads a row of the wheel tab's rooms list, so that tab must be the one showing.
     */
    private static String status(MainActivity main, int row) {
        ViewGroup list = main.findViewById(R.id.rooms_list);
        return ((TextView) list.getChildAt(row).findViewById(R.id.room_item_status)).getText().toString();
    }

    private static int width(ViewGroup chat, int row) {
        ImageView avatar = chat.getChildAt(row).findViewById(R.id.message_user_image);
        // The cast relies on the avatar holding a BitmapDrawable. Rows for users without a picture
        // report 64 here.
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void ownerEntersChatsBetsAndKeepsRoomLiveWhileIn() throws Exception {
        // Giving the owner an 800-wide profile picture lets the first chat row's avatar be told
        // apart from the 64-wide ones.
        db.collection("Users").document("alex").update(Collections.singletonMap("profile_url",
                Uri.fromFile(picture(tmp.newFile("a.png"), 800, 600)).toString()));
        Map<String, Object> msg = new HashMap<>();
        msg.put("sender", "bea");
        msg.put("text", "Bea joined");
        // A text_admin message shows in green, while the welcome row above it shows in red.
        msg.put("type", "text_admin");
        msg.put("timestamp", Timestamp.now());
        db.collection("Rooms").document("r_mine").collection("Messages").document("m2").set(msg);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_rooms).performClick();
        idle(1);
        ((ViewGroup) main.findViewById(R.id.my_rooms_list)).getChildAt(0).performClick();
        ActivityController<WheelActivity> controller = Robolectric.buildActivity(WheelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        WheelActivity room = controller.get();
        idle(1);
        assertEquals("Alex's Wheel", ((TextView) room.findViewById(R.id.wheel_title)).getText());
        assertEquals("Wheel Bet: 60 coins", ((TextView) room.findViewById(R.id.wheel_bet)).getText());
        ViewGroup chat = room.findViewById(R.id.wheel_messages_list);
        // The welcome row comes first, and its avatar carries the owner's 800-wide picture.
        assertEquals("Welcome to the room!\nBea joined\n", texts(chat));
        assertEquals(Color.RED, ((TextView) chat.getChildAt(0).findViewById(R.id.message_user_text)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) chat.getChildAt(1).findViewById(R.id.message_user_text)).getCurrentTextColor());
        ImageView avatar = chat.getChildAt(0).findViewById(R.id.message_user_image);
        assertEquals(800, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        EditText box = room.findViewById(R.id.wheel_message_edit);
        box.setText("Spin now");
        room.findViewById(R.id.wheel_send_btn).performClick();
        idle(0);
        // Sending clears the box and appends the message, stored with the sender's id and the type
        // text.
        assertEquals("", box.getText().toString());
        assertEquals("Welcome to the room!\nBea joined\nSpin now\n", texts(room.findViewById(R.id.wheel_messages_list)));
        List<DocumentSnapshot> sent = db.collection("Rooms").document("r_mine").collection("Messages")
                .whereEqualTo("text", "Spin now").get().getResult().getDocuments();
        assertEquals("alex", sent.get(0).get("sender"));
        assertEquals("text", sent.get(0).get("type"));
        // an earlier plain message from a user without a picture: rows are bound again one down
        db.collection("Users").document("carl").set(Collections.singletonMap("coins", 800));
        msg.put("sender", "carl");
        msg.put("type", "text");
        // A timestamp at the epoch sorts this message before all the others, which moves every
        // existing row down one.
        msg.put("timestamp", new Timestamp(new Date(0)));
        db.collection("Rooms").document("r_mine").collection("Messages").document("m0").set(msg);
        idle(0);
        // Switching the owner's picture to a 400-wide one after the shift shows that the rows are
        // bound again with current data. Row 1, now the welcome row, shows 400, and rows for users
        // without a picture show 64.
        db.collection("Users").document("alex").update(Collections.singletonMap("profile_url",
                Uri.fromFile(picture(tmp.newFile("b.png"), 400, 300)).toString()));
        idle(0);
        chat = room.findViewById(R.id.wheel_messages_list);
        TextView first = chat.getChildAt(0).findViewById(R.id.message_user_text);
        // A plain text message uses the default TextView colour, unlike the red and green rows.
        assertEquals(new TextView(room).getCurrentTextColor(), first.getCurrentTextColor());
        assertEquals(64, width(chat, 0));
        assertEquals(400, width(chat, 1));
        assertEquals(64, width(chat, 2));

        room.findViewById(R.id.wheel_bet_btn).performClick();
        Dialog bet = ShadowDialog.getLatestDialog();
        // The bet button opens a CustomDialogClass. Its yes button closes the dialog and shows the
        // toast.
        assertTrue(bet instanceof CustomDialogClass && bet.isShowing());
        bet.findViewById(R.id.btn_yes).performClick();
        assertFalse(bet.isShowing());
        assertEquals("Click on Bet", ShadowToast.getTextOfLatestToast());

        // While the owner has the room open, the document stays live.
        assertEquals(true, doc("Rooms/r_mine").get("isLive"));
        main.findViewById(R.id.tab_wheel).performClick();
        idle(1);
        assertEquals("Live", status(main, 0));
        // Running the controller through pause, stop and destroy takes the owner out of the room.
        // isLive turns false, and the wheel tab row switches to Offline.
        controller.pause().stop().destroy();
        idle(0);
        assertEquals(false, doc("Rooms/r_mine").get("isLive"));
        assertEquals("Offline", status(main, 0));
    }

    @Test
    public void guestLeavingKeepsTheOwnersRoomLive() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_wheel).performClick();
        idle(1);
        ((ViewGroup) main.findViewById(R.id.rooms_list)).getChildAt(1).performClick();
        ActivityController<WheelActivity> controller = Robolectric.buildActivity(WheelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idle(1);
        assertEquals("Lucky Spin", ((TextView) controller.get().findViewById(R.id.wheel_title)).getText());
        controller.pause().stop().destroy();
        idle(0);
        // Only the owner leaving clears isLive. A guest leaving leaves the room live.
        assertEquals(true, doc("Rooms/r_live").get("isLive"));
    }
}
