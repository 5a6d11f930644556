// Stand-in for FirebaseUI's FirestoreRecyclerAdapter: a RecyclerView adapter kept in step with a query.
package com.firebase.ui.firestore;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * No onDataChanged or onError callbacks here, unlike FirebaseUI's adapter.
 */
public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirestoreRecyclerOptions<T> options;
    private List<DocumentSnapshot> snapshots = new ArrayList<>();
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) { this.options = options; }

    public void startListening() {
        if (registration == null) {
            registration = options.query.addSnapshotListener((value, error) -> {
                List<DocumentSnapshot> old = snapshots;
                snapshots = value.getDocuments();
                // Any change in count rebuilds every item here, where FirebaseUI notifies single
                // inserts, removals and moves.
                if (old.size() != snapshots.size()) {
                    notifyDataSetChanged();
                    return;
                }
                // Documents changed in place: only their items are bound again.
                for (int i = 0; i < old.size(); i++) {
                    if (!old.get(i).equals(snapshots.get(i))) {
                        notifyItemChanged(i);
                    }
                }
            });
        }
    }

    public void stopListening() {
        if (registration != null) {
            registration.remove();
            registration = null;
        }
        snapshots = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return snapshots.size(); }

    public T getItem(int position) { return snapshots.get(position).toObject(options.type); }

    @Override
    public final void onBindViewHolder(VH holder, int position) { onBindViewHolder(holder, position, getItem(position)); }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
