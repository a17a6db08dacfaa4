/*
 * Shows each SmartControlItem in the shared list as a row with a condition text, an action text,
 * an enable switch and a delete image. It also sends deletes and enable changes to the web API
 * through TestAPI. The caller's list is kept by reference, so a successful delete removes the item
 * from the caller's list too. Rows are recycled through a ViewHolder stored in each view's tag.
 * Local state changes only after the server reports success, and a failure rebinds the rows.
 */
package com.zendelix.shared.external_project.aifa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;
import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.web.TestAPI;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class SmartControlListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SmartControlItem> mSmartControlList;
	private Context mContext;

	private TestAPI mTestAPI = new TestAPI();
	/**
	 * Maps an item's button type to the command id that updateAifaICtrlSmartControl sends as a
	 * string.
	 */
	private ConcurrentMap<Integer, Integer> mToWebCmdIDMap = AifaICtrlCommon.getToWebCmdIDMap();

	public SmartControlListViewAdapter(Context context, List<SmartControlItem> smartControlList) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater = LayoutInflater.from(context);
		mSmartControlList = smartControlList;
	}

	@Override
	public int getCount() {
		return mSmartControlList.size();
	}

	@Override
	public Object getItem(int position) {
		return  mSmartControlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// indexOf returns the first equal element, so with duplicate items this can be an earlier
		// index than position.
		return mSmartControlList.indexOf(getItem(position));
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			// Inflating with a null parent means the row root gets no layout params from the
			// ListView.
			convertView = mInflater.inflate(R.layout.listview_aifa_smart_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SmartControlItem item = mSmartControlList.get(position);

		String conditionString;
		// Type 0 uses temperature bounds and type 1 humidity bounds; the first "HH" and "LL" in
		// the template become the bounds, e.g. lower 20 and higher 28 put "28" at HH and "20" at
		// LL.
		switch (item.getControlType()) {
			case 0:
				String tempLow = String.valueOf(item.getTemperatureLower());
				String tempHigh = String.valueOf(item.getTemperatureHigher());
				conditionString = mContext.getString(R.string.Aifa_Smart_Control_Temperature_Between)
								.replaceFirst("HH", tempHigh).replaceFirst("LL", tempLow);
				break;
			case 1:
				String humidityLow = String.valueOf(item.getHumidityLower());
				String humidityHigh = String.valueOf(item.getHumidityHigher());
				conditionString = mContext.getString(R.string.Aifa_Smart_Control_Humidity_Between)
								.replaceFirst("HH", humidityHigh).replaceFirst("LL", humidityLow);
				break;
			default:
				conditionString = "Something Wrong";
		}
		viewHolder.mTextCondition.setText(conditionString);
		// Detach the listener of a recycled view so restoring the state sends no update
		viewHolder.mSwitchButton.setOnCheckedChangeListener(null);
		// Runs while no listener is attached, so the switch simply mirrors the stored isEnabled.
		if (item.getIsEnabled()) {
			viewHolder.mSwitchButton.setChecked(true);
		} else {
			viewHolder.mSwitchButton.setChecked(false);
		}

		// Button types 0 to 8 each pick an action description, and any other value shows the
		// fallback text.
		switch (item.getButtonType()) {
			case 0:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Power_Info));
				break;
			case 1:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Fan_Info));
				break;
			case 2:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Direction_Info));
				break;
			case 3:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Sleep_Info));
				break;
			case 4:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Freeze_Info));
				break;
			case 5:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Fresh_Info));
				break;
			case 6:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Temp_Up_Info));
				break;
			case 7:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Temp_Down_Info));
				break;
			case 8:
				viewHolder.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Mode_Info));
				break;
			default:
				viewHolder.mTextMessage.setText("Something Wrong.");
			break;
		}


		// Listeners are reattached on every bind so they capture this row's current position.
		viewHolder.mImageDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item object is captured before the request, so removal on success targets
				// that object even if rows shift meanwhile.
				final SmartControlItem deleteItem = mSmartControlList.get(position);
				mTestAPI.deleteAifaICtrlSmartControl(deleteItem.getDCID(),
					new TestAPI.TestAPICancelCallback<Boolean>() {
						@Override
						public void onFail(boolean b) {
							Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
							return;
						}

						@Override
						public void onComplete(Boolean aBoolean) {
							if (aBoolean) {
								mSmartControlList.remove(deleteItem);
								notifyDataSetChanged();
							} else {
								// A false result gets the same toast as a network failure, and the
								// list is left unchanged.
								onFail(false);
							}
						}
					});
			}
		});

		// Attached only after the checked state is restored, so only user toggles reach the
		// server.
		viewHolder.mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
				final SmartControlItem item = mSmartControlList.get(position);
				// Any control type other than 0 sends humidity bounds, so unknown types are
				// treated as humidity here.
				int maxVal = 0, minVal = 0;
				if (item.getControlType() == 0) {
					maxVal = item.getTemperatureHigher();
					minVal = item.getTemperatureLower();
				} else {
					maxVal = item.getHumidityHigher();
					minVal = item.getHumidityLower();
				}
				mTestAPI.updateAifaICtrlSmartControl(item.getCameraSN(), item.getDCID(), String.valueOf(mToWebCmdIDMap.get(item.getButtonType())),
								isChecked, minVal, maxVal, String.valueOf(item.getControlType()), new TestAPI.TestAPICancelCallback<Boolean>() {
									@Override
									public void onFail(boolean b) {
										Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
										// isEnabled was not changed, so rebinding flips the switch
										// back to the stored state.
										notifyDataSetChanged();
										return;
									}

									@Override
									public void onComplete(Boolean result) {
										DBLog.d("SmartControlListViewAdapter", "[mSwitchButton] updateAifaICtrlSchedule onComplete");
										if (result) {
											// Only the model needs updating, because the switch
											// already shows the new state.
											item.setIsEnabled(isChecked);
										} else {
											onFail(false);
										}
									}
								});
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private class ViewHolder {
		public TextView mTextCondition;
		public TextView mTextMessage;

		public SwitchButton mSwitchButton;

		public ImageView mImageDelete;

		public ViewHolder(View view) {
			mImageDelete = (ImageView) view.findViewById(R.id.image_delete);
			mTextCondition = (TextView) view.findViewById(R.id.text_condition);
			mTextMessage = (TextView) view.findViewById(R.id.text_message);
			mSwitchButton = (SwitchButton) view.findViewById(R.id.switch_button);
		}
	}
}
