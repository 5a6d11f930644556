/*
 * Shows a fixed list of profile image URLs as a row of circular images, one per list entry, with
 * Glide loading each URL into its holder.
 */
package com.soldetro.gamonic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldetro.gamonic.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TopPlayersAdapter extends RecyclerView.Adapter<TopPlayersAdapter.ViewHolder>{

    private Context context;
    private List<String> userList;

    public TopPlayersAdapter(Context context, List<String> userList){
        this.context = context;
        // The caller's list is kept by reference, so if the caller changes that list afterwards it
        // must also notify the adapter itself.
        this.userList = userList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_user_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the list directly, so item i shows the i-th URL.
        String profileUrl = userList.get(position);
        Glide.with(context).load(profileUrl).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows.
        return userList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.single_top_player);
        }
    }

}
