/*
 * Shows the signed-in user's own rooms in a live Firestore-backed list and lets them create, edit,
 * delete or enter a room. onCreateView builds the views and an adapter over Rooms whose owner
 * matches the user's uid. It also wires click handlers that open CreateRoomActivity in new or edit
 * mode, or open WheelActivity. onStart and onStop start and stop that adapter's listener. A second
 * snapshot listener on the same owner filter switches between the list and an empty-state image;
 * it lives from onCreateView until onDestroyView removes it.
 */
package com.soldetro.gamonic.fragments.homefragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.CreateRoomActivity;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.WheelActivity;
import com.soldetro.gamonic.adapter.MyRoomAdapter;
import com.soldetro.gamonic.utils.Room;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

public class RoomFragment extends Fragment {

    Button create;
    ProgressDialog progressDialog;
    //recyclerview
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MyRoomAdapter roomAdapter;
    private ImageView emptyImage;

    //firestore
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private String currentUid;
    /**
     * Kept so onDestroyView can remove the empty-state listener once the views it updates are
     * gone.
     */
    private ListenerRegistration emptyStateListener;


    public RoomFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_room, container, false);

        //firestore
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        // The uid is read once here; both the list query and the empty-state listener filter on
        // it.
        currentUid = mAuth.getCurrentUser().getUid();
        // The callback writes to emptyImage and recyclerView, which are assigned further down.
        // Firestore delivers snapshots asynchronously on the main thread, so they arrive only
        // after this method has returned and set those fields.
        checkEmptyState();

        progressDialog = new ProgressDialog(getActivity());

        create = view.findViewById(R.id.room_frag_create_btn);
        emptyImage = view.findViewById(R.id.empty_state_image);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
                // The "type" extra is "new" for this button; the item-click handler below sends
                // "edit" together with a "roomId".
                intent.putExtra("type","new");
                startActivity(intent);
            }
        });

        //recyclerview
        recyclerView = view.findViewById(R.id.my_rooms_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);


        //query
        Query query = db.collection("Rooms").whereEqualTo("owner",currentUid).orderBy("timestamp");

        // Firestore leaves out documents that lack an orderBy field, so an owned room with no
        // timestamp never appears here. The others are sorted ascending by timestamp.
        FirestoreRecyclerOptions<Room> options = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(query,Room.class)
                .build();

        // The adapter loads nothing until startListening, which onStart calls after this view
        // exists.
        roomAdapter = new MyRoomAdapter(getContext(),options);
        recyclerView.setAdapter(roomAdapter);


        // A tap on a room row reopens CreateRoomActivity for that roomId in edit mode.
        roomAdapter.setOnItemClick(new MyRoomAdapter.OnItemClick() {
            @Override
            public void getPosition(String roomId) {
                Intent intent = new Intent(getActivity(), CreateRoomActivity.class);
                intent.putExtra("type","edit");
                intent.putExtra("roomId",roomId);
                startActivity(intent);
            }
        });
        
        roomAdapter.setOnDeleteClick(new MyRoomAdapter.OnDeleteClick() {
            @Override
            public void getPosition(final String roomId) {

                    // The delete runs only after confirmation; the negative button has a null
                    // listener, so it just closes the dialog.
                    new AlertDialog.Builder(getContext())
                        .setTitle("Delete Room")
                        .setMessage("Are you sure you want to delete this Room?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                progressDialog.setMessage("Deleting...");
                                // Keeps a touch outside the dialog from closing it while the
                                // delete is in flight.
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();


                                // Only the room document itself is deleted.
                                db.collection("Rooms").document(roomId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // On success the adapter's listener is stopped and started
                                        // again, so it re-attaches to the query. The progress
                                        // dialog is dismissed on both the success and the error
                                        // path.
                                        if(task.isSuccessful()){
                                            Toast.makeText(getActivity(), "Deleted", Toast.LENGTH_SHORT).show();
                                            roomAdapter.stopListening();
                                            progressDialog.dismiss();
                                            roomAdapter.startListening();
                                        }else{
                                            progressDialog.dismiss();
                                            Toast.makeText(getActivity(), "Error...please try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });


        // The live flag from the adapter is not forwarded; WheelActivity receives only the roomId.
        roomAdapter.setOnEnterRoom(new MyRoomAdapter.OnEnterRoom() {
            @Override
            public void getPosition(String roomId, Boolean live) {
                Intent intent = new Intent(getActivity(), WheelActivity.class);
                intent.putExtra("roomId",roomId);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Keeps toggling the empty image and the list until the fragment's view is destroyed. A null
     * snapshot, which comes with an error, leaves the views as they are.
     */
    private void checkEmptyState() {

        // This query has the owner filter but no orderBy, so it counts every owned room, including
        // any without a timestamp that the list itself leaves out.
        emptyStateListener = db.collection("Rooms").whereEqualTo("owner",currentUid).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshot, @Nullable FirebaseFirestoreException error) {

                if(snapshot == null){
                    return;
                }

                // For example, 0 rooms shows the image and hides the list, while 3 rooms shows the
                // list and hides the image.
                if(snapshot.size() == 0){
                    emptyImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // roomAdapter is already set here because onCreateView runs before onStart.
        roomAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here ends the adapter's snapshot updates while the fragment is not visible;
        // onStart resumes them.
        roomAdapter.stopListening();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onCreateView; a recreated view registers a fresh
        // listener.
        emptyStateListener.remove();
    }




}
