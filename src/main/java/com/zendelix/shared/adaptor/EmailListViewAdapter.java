/*
 * Feeds a list of email rows, each a checkbox showing the address and its enabled flag plus a
 * delete button. getView builds or reuses a row, fills it from the item at that position and tags
 * both controls with the position. Their listeners read that tag back and forward check changes
 * and delete taps to the single registered OnButtonClickListener. The adapter's own code never
 * changes the items, so whoever owns the listener has to apply those changes.
 */
package com.zendelix.shared.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.zendelix.R;
import com.zendelix.shared.custom.EmailListItem;

import java.util.ArrayList;

public class EmailListViewAdapter extends ArrayAdapter<EmailListItem> 
{
	private final Activity mContext;

	private ArrayList<EmailListItem> mItems;
	private OnButtonClickListener mBtnClicklistener;

	public EmailListViewAdapter(Activity context, ArrayList<EmailListItem> items) 
	{
		super(context, R.layout.email_listview_item, items);
		this.mContext = context;
		this.mItems   = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		EmailListItemViewHolder viewHolder = null;
		LayoutInflater inflater = mContext.getLayoutInflater();

		if(convertView == null) 
		{
			convertView = inflater.inflate(R.layout.email_listview_item, null, true);
			// The holder looks up the checkbox and delete button once per inflated row; a reused
			// row hands the same holder back through its tag.
			viewHolder = new EmailListItemViewHolder(position, convertView);
			convertView.setTag(viewHolder);

			// to stop checkbox from focusing
			viewHolder.mCheckBoxBtn.setFocusable(false);
		}
		else 
		{
			viewHolder = (EmailListItemViewHolder) convertView.getTag();
		}

		// A reused row still holds the previous row's listener; it is dropped before the box is set.
		viewHolder.mCheckBoxBtn.setOnCheckedChangeListener(null);
		// set value
		if (mItems.get(position).isEnable() == true)
		{
			viewHolder.mCheckBoxBtn.setChecked(true);
		}
		else 
		{
			viewHolder.mCheckBoxBtn.setChecked(false);
		}
		viewHolder.mCheckBoxBtn.setText(mItems.get(position).getEmail());
		// The position is read back from the tag at event time, so the handler always reports the
		// position this row was last bound to.
		viewHolder.mCheckBoxBtn.setTag(position);
		
		// A fresh listener replaces the old one on every bind, and because it is attached after
		// setChecked, loading the row's state never reports a change.
		viewHolder.mCheckBoxBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Until setOnButtonClickListener is called, a tap only toggles the box on screen
				// and reaches no one.
				if (mBtnClicklistener != null)
					mBtnClicklistener.onCheckClick((Integer) buttonView.getTag(), isChecked);
			}
		});
		
		viewHolder.mDelBtn.setTag(position);
		
		viewHolder.mDelBtn.setOnClickListener(new View.OnClickListener()
	    {
			public void onClick(View v) 
	        {
				if (mBtnClicklistener != null)
					mBtnClicklistener.onDeleteClick((Integer)v.getTag()); 
	        }
	    });
		
		return convertView;
	}

	/**
	 * Both callbacks get the position from the tapped control's tag, and onCheckClick also gets
	 * the new checked state.
	 */
	public interface OnButtonClickListener {
		void onCheckClick(int position, boolean isChecked);
		void onDeleteClick(int position); 
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mBtnClicklistener = listener;
	}
	
	@Override
	public boolean hasStableIds() 
	{
		return true;
	}
	
	public void shutdown()
    {
    	
    }
	
	public void restart()
    {
    	
    }
	
	private static class EmailListItemViewHolder 
	{
		CheckBox mCheckBoxBtn;
		ImageButton mDelBtn;
		/**
		 * Holds the position the row was first inflated for and is not updated when the row is
		 * reused.
		 */
		int mPosition;
		EmailListItemViewHolder (int position, View v) 
		{
			mPosition                    = position;

			mCheckBoxBtn              = (CheckBox) v.findViewById(R.id.email_checkbox);
			mDelBtn                   = (ImageButton) v.findViewById(R.id.del_image);
			
		}
	}
}
