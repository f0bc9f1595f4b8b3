/*
 * Turns the counts list into dashboard rows for a RecyclerView. Each row is inflated from
 * item_dashboard, and its holder looks up the row's four text views once. On bind, the lead count,
 * opportunity count and their two awards for that position are copied into those views. The
 * constructor keeps the caller's list reference, so the row count is whatever counts.size()
 * returns when the RecyclerView asks.
 */
package com.nornevo.vle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows one row per Rewardsmodel in counts, with lead and opportunity counts and their awards.
 */
public class AdapterDashboard extends RecyclerView.Adapter<AdapterDashboard.AdapterDailyHolder> {

    public AdapterDashboard(Context c, ArrayList<Rewardsmodel> counts) {
        this.c = c;
        this.counts = counts;
    }

    Context c;
    public ArrayList<Rewardsmodel> counts;
    @Override
    public AdapterDailyHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Passing parent with attachToRoot false gives the row its layout params from the list
        // while leaving the RecyclerView to attach the row itself.
        View v= LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_dashboard,parent,false);
        return new AdapterDailyHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterDailyHolder holder, int position) {
        // position indexes counts directly, so it stays below the size reported by getItemCount.
        holder.txtleadcreated.setText(counts.get(position).getLeadcreated());
        holder.txtoppcreated.setText(counts.get(position).getOpportunitycreated());
        holder.txtleadaward.setText(counts.get(position).getLeadawards());
        holder.txtoppreward.setText(counts.get(position).getOppawards());



    }

    @Override
    public int getItemCount() {
        return counts.size();
    }



    public class AdapterDailyHolder extends RecyclerView.ViewHolder
    {
        TextView txtleadcreated,txtoppcreated,txtleadaward,txtoppreward;
        public AdapterDailyHolder(View view)
        {
            super(view);
            txtleadcreated=(TextView) view.findViewById(R.id.txtleadcreated);
            txtoppcreated=(TextView) view.findViewById(R.id.txtoppcreated);
            // The award views are found by the layout's rewards ids, while the holder fields use
            // award names.
            txtleadaward=(TextView) view.findViewById(R.id.txtleadrewards);
            txtoppreward=(TextView) view.findViewById(R.id.txtopprewards);


        }
    }

}
