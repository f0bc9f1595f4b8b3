/*
 * Binds a list of Rewardsmodel entries to item_rewards rows in a RecyclerView. The constructor
 * keeps the caller's list object itself, so the row count and contents follow that list, and the
 * caller must notify the adapter after changing it. Each bind fills the customer, lead and date,
 * model, points, comment and total text. It then shows the Due or Paid label for conversion and,
 * when won points are present, the won section with its own Due or Paid label.
 */
package com.nornevo.vle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class Rewardsadpater extends RecyclerView.Adapter<Rewardsadpater.AdapterDailyHolder> {
    Context c;
    /**
     * Public and shared with the caller; getItemCount reads its size on every call.
     */
    public ArrayList<Rewardsmodel> rewards;

    public Rewardsadpater(Context c, ArrayList<Rewardsmodel> rewards) {
        this.c = c;
        this.rewards = rewards;
    }

    @Override
    public AdapterDailyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewards, parent, false);
        return new AdapterDailyHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterDailyHolder holder, final int position) {
       holder.txtcmpnme.setText(rewards.get(position).getCustname());
       // Lead id and converted date share one view; lead "42" with date "D", for example, shows as
       // "42/ D".
       holder.txtLeadID.setText(rewards.get(position).getLeadid()+"/ "+rewards.get(position).getConvertedDate());
       holder.txtmodelno.setText(rewards.get(position).getModelNo());
       holder.txtrewrd.setText(rewards.get(position).getConversionPoints());
       holder.txtConversionComment.setText(rewards.get(position).getConversionComment());
       holder.txttotlrewrd.setText(rewards.get(position).getTotalPoints());
        // A reused row may have had any of these hidden by the row bound before.
        holder.txtconversiondue.setVisibility(View.VISIBLE);
        holder.txtconversionpaid.setVisibility(View.VISIBLE);
        holder.txtwondue.setVisibility(View.VISIBLE);
        holder.txtwonpaid.setVisibility(View.VISIBLE);
        holder.lintot.setVisibility(View.VISIBLE);

        // Due hides the Paid label and Paid hides the Due label; any other status leaves both
        // labels visible with whatever text they last held.
        if(rewards.get(position).getConversionStatus().equals("Due")){
            holder.txtconversiondue.setText(rewards.get(position).getConversionStatus());
            holder.txtconversionpaid.setVisibility(View.GONE);
       }else  if(rewards.get(position).getConversionStatus().equals("Paid")){
            holder.txtconversionpaid.setText(rewards.get(position).getConversionStatus());
            holder.txtconversiondue.setVisibility(View.GONE);
        }

        // Won points count as present unless they are "0" or empty.
        if(!rewards.get(position).getWonPoints().equals("0") && !rewards.get(position).getWonPoints().equals("")){

            // The won section and its comment are made visible here because the else branch below
            // hides them on rows without won points.
            if(rewards.get(position).getWonStatus().equals("Due")){
                holder.linwon.setVisibility(View.VISIBLE);
                holder.txtwonrewrd.setText(rewards.get(position).getWonPoints());
                holder.txtwondue.setText(rewards.get(position).getWonStatus());
                holder.txtWonComment.setText(rewards.get(position).getWonCommment());
                holder.txtwonpaid.setVisibility(View.GONE);
                holder.linwoncomment.setVisibility(View.VISIBLE);
            }else  if(rewards.get(position).getWonStatus().equals("Paid")){
                holder.linwon.setVisibility(View.VISIBLE);
                holder.txtwonrewrd.setText(rewards.get(position).getWonPoints());
                holder.txtwonpaid.setText(rewards.get(position).getWonStatus());
                holder.txtWonComment.setText(rewards.get(position).getWonCommment());
                holder.txtwondue.setVisibility(View.GONE);
                holder.linwoncomment.setVisibility(View.VISIBLE);
            }

        }else {
            // Rows without won points also hide the total row, along with the won section and its
            // comment.
            holder.lintot.setVisibility(View.GONE);
            holder.linwon.setVisibility(View.GONE);
            holder.linwon.setVisibility(View.GONE);
            holder.linwoncomment.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Size of the shared list at the moment RecyclerView asks.
        return rewards.size();
    }

    /**
     * Each field is found by the view id of the same name, and the lookups run once per created
     * row rather than on every bind.
     */
    public class AdapterDailyHolder extends RecyclerView.ViewHolder {
        TextView txtcmpnme,txtLeadID,txtmodelno,txtrewrd,txtwonrewrd,txttotlrewrd,txtstatus,txtconversiondue,txtconversionpaid,txtwondue,txtwonpaid,txtConversionComment,txtWonComment;
        LinearLayout linwon,linconversioncomment,lintot,linwonstat,linwoncomment;
        public AdapterDailyHolder(View itemView) {
            super(itemView);
            linwon=itemView.findViewById(R.id.linwon);
            txtConversionComment=itemView.findViewById(R.id.txtConversionComment);
            txtWonComment=itemView.findViewById(R.id.txtWonComment);
            linwoncomment=itemView.findViewById(R.id.linwoncomment);
            linconversioncomment=itemView.findViewById(R.id.linconversioncomment);
            lintot=itemView.findViewById(R.id.lintot);
            txtcmpnme=itemView.findViewById(R.id.txtcmpnme);
            txtLeadID=itemView.findViewById(R.id.txtLeadID);
            txtmodelno=itemView.findViewById(R.id.txtmodelno);
            txtrewrd=itemView.findViewById(R.id.txtrewrd);
            txtwonrewrd=itemView.findViewById(R.id.txtwonrewrd);
            txttotlrewrd=itemView.findViewById(R.id.txttotlrewrd);
            txtstatus=itemView.findViewById(R.id.txtstatus);
            txtconversiondue=itemView.findViewById(R.id.txtconversiondue);
            txtconversionpaid=itemView.findViewById(R.id.txtconversionpaid);
            linwonstat=itemView.findViewById(R.id.linwonstat);
            txtwondue=itemView.findViewById(R.id.txtwondue);
            txtwonpaid=itemView.findViewById(R.id.txtwonpaid);
        }
    }
}
