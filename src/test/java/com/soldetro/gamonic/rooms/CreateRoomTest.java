/*
 * Drives room creation through CreateRoomActivity. openCreate starts the main activity, opens the
 * rooms tab and clicks create. It then builds the activity from the intent that click recorded,
 * because Robolectric records started activities without launching them. The first test walks the
 * full flow: the price changing with capacity, the refusal without a picture, image pick and crop,
 * the stored Rooms document, the resized upload under storage.dir, and the coin charge. The second
 * test checks how the coin balance limits the capacity choices and turns creation off below 300
 * coins.
 */
package com.soldetro.gamonic.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.soldetro.gamonic.AppTest;
import com.soldetro.gamonic.CreateRoomActivity;
import com.soldetro.gamonic.MainActivity;
import com.soldetro.gamonic.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class CreateRoomTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearStorage() {
        // Tests that set storage.dir rely on this so the folder does not carry over into the next
        // test.
        System.clearProperty("storage.dir");
    }

    private CreateRoomActivity openCreate() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_rooms).performClick();
        idle(1);
        main.findViewById(R.id.room_frag_create_btn).performClick();
        // Building from the recorded intent passes the same extras the real launch would carry.
        CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1);
        return create;
    }

    /**
     * Native graphics mode lets the picked PNG and the stored JPEG decode with real dimensions,
     * which the width checks depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createsRoomWithPictureAndPaysForCapacity() throws Exception {
        System.setProperty("storage.dir", tmp.newFolder("storage").getPath());
        // The 800 by 600 source image is later checked as 800 wide in the preview and 500 wide
        // once stored.
        File png = picture(tmp.newFile("pic.png"), 800, 600);
        CreateRoomActivity create = openCreate();
        Spinner capacity = create.findViewById(R.id.create_room_capacity_spinner);
        Spinner bet = create.findViewById(R.id.create_room_bet_spinner);
        Button button = create.findViewById(R.id.create_room_btn);
        // The fixture user has 5000 coins. That falls in the 1500 to 7999 tier of the second test,
        // which gives a maximum of 30 members and three capacity choices.
        assertEquals("5000", ((TextView) create.findViewById(R.id.create_room_my_coins)).getText());
        assertEquals("You can add maximum 30 members in your room",
                ((TextView) create.findViewById(R.id.create_room_capacity_info)).getText().toString());
        assertEquals(3, capacity.getCount());
        // The default capacity costs 300 coins. Selecting position 1, which is stored as capacity
        // 20, raises the price to 1500.
        assertEquals("Create (300 coins)", button.getText());
        assertEquals(5, bet.getCount());
        capacity.setSelection(1);
        // Bet position 2 is the choice saved as 100 in the room document.
        bet.setSelection(2);
        idle(1);
        assertEquals("Create (1500 coins)", button.getText());
        ((EditText) create.findViewById(R.id.create_room_title_edit)).setText("Big Wheel");
        button.performClick(); // no picture yet: nothing is made
        idle(0);

        ShadowActivity shadow = shadowOf(create);
        create.findViewById(R.id.create_room_image_select).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning the pick result makes the activity request a crop. That crop intent is then
        // run through a real CropImageActivity, and its result is fed back the same way.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ImageView preview = create.findViewById(R.id.create_room_preview);
        assertEquals(800, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        button.performClick();
        idle(0);
        List<DocumentSnapshot> mine = db.collection("Rooms").whereEqualTo("title", "Big Wheel").get().getResult().getDocuments();
        assertEquals(1, mine.size());
        DocumentSnapshot room = mine.get(0);
        // The document's uid field must match its own document id.
        assertEquals(room.getId(), room.get("uid"));
        assertEquals("alex", room.get("owner"));
        assertEquals(20L, room.get("capacity"));
        assertEquals(100L, room.get("bet"));
        assertTrue(room.get("timestamp") instanceof Timestamp);
        assertEquals(false, room.get("isLive"));
        assertEquals(false, room.get("isSpin"));
        // The preview is saved as a file URI, and its path must lie inside storage.dir, which
        // shows the upload went to the configured folder.
        File stored = new File(Uri.parse((String) room.get("preview")).getPath());
        assertTrue(stored.getPath(), stored.getPath().startsWith(System.getProperty("storage.dir")));
        byte[] jpeg = Files.readAllBytes(stored.toPath());
        // The stored image is 500 wide while the crop was 800 wide, so the picture is scaled down
        // before it is stored.
        assertEquals(500, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // 5000 coins minus the 1500 shown on the button leaves 3500.
        assertEquals(3500L, doc("Users/alex").get("coins"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Creation ends with the latest dialog closed and a return to MainActivity.
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void capacityChoicesFollowCoinsAndCreateIsOffUnder300() {
        // 299 is one coin under the 300 minimum. So the button is disabled, a toast explains why
        // and the capacity spinner is empty.
        db.collection("Users").document("alex").update(Collections.singletonMap("coins", 299));
        CreateRoomActivity create = openCreate();
        assertFalse(create.findViewById(R.id.create_room_btn).isEnabled());
        assertEquals("Not enough money", ShadowToast.getTextOfLatestToast());
        Spinner capacity = create.findViewById(R.id.create_room_capacity_spinner);
        TextView info = create.findViewById(R.id.create_room_capacity_info);
        assertEquals(0, capacity.getCount());
        // Each pair is a coin balance and the largest capacity it allows, with values on both
        // sides of each threshold. For example, 1499 allows 10 members while 1500 allows 20.
        int[][] tiers = {{1499, 10}, {1500, 20}, {7999, 30}, {8000, 50}, {74999, 100}, {75000, 200}};
        for (int[] tier : tiers) {
            db.collection("Users").document("alex").update(Collections.singletonMap("coins", tier[0]));
            idle(0);
            assertEquals("You can add maximum " + tier[1] + " members in your room", info.getText().toString());
            // The last spinner item is the largest choice, so it must agree with the maximum in
            // the info text.
            assertEquals(String.valueOf(tier[1]), capacity.getItemAtPosition(capacity.getCount() - 1));
        }
    }
}
