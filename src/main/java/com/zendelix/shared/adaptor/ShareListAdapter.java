/*
 * Binds share entries to rows built around one ExtendedTextCompoundView, which shows each entry's
 * email and a status colour and ticks its check box only when the status is BLOCKED. Rows are
 * recycled through a holder kept in the view's tag. The context must be an AppCompatActivity that
 * also implements ExtendedTextCompoundViewCallback, since getView casts it to both, and the list
 * must be an ArrayList because the constructor casts it.
 */
package com.zendelix.shared.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.zendelix.R;
import com.zendelix.shared.custom.ShareListData;
import com.zendelix.shared.widget.ExtendedTextCompoundView;

import java.util.ArrayList;
import java.util.List;

public class ShareListAdapter extends ArrayAdapter<ShareListData.ShareListItem> {
	private Context mContext;
	private boolean mIsPad;
	private ArrayList<ShareListData.ShareListItem> mItems;

	public ShareListAdapter(Activity context, List<ShareListData.ShareListItem> list) {
		super(context, R.layout.sharelist_item, list);
		mIsPad = context.getResources().getBoolean(R.bool.has_two_panes);
		mContext = context;
		mItems = (ArrayList<ShareListData.ShareListItem>) list;
	}

	@Override
	public View getView(final int mPosition, View convertView, ViewGroup parent) {
		View rowView = convertView;
		LayoutInflater inflater = ((AppCompatActivity) mContext).getLayoutInflater();
		ItemViewHolder viewHolder;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.sharelist_item, null, true);
			// The position given here is replaced on every bind below, so it only matters until
			// then.
			viewHolder = new ItemViewHolder(rowView, mPosition);
			rowView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ItemViewHolder) rowView.getTag();
		}

		// recycled rows must report the position of the item they now show
		viewHolder.mCompoundView.setPosition(mPosition);
		viewHolder.mCompoundView.setText(mItems.get(mPosition).getEmail());
		viewHolder.mCompoundView.setStatusImageColor(mItems.get(mPosition).getStatus());
		viewHolder.mCompoundView.setCheckBox(mItems.get(mPosition).getStatus() == ShareListData.ShareStatusEnum.BLOCKED);
		// The callback is set on each bind so every row, new or recycled, reports to the hosting
		// activity.
		viewHolder.mCompoundView.setCallback((ExtendedTextCompoundView.ExtendedTextCompoundViewCallback) mContext);
		
		return rowView;
	}

	static class ItemViewHolder {
		ExtendedTextCompoundView mCompoundView;

		ItemViewHolder(View v,int position) {
			mCompoundView = (ExtendedTextCompoundView) v.findViewById(R.id.extendedCompoundText);
			mCompoundView.setPosition(position);
		}
	}
}
