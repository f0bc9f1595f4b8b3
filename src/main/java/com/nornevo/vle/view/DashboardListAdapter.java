/*
 * Binds dashboard entries to list rows, each showing an icon and a name, and opens the entry's
 * screen when its row is tapped. Rows and counts come from the adapter's own list, not from
 * ArrayAdapter's storage: the super constructor gets no items, and getCount and getItem are
 * overridden to read that list. A tap checks the entry's permission, then either starts its Intent
 * with a slide animation or shows a toast.
 */
package com.nornevo.vle.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevo.vle.R;
import com.nornevo.vle.data.DashboardNavigateItem;
import com.nornevo.vle.data.LMSPreferenceData;

import java.util.List;

public class DashboardListAdapter extends ArrayAdapter<DashboardNavigateItem>
{
	Context context;
	int rowLayoutId;
	List<DashboardNavigateItem> dashboardItemList;
	
    private PendingIntent startWebServicePendingIntent;
    private AlarmManager alarmManager;

	public void clearAdapter()
	{
		// Empties the same list object the caller passed in, since the constructor keeps the
		// reference and makes no copy.
		if(dashboardItemList != null)
			dashboardItemList.clear();
	}

	@Override
	public int getCount() {
		return dashboardItemList.size();
	}

	@Override
	public DashboardNavigateItem getItem(int position) {
		return dashboardItemList.get(position);
	}

	public DashboardListAdapter(Context context, int rowLayoutId, List<DashboardNavigateItem> dashboardItemList)
	{
		super(context, rowLayoutId);
		this.context = context;
		this.rowLayoutId = rowLayoutId;
		this.dashboardItemList = dashboardItemList;
	}
	
	public DashboardListAdapter(Context context, int rowLayoutId) {
		super(context, rowLayoutId);
		this.rowLayoutId = rowLayoutId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        /** Create a new row view */
        if (convertView == null)
        {
	        // Only a fresh row is inflated and has its views looked up. The holder is stored as
	        // the row's tag, so recycled rows skip findViewById and read it back from the tag.
	        LayoutInflater inflaterService = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflaterService.inflate(rowLayoutId, parent,false);
        	viewHolder = new ViewHolder();
        	viewHolder.imageView = (ImageView)convertView.findViewById(R.id.imageLogo);
        	viewHolder.textView = (TextView)convertView.findViewById(R.id.nameTextView);
        	convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
    	viewHolder.imageView.setImageResource(this.getItem(position).getImageId());
    	viewHolder.textView.setText(this.getItem(position).getName());
    	if(viewHolder.subTextView != null)
    		viewHolder.subTextView.setText(this.getItem(position).getNameSubText());
        
        // The listener is set again on every bind, so a recycled row's listener uses the current
        // position and not the one the row was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DashboardNavigateItem dashboardItem = getItem(position);
		    	new LMSPreferenceData(context);
				if(dashboardItem.isModulePermitted())
				{					
					if(dashboardItem.getIntent() != null)
					{
				    	// The cast that follows needs the adapter's context to be an Activity; any
				    	// other Context throws ClassCastException.
				    	context.startActivity(dashboardItem.getIntent());
				    	((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					else
						Toast.makeText(context, "Coming soon...", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(context, "You are not authorised.", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        return convertView;
	}

	private class ViewHolder
    {
    	public ImageView imageView;
    	public TextView textView;
    	public TextView subTextView;
    }
}
