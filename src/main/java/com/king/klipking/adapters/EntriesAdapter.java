/*
 * Shows posts as a grid of thumbnail images and opens the full entry when one is tapped. Each bind
 * loads the post's thumbnail from the uploads path and sets a click listener. That listener
 * serializes the post with Gson and starts SingleEntryActivity with the JSON string as the ENTRY
 * extra.
 */
package com.king.klipking.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.activities.SingleEntryActivity;
import com.king.klipking.models.Posts;
import com.king.klipking.views.DynamicHeightImageView;

import java.util.List;

public class EntriesAdapter extends RecyclerView.Adapter<EntriesAdapter.ViewHolder> {

    List<Posts> eventEntries;
    Context ctx;

    public EntriesAdapter(List<Posts> eventEntries, Context ctx) {
        this.eventEntries = eventEntries;
        this.ctx = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx)
                .inflate(R.layout.item_recycler_entries_grid, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Thumbnails are center-cropped, resized to 600x600 and cached on disk in both original
        // and resized form.
        Glide.with(ctx)
                .load("https://www.example-host.example/app/uploads/" + eventEntries.get(position).getThumbFile())
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(600, 600)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(holder.imgView);

        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post is passed as a JSON string under the ENTRY key rather than as an
                // object; the position captured at bind time chooses which post is sent.
                Gson gson = new Gson();
                String jsonFromJavaObject = gson.toJson(eventEntries.get(position));
                Intent intent = new Intent(ctx, SingleEntryActivity.class);
                intent.putExtra("ENTRY", jsonFromJavaObject);
                ctx.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return eventEntries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public DynamicHeightImageView imgView;
        public View backColorView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgView = itemView.findViewById(R.id.item_grid_img);
            backColorView = itemView.findViewById(R.id.item_grid_back);
        }
    }

    int selected = 0;
}
