/*
 * Lists every room in the Rooms collection in a two-column grid, and a spinner lets the user
 * re-sort or filter the list. onCreateView starts with rooms sorted by ascending timestamp. Each
 * spinner choice calls one orderElements method, which builds a new query, stops the current
 * adapter, swaps in a new RoomAdapter with the saved click handler and starts it. onStart and
 * onStop act on whichever adapter the field holds at that moment. Tapping a room opens
 * WheelActivity with its id, unless the room belongs to the signed-in user.
 */
package com.soldetro.gamonic.fragments.homefragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.soldetro.gamonic.R;
import com.soldetro.gamonic.WheelActivity;
import com.soldetro.gamonic.adapter.RoomAdapter;
import com.soldetro.gamonic.utils.Room;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

public class WheelFragment extends Fragment {

    //recyclerview
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RoomAdapter roomAdapter;
    /**
     * Stored so that each replacement adapter built by the orderElements methods gets the same
     * click handler.
     */
    private RoomAdapter.OnItemClick onItemClick;
    private ImageView emptyImage;

    Spinner sortSpinner;

    //Firestore
    private FirebaseFirestore db;
    private FirebaseAuth mAuth;
    private String currentUid;

    public WheelFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_wheel, container, false);
        //recyclerview
        recyclerView = view.findViewById(R.id.rooms_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
        // GridLayoutManager extends LinearLayoutManager, so this field can hold the two-column
        // grid.
        linearLayoutManager = gridLayoutManager;
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        //Firestore
        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        currentUid = mAuth.getCurrentUser().getUid();

        //Spinner
        sortSpinner = view.findViewById(R.id.sort_spinner);
        // These labels must match the switch cases in onItemSelected exactly, and their order sets
        // the spinner positions, with "Recent" at 0.
        List<String> sortingList = new ArrayList<>();
        sortingList.add("Recent");
        sortingList.add("Live");
        sortingList.add("Top");
        sortingList.add("Large Bucket");
        sortingList.add("Cheap Room");

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item,sortingList);

        sortSpinner.setAdapter(spinnerArrayAdapter);
        // Selects "Recent" without animation, matching the timestamp query the adapter is built
        // with below.
        sortSpinner.setSelection(0,false);

        //query
        Query query = db.collection("Rooms").orderBy("timestamp");
        FirestoreRecyclerOptions<Room> options = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(query,Room.class)
                .build();

        roomAdapter = new RoomAdapter(getContext(),options);
        recyclerView.setAdapter(roomAdapter);


        //adapter
        roomAdapter.setOnItemClick(onItemClick = new RoomAdapter.OnItemClick() {
            @Override
            public void getPosition(String roomId, String owner) {
                // The user's own room is not opened from here; the user only gets a toast.
                if(owner.equals(currentUid)){
                    Toast.makeText(getActivity(), "Check your room section", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), WheelActivity.class);
                intent.putExtra("roomId",roomId);
                startActivity(intent);
            }
        });

        //on spinner selection listener
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // assign variable
                String selectedValue = parent.getSelectedItem().toString();

                // Every branch stops the previous adapter, then swaps in a new one and starts it.
                switch (selectedValue) {
                    case "Recent":
                       orderElementsRecent();
                        break;
                    case "Top":
                        orderElementsTop();
                        break;
                    case "Large Bucket":
                        orderElementsLarge();
                        break;
                    case "Cheap Room":
                       orderElementsCheap();
                        break;
                    case "Live":
                        orderElementsLive();
                        break;
                        // Only a label without a matching case reaches this branch; each of the
                        // five labels above has one.
                        default:
                            Toast.makeText(getActivity(), "Wrong Searching", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    private void orderElementsLive() {

        // Only rooms whose isLive field equals true are shown. With no orderBy, Firestore returns
        // them in document id order.
        Query query = db.collection("Rooms").whereEqualTo("isLive",true);
        FirestoreRecyclerOptions<Room> options = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(query,Room.class)
                .build();

        // Stopping the old adapter first ends its snapshot listener; once the field is replaced,
        // onStop could no longer reach it.
        roomAdapter.stopListening();
        roomAdapter = new RoomAdapter(getContext(),options);
        roomAdapter.setOnItemClick(onItemClick);
        recyclerView.setAdapter(roomAdapter);
        // Started here because onStart has already run while the fragment is on screen.
        roomAdapter.startListening();

    }

    private void orderElementsCheap() {

        // Sorts ascending by bet, lowest first; rooms without a bet field are left out.
        Query query = db.collection("Rooms").orderBy("bet");
        FirestoreRecyclerOptions<Room> options = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(query,Room.class)
                .build();

        roomAdapter.stopListening();
        roomAdapter = new RoomAdapter(getContext(),options);
        roomAdapter.setOnItemClick(onItemClick);
        recyclerView.setAdapter(roomAdapter);
        roomAdapter.startListening();

    }

    private void orderElementsLarge() {

        // Sorts by capacity, largest first; rooms without a capacity field are left out.
        Query query = db.collection("Rooms").orderBy("capacity", Query.Direction.DESCENDING);
        FirestoreRecyclerOptions<Room> options = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(query,Room.class)
                .build();

        roomAdapter.stopListening();
        roomAdapter = new RoomAdapter(getContext(),options);
        roomAdapter.setOnItemClick(onItemClick);
        recyclerView.setAdapter(roomAdapter);
        roomAdapter.startListening();
    }

    private void orderElementsTop() {
        // Sorts by bet descending, with ties broken by capacity descending. For example, bet
        // 100/cap 5, bet 50/cap 10 and bet 50/cap 20 come out as 100/5, 50/20, 50/10.
        Query query = db.collection("Rooms").orderBy("bet", Query.Direction.DESCENDING)
                .orderBy("capacity", Query.Direction.DESCENDING);
        FirestoreRecyclerOptions<Room> options = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(query,Room.class)
                .build();

        roomAdapter.stopListening();
        roomAdapter = new RoomAdapter(getContext(),options);
        roomAdapter.setOnItemClick(onItemClick);
        recyclerView.setAdapter(roomAdapter);
        roomAdapter.startListening();
    }

    private void orderElementsRecent() {

        // This is the same query as the initial one: ascending timestamp, smallest value first.
        Query query = db.collection("Rooms").orderBy("timestamp");
        FirestoreRecyclerOptions<Room> options = new FirestoreRecyclerOptions.Builder<Room>()
                .setQuery(query,Room.class)
                .build();

        roomAdapter.stopListening();
        roomAdapter = new RoomAdapter(getContext(),options);
        roomAdapter.setOnItemClick(onItemClick);
        recyclerView.setAdapter(roomAdapter);
        roomAdapter.startListening();

    }

    @Override
    public void onStart() {
        super.onStart();
        // After a spinner change, the field holds the latest swapped-in adapter, so that is the
        // one restarted here.
        roomAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        roomAdapter.stopListening();
    }
}
