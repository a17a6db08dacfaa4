/*
 * Builds each row of an event list: a thumbnail, an event label with an optional sensor reading
 * and a time, and an icon column. getView either inflates a row and caches its child views in an
 * EventsListViewHolder stored as the view's tag, or takes the holder from a recycled row, then
 * fills it for the current position. Screen width and height are read from the application object
 * on every call. Width sets the column widths and a 9:32 row height. Height sets the threshold for
 * the bottom icon and the size of the filler row. Thumbnails go through the ImageLoader created by
 * the constructor.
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

/**
 * eventList is the same list handed to the superclass, so getView indexes it directly by position;
 * entries of type -1 are filler rows with no thumbnail.
 */
public class EventsListViewAdapter extends ArrayAdapter<EventListItem> {
	private ArrayList<EventListItem> eventList;
	private final Activity mContext;
	/**
	 * Refreshed from the application object at the start of every getView, together with mHeight;
	 * every width and height set on a row is derived from these two values.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	public ImageLoader imageLoader; 
	
	public EventsListViewAdapter(Activity context, ArrayList<EventListItem> events) {
		super(context, R.layout.events_listview_item, events);
		mContext = context;
		eventList = events;
		imageLoader = new ImageLoader(mContext);
        // Each new adapter therefore starts from an emptied ImageLoader cache.
        imageLoader.clearCache();
	}
	
	/**
	 * Caches a row's child views so a recycled row skips findViewById; one instance lives in each
	 * inflated row's tag, and mPosition keeps the position at inflation even after the row is
	 * reused.
	 */
	static class EventsListViewHolder {
	    LinearLayout mEvents_all;
	    LinearLayout mEvents_image_out;
	    LinearLayout mEvents_icon_out;
	    LinearLayout mEvents_text_out;
	    protected ImageView mEventView;
	    protected ImageView mEventBtn;
	    protected ImageButton mPlayBtn;
	    protected ImageButton mExportBtn;
	    protected TextView mEventText;
	    protected TextView mEventDate;
	    protected TextView mEventValue;
	    protected int mPosition;
	    
	    EventsListViewHolder(int position, View v) {
	    	mPosition = position;
	    	mEvents_all = (LinearLayout)v.findViewById(R.id.events_all);
	    	mEvents_icon_out = (LinearLayout)v.findViewById(R.id.events_icon_out);
	    	mEvents_text_out = (LinearLayout)v.findViewById(R.id.events_text_out);
	    	mEvents_image_out = (LinearLayout)v.findViewById(R.id.events_image_out);
	    	mEventView = (ImageView)v.findViewById(R.id.events_listview_image);
	    	mEventBtn = (ImageView)v.findViewById(R.id.events_listview_button);
	    	mPlayBtn = (ImageButton)v.findViewById(R.id.events_list_play_btn);
	    	mExportBtn = (ImageButton)v.findViewById(R.id.events_list_export_btn);
            mEventText = (TextView)v.findViewById(R.id.events_listview_motion_text);
            mEventDate = (TextView)v.findViewById(R.id.events_listview_motion_date);
            mEventValue = (TextView)v.findViewById(R.id.events_listview_motion_value);
        }
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int lim = 0;
        View rowView = convertView;
        EventsListViewHolder viewHolder = null;
        LayoutInflater inflater = mContext.getLayoutInflater();
        // Only a freshly inflated row gets the play and export buttons hidden and made
        // non-focusable; a recycled row keeps those settings from its first inflation, and
        // non-focusable children let the list row itself take clicks.
        if (convertView == null){
            rowView = inflater.inflate(R.layout.events_listview_item, null, true);
            viewHolder = new EventsListViewHolder(position, rowView);
            
            viewHolder.mPlayBtn.setFocusable(false);
            viewHolder.mPlayBtn.setVisibility(View.GONE);
            viewHolder.mExportBtn.setFocusable(false);
            viewHolder.mExportBtn.setVisibility(View.GONE);
            rowView.setTag(viewHolder);
        } else {
        	viewHolder = (EventsListViewHolder) convertView.getTag();
        }

		MySpotCamGlobalVariable mgv = ((MySpotCamGlobalVariable)mContext.getApplicationContext());
		mWidth = mgv.getViewWidth();
		mHeight = mgv.getViewHeight();
		// a zero divisor leaves lim at 0
		try {
			// For mHeight 1920 the divisor is 1920*9/32 = 540, 1920/540 = 3, so lim = 4; the
			// divisor becomes zero when mHeight is between -3 and 3.
			lim = mHeight / (((mHeight*9)/32)/1) + 1;
		} catch (Exception e) {
			e.printStackTrace();
			lim = 0;
		}
        DBLog.d("EventsListViewAdapter", "[getView] mWidth = " + mWidth);
        DBLog.d("EventsListViewAdapter", "[getView] mHeight = " + mHeight);
        DBLog.d("EventsListViewAdapter", "[getView] lim = " + lim);
        DBLog.d("EventsListViewAdapter", "[getView] eventList.size() = " + eventList.size());
        DBLog.d("EventsListViewAdapter", "[getView] position = " + position);
        DBLog.d("EventsListViewAdapter", "[getView] eventList.get(position).getEventType() = " + eventList.get(position).getEventType());
        
        // Cleared before the switch so a recycled row does not keep an earlier reading; the sensor
        // cases set it again only when isValueValid() holds, and every other case leaves it empty.
        viewHolder.mEventValue.setText("");
        // Each listed type picks a label and one of three icons: _t for position 0, _b for the
        // last position only when the list holds at least lim entries, and _m otherwise. With 5
        // entries and lim 4, position 4 gets _b; with 3 entries, position 2 gets _m; when lim is
        // 0, the last row gets _b.
        switch (eventList.get(position).getEventType()) {
        case 0: // motion
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Motion_Event));
        	viewHolder.mEventValue.setText("");
        	if(position == 0) {
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_motion_t);
        	}
        	else if(position ==  (eventList.size() - 1) && eventList.size() >= lim){
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_motion_b);
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_motion_m);  
        	}
            break;

        case 1: // audio
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Audio_Event));
        	viewHolder.mEventValue.setText("");
        	if(position == 0) {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_audio_t);
        	}
        	else if(position ==  (eventList.size() - 1) && eventList.size() >= lim){
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_audio_b);                		
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_audio_m);  		
        	}
            break;
            
        case 18: // cover removed
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_CoverRemoved_Event));
        	viewHolder.mEventValue.setText("");        	
        	if(position == 0) {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_ring_t);            			
        	}
        	else if(position ==  (eventList.size() - 1) && eventList.size() >= lim){
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_ring_b);             			
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_ring_m);  		
        	}
        	break;
        	
        case 19: // doorbell
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_DoorBell_Event));
        	viewHolder.mEventValue.setText("");        	
        	if(position == 0) {
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_bell_t);            			
        	}
        	else if(position ==  (eventList.size() - 1)  && eventList.size() >= lim){
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_bell_b);             			
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_bell_m);  		
        	}
        	break;
        	
        case 22: // on demand
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_OnDemand_Event));
        	viewHolder.mEventValue.setText("");        	
        	if(position == 0) {
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_view_t);            			
        	}
        	else if(position ==  (eventList.size() - 1) && eventList.size() >= lim){
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_view_b);             			
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_view_m);  		
        	}
        	break;
        	
        case 11: // temperature
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Temperature_Event));
        	if(eventList.get(position).isValueValid()) {
	        	float value = eventList.get(position).getValue();
	        	// Fahrenheit is value*1.8+32, so 20.0 prints as 20.0°C (68.0°F), with the decimal
	        	// separator of the default locale.
	        	String temperature = String.format(Locale.getDefault(), "%.1f°C (%.1f°F)", value, (value*1.8f + 32));
	        	viewHolder.mEventValue.setText(temperature);
        	}
        	if(position == 0) {
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_temp_t);            			
        	}
        	else if(position ==  (eventList.size() - 1)  && eventList.size() >= lim){
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_temp_b);             			
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_temp_m);  		
        	}            	
            break;
	
        case 12: // humidity
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Humidity_Event));
        	if(eventList.get(position).isValueValid()) {         	
        		float value = eventList.get(position).getValue();
        		// The percent sign is appended after formatting, giving for example 45.0 %.
        		String humidity = String.format(Locale.getDefault(), "%.1f ", value) + "%";
        		viewHolder.mEventValue.setText(humidity);
        	}
        	if(position == 0) {
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_water_t);            			
        	}
        	else if(position ==  (eventList.size() - 1)  && eventList.size() >= lim){
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_water_b);             			
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_water_m);  		
        	}
            	
            break;
            
        case 13: // illumination
        	viewHolder.mEventText.setText(mContext.getString(R.string.EventsListViewAdapter_Illumination_Event));
        	if(eventList.get(position).isValueValid()) {            	
        		float value = eventList.get(position).getValue();
        		String light = String.format(Locale.getDefault(), "%.1f Lux", value);
        		viewHolder.mEventValue.setText(light);
        	}
        	if(position == 0) {
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_light_t);            			
        	}
        	else if(position ==  (eventList.size() - 1)  && eventList.size() >= lim){
        		viewHolder.mEventBtn.setImageResource(R.drawable.btn_light_b);             			
        	}
        	else {
            	viewHolder.mEventBtn.setImageResource(R.drawable.btn_light_m);  		
        	}                	
            break;
        case -1: // filler row
        	// A filler row gets a blank label and the ligner icon; its height is set further down
        	// from the space the other rows leave.
        	if(eventList.size() > 0 ) {
        		viewHolder.mEventText.setText(" ");
        		viewHolder.mEventBtn.setImageResource(R.drawable.ligner);            			
        	}
        	break;
        default:
        	break;
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        // getSec() holds epoch seconds as a string, and "0" means no time, which blanks the date.
        // Any other value must parse as a long. The application's time offset in seconds is added,
        // and the result is formatted in UTC so the offset is the only shift: 3600 with offset
        // 28800 prints 09:00:00 AM.
        if(!"0".equals(eventList.get(position).getSec())) {
            Long times = Long.valueOf( eventList.get(position).getSec() );
            MySpotCamGlobalVariable mgv1 = ((MySpotCamGlobalVariable)mContext.getApplicationContext());
    		long timeoffset = mgv1.getTimeOffset();
		    calendar.setTimeInMillis(times*1000 + timeoffset*1000);
		    month_date.setTimeZone(TimeZone.getTimeZone("UTC"));
		    String date = month_date.format(calendar.getTime());
		    viewHolder.mEventDate.setText("" + date);
	    }
        else {
        	viewHolder.mEventDate.setText(" ");        	
        }

        // When the date was blanked, calendar still holds the current time, so this logs the
        // present moment rather than an event time.
        DBLog.d("EventsListViewAdapter", "[getView] position " + position + " month_date.format(calendar.getTime()) "
		        + month_date.format(calendar.getTime()));
        DBLog.d("EventsListViewAdapter", "[getView] mWidth " + mWidth);
        
    	viewHolder.mEventView.setAdjustViewBounds(true);
    	viewHolder.mEventView.setScaleType(ImageView.ScaleType.FIT_XY);
    	viewHolder.mEventView.setPadding(0, 2, 0, 2);
    	viewHolder.mEventBtn.setScaleType(ImageView.ScaleType.FIT_XY);
    	
    	// The three columns take 1/2, 3/10 and 1/5 of mWidth, together the full width: 540, 324
    	// and 216 for mWidth 1080. Because evaluation runs left to right, mWidth is multiplied
    	// before dividing, so 1/2 never truncates to 0.
    	viewHolder.mEvents_image_out.getLayoutParams().width = mWidth  * 1/2;
    	viewHolder.mEvents_text_out.getLayoutParams().width = mWidth  * 3/10;
    	viewHolder.mEvents_icon_out.getLayoutParams().width = mWidth  * 1/5;
        viewHolder.mEventBtn.getLayoutParams().width = mWidth  * 1/5;
        
        DBLog.d("EventsListViewAdapter", "[getView] mEvents_icon_out.height " + viewHolder.mEvents_icon_out.getLayoutParams().height
        											  +" mEvents_icon_out.width " + viewHolder.mEvents_icon_out.getLayoutParams().width
        		                                      +" mEvents_text_out.height " + viewHolder.mEvents_text_out.getLayoutParams().height 
                                                      +" mEvents_text_out.width " + viewHolder.mEvents_text_out.getLayoutParams().width
                                                      +" mEvents_image_out.height " + viewHolder.mEvents_image_out.getLayoutParams().height
                                                      +" mEvents_image_out.width " + viewHolder.mEvents_image_out.getLayoutParams().width
                                                      +" viewHolder.mEvents_all.height " + viewHolder.mEvents_all.getLayoutParams().height
                  );                
    	// Event rows load their thumbnail and give every column the same height of mWidth*9/32,
    	// which is 303 for mWidth 1080.
    	if(eventList.get(position).getEventType() != -1) {
    		DBLog.d("EventsListViewAdapter", "getImageUrl = " + eventList.get(position).getImageUrl());          
                      
        	imageLoader.DisplayImage(eventList.get(position).getImageUrl(), viewHolder.mEventView);

        	viewHolder.mEvents_image_out.getLayoutParams().height = mWidth * (9)/32;
            viewHolder.mEvents_icon_out.getLayoutParams().height = mWidth  * 9/32;
            viewHolder.mEvents_text_out.getLayoutParams().height = mWidth * 9/32;
            viewHolder.mEvents_all.getLayoutParams().height = mWidth * 9/32;
            viewHolder.mEventBtn.getLayoutParams().height = mWidth * 9/32;            

    	}
        else {
        	// The filler takes the height left after 38 pixels plus one standard row for each
        	// other entry: with mHeight 1920, mWidth 1080 and 4 entries, tHeight = 38 + 303*3 =
        	// 947, leaving 973 for the filler.
        	int tHeight = 38 + (mWidth * 9/32) * (eventList.size() - 1);
        	// Clears any thumbnail left over from a recycled event row, since no image is loaded
        	// for a filler.
        	viewHolder.mEventView.setImageBitmap(null);
        	viewHolder.mEvents_image_out.getLayoutParams().height = mHeight - tHeight;
        	viewHolder.mEvents_icon_out.getLayoutParams().height = mHeight - tHeight;
            viewHolder.mEvents_text_out.getLayoutParams().height = mHeight - tHeight;
            viewHolder.mEvents_all.getLayoutParams().height = mHeight - tHeight;
            viewHolder.mEventBtn.getLayoutParams().height = mHeight - tHeight;            
            
        }
        // Layout params were changed in place, so the row is asked to lay out again; this makes
        // the new sizes apply, including on a recycled row.
        rowView.requestLayout();
        return rowView;
    }
}
