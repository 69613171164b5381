/*
 * Binds each news update's message together with a date line. The line is built by parsing the
 * added-on timestamp, printing it as day-month-year and prefixing the localized posted-on label.
 * Both formatters are created anew on every bind.
 */
package com.king.klipking.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.king.klipking.R;
import com.king.klipking.models.Newsupdates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows news updates with their posting date in a RecyclerView.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    Context ctx;
    private List<Newsupdates> mynetlist;


    public NewsAdapter(Context ctx, List<Newsupdates> mynetlist) {
        this.ctx = ctx;
        this.mynetlist = mynetlist;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_news, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Newsupdates newsitemlist = mynetlist.get(position);
        holder.newstext.setText(newsitemlist.getMessage());


        // No time zone or locale is set, so the timestamp is read in the device's default zone and
        // locale.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newDate = null;
        try {
            newDate = input.parse(newsitemlist.getAddedOn());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        // Only day, month and year are printed; the time of day is dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // A missing or unreadable date shows as an empty date.
        String mydate = newDate == null ? "" : dateFormat.format(newDate);

        // A parsed date gives "<posted_on label>: dd-MM-yyyy", while a missing one leaves just the
        // label, colon and space.
        holder.regdate.setText(ctx.getString(R.string.posted_on) + ": " + mydate);

    }

    @Override
    public int getItemCount() {
        return mynetlist.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView newstext;
        public TextView regdate;

        public MyViewHolder(View v) {
            super(v);
            newstext = v.findViewById(R.id.newstext);
            regdate = v.findViewById(R.id.regdate);
        }


    }
}
