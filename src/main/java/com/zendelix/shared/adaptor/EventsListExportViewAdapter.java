/*
 * Turns a list of camera events into rows, each with a snapshot, a label and time, an optional
 * sensor reading, an event icon, and play and export buttons. On every getView it rereads the
 * screen size from the application object. It sizes the columns and the row height from the width
 * and picks the icon by event type and by whether the row is first, last or in between. An entry
 * of type -1 is a filler row whose height takes up the screen space left under the event rows.
 * Snapshots go through an ImageLoader that is built, with its cache cleared, in the constructor,
 * and button taps reach the registered OnButtonClickListener with the position taken from the
 * button's tag.
 */
package com.zendelix.shared.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EventsListExportViewAdapter extends ArrayAdapter<EventListItem>
{
	/**
	 * Prefixes every DBLog line written by getView.
	 */
	private String TAG = "EventsListExportViewAdapter";
	private final Activity mContext;

	private ArrayList<EventListItem> eventList;
	public ImageLoader imageLoader; 
	private OnButtonClickListener mBtnClicklistener;
	
	/**
	 * Overwritten at the top of every getView from the application object, so they stay 0 only
	 * until the first row is bound.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	
	public EventsListExportViewAdapter(Activity context, ArrayList<EventListItem> EventList) {
		super(context, R.layout.events_listview_item, EventList);
		this.mContext = context;
		this.eventList = EventList;
		// Each adapter builds its own loader and clears its cache at once, before any row is
		// shown.
		imageLoader= new ImageLoader(context);
		imageLoader.clearCache();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		EventsListViewHolder viewHolder = null;

		LayoutInflater inflater = mContext.getLayoutInflater();

		if(convertView == null) {

			convertView = inflater.inflate(R.layout.events_listview_item, null, true);
			viewHolder = new EventsListViewHolder(position,convertView);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (EventsListViewHolder) convertView.getTag();
		}
		MySpotCamGlobalVariable appState;
        // The application object must be a MySpotCamGlobalVariable, or this cast throws
        // ClassCastException, and its view size drives every width and height set below.
        appState = ((MySpotCamGlobalVariable)mContext.getApplicationContext());
        mWidth = appState.getViewWidth();
        mHeight = appState.getViewHeight(); 
        int lim = 0;
        
        try {
        	// Roughly how many rows of 9/32 of the height fit, plus one: with mHeight 1920 the
        	// divisor is 540, 1920/540 = 3, so lim is 4. Below a height of 4 the divisor is 0, the
        	// ArithmeticException is caught and lim stays 0, so any last row qualifies for the
        	// bottom icon.
        	lim = mHeight/((mHeight*9)/32)+1;
        	
        } catch (Exception e) {
        	e.printStackTrace();
		}
        
        DBLog.d(TAG, "[getView] mWidth = " + mWidth);
        DBLog.d(TAG, "[getView] mHeight = " + mHeight);
        DBLog.d(TAG, "[getView] lim = " + lim);
        DBLog.d(TAG, "[getView] eventList.size() = " + eventList.size());
        DBLog.d(TAG, "[getView] position = " + position);
        DBLog.d(TAG, "[getView] eventList.get(position).getEventType() = " + eventList.get(position).getEventType());
		// A reused row may still show the previous row's reading, and the sensor cases write a
		// value only when it is valid, so the value is blanked first.
		viewHolder.mEventValue.setText("");
		// Each event case sets the label and picks one of three icon variants. It uses _t for
		// position 0, _b for the last position when the list holds at least lim entries, and _m
		// otherwise. With lim 4, the last of three entries still gets _m, and position 0 takes _t
		// even when it is also the last.
		switch (eventList.get(position).getEventType()) {
			case 0:                                               
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Motion_Event));
				viewHolder.mEventValue.setText("");
				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_motion_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_motion_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_motion_m);
				break;
			case 1:                                              
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Audio_Event));
				viewHolder.mEventValue.setText("");
				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_audio_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_audio_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_audio_m);
				break;
			case 18:                                       
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_CoverRemoved_Event));
				viewHolder.mEventValue.setText("");
				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_ring_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_ring_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_ring_m);
				break;
			case 19:                                           
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_DoorBell_Event));
				viewHolder.mEventValue.setText("");
				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_bell_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_bell_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_bell_m);
				break;
			case 22:                                       
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_OnDemand_Event));
				viewHolder.mEventValue.setText("");
				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_view_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_view_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_view_m);
				break;
				
			case 11:  
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Temperature_Event));
				if (eventList.get(position).isValueValid())
				{
					// Shows Celsius and Fahrenheit as C × 1.8 + 32, so 25.0 becomes "25.0°C
					// (77.0°F)", with the decimal separator of the default locale.
					float temp = eventList.get(position).getValue();
					String str = String.format(Locale.getDefault(), "%.1f\u00b0C (%.1f\u00b0F)", temp, 
																temp*1.8F + 32.0F);
					viewHolder.mEventValue.setText(str);
				}

				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_temp_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_temp_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_temp_m);
					
				break;
				
			case 12:  
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Humidity_Event));
				if (eventList.get(position).isValueValid())
				{
					float hum = eventList.get(position).getValue();
					// With a reading of 55.0 this gives "55.0 %", the space coming from the
					// pattern.
					String str = String.format(Locale.getDefault(), "%.1f ", hum) + "%";
					viewHolder.mEventValue.setText(str);
				}
				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_water_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_water_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_water_m);
					
				break;

			case 13:  
				viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Illumination_Event));
				if (eventList.get(position).isValueValid())
				{
					float illu = eventList.get(position).getValue();
					String str = String.format(Locale.getDefault(), "%.1f Lux", illu);
					viewHolder.mEventValue.setText(str);
				}
				if (position == 0)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_light_t);
				else if (position == (eventList.size() - 1) && eventList.size() >= lim)
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_light_b);
				else
					viewHolder.mEventBtn.setImageResource(R.drawable.btn_light_m);
					
				break;

			// filler row below the last event
			case -1:    

				// A filler row sets only the label and icon; its value was blanked above and its
				// date depends on getSec like any other row.
				if(eventList.size() > 0)
				{
					viewHolder.mEventText.setText(" ");
					viewHolder.mEventBtn.setImageResource(R.drawable.ligner);
				}
                
				break;

			// Any other type changes neither label nor icon, so a reused row keeps the ones from
			// the row it showed before.
			default:
				break;
		}  

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat month_date = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());

		// "0" means no timestamp and shows a blank; any other string must parse as a long, or
		// Long.valueOf throws NumberFormatException.
		if(!"0".equals(eventList.get(position).getSec())) {
			Long time_ms = Long.valueOf(eventList.get(position).getSec());
			String time;

	        appState = ((MySpotCamGlobalVariable)mContext.getApplicationContext());
	        
			// The seconds plus the stored offset, also in seconds, become milliseconds that are
			// formatted as UTC, so the offset is the only zone shift applied. For example, 3600 s
			// with an offset of 28800 gives 32400 s, shown as 09:00:00 in 12-hour form with the
			// locale's AM/PM marker.
			calendar.setTimeInMillis((time_ms*1000) + appState.getTimeOffset()*1000);
			month_date.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			time = month_date.format(calendar.getTime());
			
			viewHolder.mEventDate.setText(""+time);
		} else {
			viewHolder.mEventDate.setText(" ");
		}

		DBLog.d(TAG, "[getView] position " + position + " month_date.format(calendar.getTime()) " + month_date.format(calendar.getTime()));
		DBLog.d(TAG, "[getView] mWidth " + mWidth);

		// The snapshot is stretched to fill its box, with 2 px of padding above and below.
		viewHolder.mEventView.setAdjustViewBounds(true);
		viewHolder.mEventView.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.mEventView.setPadding(0, 2, 0, 2);
		
		viewHolder.mEventBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// The columns split the width 1/2, 3/10 and 1/5, which add up to the whole width.
		// Multiplying before dividing keeps integer precision: 1080 gives 540, 324 and 216, and
		// the icon gets the icon column's width.
		viewHolder.mEvents_image_out.getLayoutParams().width	 = mWidth*1/2;
		viewHolder.mEvents_text_out.getLayoutParams().width	 = mWidth*3/10;
		viewHolder.mEvents_icon_out.getLayoutParams().width	 = mWidth*1/5;
		viewHolder.mEventBtn.getLayoutParams().width	 = mWidth*1/5;
		
		DBLog.d(TAG, "[getView] mEvents_icon_out.height " + viewHolder.mEvents_icon_out.getLayoutParams().height + 
						" mEvents_icon_out.width " + viewHolder.mEvents_icon_out.getLayoutParams().width +  
						" mEvents_text_out.height " + viewHolder.mEvents_text_out.getLayoutParams().height +  
						" mEvents_text_out.width " + viewHolder.mEvents_text_out.getLayoutParams().width +  
						" mEvents_image_out.height " + viewHolder.mEvents_image_out.getLayoutParams().height +  
						" mEvents_image_out.width " + viewHolder.mEvents_image_out.getLayoutParams().width + 
						" viewHolder.mEvents_all.height " + viewHolder.mEvents_all.getLayoutParams().height);

		if (eventList.get(position).getEventType() != -1)
		{
			DBLog.d(TAG, "getImageUrl = " + eventList.get(position).getImageUrl());
			imageLoader.DisplayImage(eventList.get(position).getImageUrl(), viewHolder.mEventView);
			// Event rows are 9/32 of the width high, for example 9720/32 = 303 after truncation
			// for a width of 1080, and all five views get that same height.
			viewHolder.mEvents_image_out.getLayoutParams().height = mWidth*9/32;
			viewHolder.mEvents_icon_out.getLayoutParams().height = mWidth*9/32;
			viewHolder.mEvents_text_out.getLayoutParams().height = mWidth*9/32;
			viewHolder.mEvents_all.getLayoutParams().height = mWidth*9/32;
			viewHolder.mEventBtn.getLayoutParams().height	 = mWidth*9/32;
		}
		else
		{
			// filler row takes the remaining height below the event rows
			int mHeight_temp = 38 + (mWidth*9/32*(eventList.size() - 1));
			// Dropping the bitmap clears any snapshot a reused row still shows. The filler height
			// is mHeight minus 38 minus one event-row height for each of size − 1 entries: with
			// mHeight 1920, mWidth 1080 and 4 entries, that is 1920 − (38 + 3 × 303) = 973.
			viewHolder.mEventView.setImageBitmap(null);
			viewHolder.mEvents_image_out.getLayoutParams().height = mHeight - mHeight_temp;
			viewHolder.mEvents_icon_out.getLayoutParams().height	 = mHeight - mHeight_temp;
			viewHolder.mEvents_text_out.getLayoutParams().height = mHeight - mHeight_temp;
			viewHolder.mEvents_all.getLayoutParams().height	 = mHeight - mHeight_temp;
			viewHolder.mEventBtn.getLayoutParams().height	 = mHeight - mHeight_temp;
		}
		
	   	// Play and export read the position from their tag when tapped, and taps do nothing while
	   	// no listener is set.
	   	viewHolder.mPlayBtn.setTag(position);
   		viewHolder.mPlayBtn.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			if (mBtnClicklistener != null)
    				mBtnClicklistener.onPlayClick((Integer)v.getTag());
    		}
    	});
   		
	   	viewHolder.mExportBtn.setTag(position);
   		viewHolder.mExportBtn.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			if (mBtnClicklistener != null)
    				mBtnClicklistener.onExportClick((Integer)v.getTag());
    		}
    	});
   		
		// The layout params were changed in place, which does not start a layout pass by itself,
		// so the row asks for one before it is returned.
		convertView.requestLayout();
		return convertView;
	}

	/**
	 * Filler rows get the same buttons and listeners, so a callback can receive the position of a
	 * -1 entry.
	 */
	public interface OnButtonClickListener
	{
		void onPlayClick(int position);
		void onExportClick(int position);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mBtnClicklistener = listener;
	}
	/**
	 * Each view is looked up once per inflated row, and mPosition is set only when the holder is
	 * created, not when the row is reused.
	 */
	static class EventsListViewHolder {

		int mPosition;
		LinearLayout mEvents_image_out,mEvents_text_out,mEvents_all,mEvents_icon_out;
		ImageView mEventView, mEventBtn;
		ImageButton mPlayBtn;
		ImageButton mExportBtn;
		TextView mEventText,mEventDate,mEventValue;

		EventsListViewHolder(int position, View v) {
			mPosition                    = position;
			mEvents_all = (LinearLayout) v.findViewById(R.id.events_all);
			mEvents_icon_out = (LinearLayout) v.findViewById(R.id.events_icon_out);
			mEvents_text_out = (LinearLayout) v.findViewById(R.id.events_text_out);
			mEvents_image_out = (LinearLayout) v.findViewById(R.id.events_image_out);
			mEventView                   = (ImageView) v.findViewById(R.id.events_listview_image);
			mEventBtn                   = (ImageView) v.findViewById(R.id.events_listview_button);
			mPlayBtn                    = (ImageButton) v.findViewById(R.id.events_list_play_btn);
			mExportBtn                    = (ImageButton) v.findViewById(R.id.events_list_export_btn);
			mEventText                    = (TextView) v.findViewById(R.id.events_listview_motion_text);
			mEventDate                =   (TextView) v.findViewById(R.id.events_listview_motion_date);
			mEventValue                =   (TextView) v.findViewById(R.id.events_listview_motion_value);
		}
	}

}
