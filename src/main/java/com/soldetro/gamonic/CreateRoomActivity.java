/*
 * Lets the signed-in user create a room or, when launched with type "edit", change an existing
 * room's title and bet. In create mode, a Firestore listener on the user's document shows the coin
 * balance and rebuilds the capacity choices that balance allows, and the chosen capacity sets the
 * price shown on the create button. Creating runs through these steps: gallery pick, crop,
 * compress, upload to Storage, fetch the download URL, write a new Rooms document, then subtract
 * the capacity's price from the user's coins and return to MainActivity. The listener registered
 * in onCreate is removed in onDestroy.
 */
package com.soldetro.gamonic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CreateRoomActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView select, preview;
    private EditText title, charge;
    private Button create, save;
    /**
     * Request code for the gallery pick intent, matched again in onActivityResult to hand the
     * picked image to the cropper.
     */
    public static final int SELECT_PHOTO = 1;
    /**
     * Set only from a successful crop result; the create click does nothing while it is null.
     */
    private Uri myImageUri;
    private FirebaseAuth mAuth;
    private String currentUid;
    private ProgressDialog dialog;
    /**
     * Root Storage reference; room images are stored under Rooms/<currentUid>/.
     */
    private StorageReference itemRef;
    private Spinner capacitySpinner, betSpinner;
    private FirebaseFirestore db;
    /**
     * Kept so onDestroy can detach the user-document listener.
     */
    private ListenerRegistration userListener;
    /**
     * Set only in edit mode, from the "roomId" extra, and used by both the load and the save in
     * getEditInfo.
     */
    String roomId;
    private TextView info, myCoins;
     /**
      * Comes from the "type" extra; "edit" switches the screen to edit mode. equals is called on
      * it directly, so the extra must be present.
      */
     String type;
    int bet = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);

        // In edit mode the Firestore fetch starts before the views are looked up below. Its
        // completion callback runs later on the main thread, by which time the fields it touches
        // have been assigned.
        type = getIntent().getStringExtra("type");
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        // Requires a signed-in user, because getCurrentUser() is dereferenced without a check.
        currentUid = mAuth.getCurrentUser().getUid();
        dialog = new ProgressDialog(this);
        itemRef = FirebaseStorage.getInstance().getReference();
        if(type.equals("edit")){
            // Blocks taps outside the dialog until getEditInfo dismisses it after a successful
            // load.
            dialog.setMessage("Loading...");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            roomId = getIntent().getStringExtra("roomId");
            getEditInfo(roomId);
        }
        toolbar = findViewById(R.id.create_room_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Create Room");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        preview = findViewById(R.id.create_room_preview);
        select = findViewById(R.id.create_room_image_select);

        title = findViewById(R.id.create_room_title_edit);
        charge = findViewById(R.id.create_room_charge_edit);
        capacitySpinner = findViewById(R.id.create_room_capacity_spinner);

        create = findViewById(R.id.create_room_btn);
        info = findViewById(R.id.create_room_capacity_info);
        myCoins = findViewById(R.id.create_room_my_coins);
        betSpinner = findViewById(R.id.create_room_bet_spinner);
        save = findViewById(R.id.edit_room_save_btn);


        // The order of the bet choices matters: getEditInfo maps a stored bet back to these
        // indices (60→0, 80→1, 100→2, 120→3, 140→4), so reordering or adding values means updating
        // both places.
        final List<String> betAmount = new ArrayList<>();
        betAmount.add(0, "60");
        betAmount.add(1, "80");
        betAmount.add(2, "100");
        betAmount.add(3, "120");
        betAmount.add(4, "140");
        final ArrayAdapter<String> betAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, betAmount);
        betSpinner.setAdapter(betAdapter);
        betSpinner.setSelection(0, false);

        // Fires on every change to the user's document, so the balance text and capacity list
        // refresh whenever the coin count changes, including after the deduction in creatingRoom.
        userListener = db.collection("Users").document(currentUid).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                // A null snapshot arrives when the listener reports an error; the UI is left as it
                // was.
                if (snapshot == null) return;
                if (snapshot.exists()) {
                    Long mycoins = snapshot.getLong("coins");
                    myCoins.setText(String.valueOf(mycoins));
                    // capacity options grow with the user's coin balance
                    final List<String> roombooster = new ArrayList<>();
                   // Each tier's lower bound equals the price of its largest capacity, so every
                   // listed option is affordable. For example, 2000 coins falls in [1500, 3000)
                   // and offers "10" and "20". Below 300 the list stays empty and the create
                   // button is disabled.
                   if(mycoins < 300){
                       create.setEnabled(false);
                       create.setActivated(false);
                       Toast.makeText(CreateRoomActivity.this, "Not enough money", Toast.LENGTH_SHORT).show();
                    }else  if(mycoins >= 300 && mycoins < 1500 ){
                       roombooster.add(0, "10");
                       info.setText("You can add maximum 10 members in your room");
                    }else if(mycoins >= 1500 && mycoins < 3000 ){
                       roombooster.add(0, "10");
                       roombooster.add(1, "20");
                       info.setText("You can add maximum 20 members in your room");
                    }else if(mycoins >= 3000 && mycoins < 8000 ){
                       roombooster.add(0, "10");
                       roombooster.add(1, "20");
                       roombooster.add(2, "30");
                       info.setText("You can add maximum 30 members in your room");
                    }else if(mycoins >= 8000 && mycoins < 15000 ){
                       roombooster.add(0, "10");
                       roombooster.add(1, "20");
                       roombooster.add(2, "30");
                       roombooster.add(3, "50");
                       info.setText("You can add maximum 50 members in your room");
                    }else if(mycoins >= 15000 && mycoins < 30000 ){
                       roombooster.add(0, "10");
                       roombooster.add(1, "20");
                       roombooster.add(2, "30");
                       roombooster.add(3, "50");
                       roombooster.add(4, "70");
                       info.setText("You can add maximum 70 members in your room");
                    }else if(mycoins >= 30000 && mycoins < 75000 ){
                       roombooster.add(0, "10");
                       roombooster.add(1, "20");
                       roombooster.add(2, "30");
                       roombooster.add(3, "50");
                       roombooster.add(4, "70");
                       roombooster.add(5, "100");
                       info.setText("You can add maximum 100 members in your room");
                    }else{
                       roombooster.add(0, "10");
                       roombooster.add(1, "20");
                       roombooster.add(2, "30");
                       roombooster.add(3, "50");
                       roombooster.add(4, "70");
                       roombooster.add(5, "100");
                       roombooster.add(6, "200");
                       info.setText("You can add maximum 200 members in your room");
                   }
                    // The adapter is replaced on every snapshot, which resets the selection to the
                    // first item, "10".
                    final ArrayAdapter<String> boosterAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, roombooster);
                    capacitySpinner.setAdapter(boosterAdapter);
                    capacitySpinner.setSelection(0, false);
                }
            }
        });

        // Only changes the button label. The capacity-to-price table here must match the one in
        // creatingRoom, which decides the coins actually deducted.
        capacitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String number = parent.getSelectedItem().toString();
                switch (number) {
                    case "10":
                        create.setText("Create (300 coins)");
                        break;
                    case "20":
                        create.setText("Create (1500 coins)");
                        break;
                    case "30":
                        create.setText("Create (3000 coins)");
                        break;
                    case "50":
                        create.setText("Create (8000 coins)");
                        break;
                    case "70":
                        create.setText("Create (15000 coins)");

                        break;
                    case "100":
                        create.setText("Create (30000 coins)");
                        break;
                    case "200":
                        create.setText("Create (75000 coins)");
                        break;
                    // Any unexpected label falls back to the cheapest price, as the deduction
                    // switch does.
                    default:
                        create.setText("Create (300 coins)");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an image picker; the result arrives in onActivityResult, which sends it on
                // to the cropper.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, SELECT_PHOTO);
            }
        });


        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String r_title = title.getText().toString();
                String r_about = charge.getText().toString();
                String r_cap = capacitySpinner.getSelectedItem().toString();
                String r_bet = betSpinner.getSelectedItem().toString();
                // Creation starts only when there is a title and a cropped image; otherwise the
                // click does nothing and shows no message.
                if (!TextUtils.isEmpty(r_title)  && !TextUtils.isEmpty(r_cap) && !TextUtils.isEmpty(r_bet) && myImageUri != null) {
                    creatingRoom(r_title, r_cap, r_bet, myImageUri);
                }
            }
        });

    }

    /**
     * On a successful load, shows the save button and hides the create button, the image picker
     * and the capacity spinner, so only the title and the bet can change. Save uses update with
     * just those two fields, so all other room fields stay as stored.
     */
    private void getEditInfo(String roomId) {
        db.collection("Rooms").document(roomId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    save.setVisibility(View.VISIBLE);
                    create.setVisibility(View.GONE);
                    select.setVisibility(View.GONE);
                    String previewUrl = task.getResult().get("preview").toString();
                    Long roomBet = task.getResult().getLong("bet");
                    String roomTitle = task.getResult().get("title").toString();
                    title.setText(roomTitle);
                    // Maps the stored bet to its spinner index. A value outside 60–140 in steps of
                    // 20 leaves the selection at index 0 (60), and saving would then write 60.
                    if(roomBet == 60){
                        betSpinner.setSelection(0);
                    }else if(roomBet == 80){
                        betSpinner.setSelection(1);
                    }else if(roomBet == 100){
                        betSpinner.setSelection(2);
                    }else if(roomBet == 120){
                        betSpinner.setSelection(3);
                    }else if(roomBet == 140){
                        betSpinner.setSelection(4);
                    }


                    Glide.with(getApplicationContext()).load(previewUrl).into(preview);
                    capacitySpinner.setVisibility(View.GONE);
                    dialog.dismiss();
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> updateMap = new HashMap<String, Object>();
                            updateMap.put("title", title.getText().toString());
                            // Stores the bet as an integer parsed from the selected label, the
                            // same form creatingRoom writes.
                            updateMap.put("bet", Integer.parseInt(betSpinner.getSelectedItem().toString()));
                            db.collection("Rooms").document(roomId).update(updateMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        Intent mainIntent = new Intent(CreateRoomActivity.this, MainActivity.class);
                                        // CLEAR_TOP with NEW_TASK brings back an existing
                                        // MainActivity and removes the activities above it,
                                        // including this one.
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(mainIntent);
                                        Toast.makeText(CreateRoomActivity.this, "Updated", Toast.LENGTH_SHORT).show();
                                    }
                                    }
                            });
                        }
                    });
                }
            }
        });
    }


    /**
     * Each asynchronous step starts only after the previous one succeeds: compress, upload, get
     * URL, write room, read user, decrement coins. The progress dialog is dismissed on completion
     * and on failure of the upload, the user read and the coin update.
     */
    private void creatingRoom(final String title, final String capacity, final String bet, Uri imageUri){
        dialog.setMessage("Creating Room...please wait for a second");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Treats the path of the cropped image URI as a local file path.
        final File thumb_filePathUri = new File(imageUri.getPath());
        // Scales the image to fit within 500×500 px. It is then re-encoded as JPEG at quality 50
        // into an in-memory byte array for putBytes.
        Bitmap thumb_bitmap = new Compressor(this)
                .setMaxHeight(500)
                .setMaxWidth(500)
                .setQuality(50)
                .compressToBitmap(thumb_filePathUri);
        final ByteArrayOutputStream bao = new ByteArrayOutputStream();
        thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bao);
        final byte[] finalThumbByte = bao.toByteArray();
        // The file name comes from random() (1–15 lowercase letters) plus ".jpg", placed under the
        // user's own folder.
        final StorageReference thumb_filepath = itemRef.child("Rooms").child(currentUid).child(random() + ".jpg");
        thumb_filepath.putBytes(finalThumbByte).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {

                    thumb_filepath.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            final String preview = uri.toString();
                            // document().getId() only generates an ID on the client without
                            // writing anything, so the same ID can be stored in the "uid" field
                            // before set creates the document.
                            String newRoomId = db.collection("Rooms").document().getId();
                            Map<String, Object> mainMap = new HashMap<>();
                            mainMap.put("preview", preview);
                            mainMap.put("owner", currentUid);
                            mainMap.put("title", title);
                            mainMap.put("capacity", Integer.parseInt(capacity));
                            mainMap.put("bet",Integer.parseInt(bet));
                             mainMap.put("uid", newRoomId);
                            mainMap.put("timestamp", Timestamp.now());
                            // New rooms start neither live nor spinning.
                            mainMap.put("isLive", false);
                            mainMap.put("isSpin", false);
                            db.collection("Rooms").document(newRoomId).set(mainMap).addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {

                                    // Price per capacity, the same table as the button label; for
                                    // example, capacity "30" charges 3000 coins.
                                    final String boosterCoins;
                                    switch (capacity) {
                                        case  "10":
                                            boosterCoins = "300";
                                            break;
                                        case  "20":
                                            boosterCoins = "1500";
                                            break;
                                        case  "30":
                                            boosterCoins = "3000";
                                            break;
                                        case  "50":
                                            boosterCoins = "8000";
                                            break;
                                        case  "70":
                                            boosterCoins = "15000";
                                            break;
                                        case "100":
                                            boosterCoins = "30000";
                                            break;
                                        case "200":
                                            boosterCoins = "75000";
                                            break;
                                        default:
                                            boosterCoins = "300";
                                            break;
                                    }
                                    // Checks that the user document exists before updating it,
                                    // because update fails on a missing document.
                                    db.collection("Users").document(currentUid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                            if (task.isSuccessful()) {
                                                if (task.getResult().exists()) {
                                                    Map<String, Object> upMap = new HashMap<>();
                                                    // FieldValue.increment applies the subtraction on
                                                    // the server, so concurrent changes to coins are
                                                    // combined rather than overwritten. For example,
                                                    // 3200 coins with capacity "30" leaves 200, which
                                                    // the onCreate listener then displays.
                                                    upMap.put("coins", FieldValue.increment(-Long.parseLong(boosterCoins)));

                                                    db.collection("Users").document(currentUid).update(upMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                dialog.dismiss();
                                                                Toast.makeText(CreateRoomActivity.this, "Room Created", Toast.LENGTH_SHORT).show();
                                                                Intent intent = new Intent(CreateRoomActivity.this, MainActivity.class);
                                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(intent);
                                                            }else{
                                                                dialog.dismiss();
                                                                Toast.makeText(CreateRoomActivity.this, "Error...please try again later", Toast.LENGTH_SHORT).show();
                                                            }
                                                            }
                                                    });
                                                } else {
                                                    dialog.dismiss();
                                                    Toast.makeText(CreateRoomActivity.this, "user not found", Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                dialog.dismiss();
                                                Toast.makeText(CreateRoomActivity.this, "Error...please try again later", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                }else{
                    dialog.dismiss();
                    Toast.makeText(CreateRoomActivity.this, "Error...please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            CropImage.activity(imageUri)
                    .start(this);
        }

        if ((requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                myImageUri = result.getUri();
                Glide.with(getApplicationContext()).load(myImageUri).placeholder(R.drawable.avatar).into(preview);
            }
        }
    }

    /**
     * nextInt(15)+1 gives a length from 1 to 15, and nextInt(26)+'a' gives each character in
     * 'a'..'z'. For example, drawing 2, then 0 and 25, yields a three-letter name that starts
     * "az".
     */
    public static String random() {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = generator.nextInt(15) + 1;
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            tempChar = (char) (generator.nextInt(26) + 'a');
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the snapshot listener so it stops updating this activity's views after it is
        // destroyed.
        userListener.remove();
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and then starts MainActivity without the clear-top flags used by
        // the save and create paths.
        super.onBackPressed();
        Intent intent = new Intent(CreateRoomActivity.this, MainActivity.class);
        startActivity(intent);
    }
}
