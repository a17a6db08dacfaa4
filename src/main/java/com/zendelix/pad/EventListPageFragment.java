/*
 * Renders one page of the event pager as a row of equal-width slots, each showing one event's
 * local time and snapshot image. create packs the page index, slot count, time offset and event
 * list into the arguments. onCreate sets up the image loader, which onCreateView then uses to
 * build the row from those arguments. Tapping a real event broadcasts its time in milliseconds
 * within the app, while blank items of type -1 are drawn white and ignore taps.
 */
package com.zendelix.pad;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class EventListPageFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_PAGE_INDEX = "pageIndex";
    public static final String ARG_TIMEOFFSET = "timeoffset";
    public static final String ARG_ITEM_NUM = "itemNum";
    public static final String ARG_ARRAYLIST = "arrayList";
    private int mPageNumber;
    private int mPageItemNumber;
    private int mTimeoffset;
    public ImageLoader mImageLoader;
    private TimeZone timezone;

    /**
     * The list must hold at least itemNum items, since onCreateView reads one item per slot.
     */
    public static EventListPageFragment create(int pageIndex, int itemNum,
                                               ArrayList<EventListItem> eventList, int position, int timeoffset) {
        EventListPageFragment fragment = new EventListPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_INDEX, pageIndex);
        args.putInt(ARG_ITEM_NUM, itemNum);
        args.putInt(ARG_TIMEOFFSET, timeoffset);
        args.putParcelableArrayList(ARG_ARRAYLIST, (ArrayList) eventList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPageNumber = getArguments().getInt(ARG_PAGE_INDEX);
        mPageItemNumber = getArguments().getInt(ARG_ITEM_NUM);
        mTimeoffset=getArguments().getInt(ARG_TIMEOFFSET);
        // A zone built from UTC has no daylight rules, so only the camera's offset applies.
        // timeoffset is in seconds, e.g. 28800 means +8 hours.
        timezone = TimeZone.getTimeZone("UTC");
        timezone.setRawOffset(mTimeoffset*1000);
        ArrayList<EventListItem> eventList = (ArrayList<EventListItem>) getArguments().getSerializable(ARG_ARRAYLIST);
        // The row is built in code; each inflated slot gets weight 1, so all slots share the width
        // equally.
        LinearLayout container1 = new LinearLayout(getActivity());
        container1.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        container1.setLayoutParams(param);
        container1.setBackgroundColor(0xffffffff);
        DBLog.d("test", "mPageItemNumber " + mPageItemNumber);
        for(int i=0;i<mPageItemNumber;i++){
            View v=inflater.inflate(R.layout.pad_eventpage_item, container, false);
            LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
            v.setLayoutParams(param1);
            DBLog.d("eventList","i "+i+" eventList.get(i).getEventType() "+eventList.get(i).getEventType());
            RelativeLayout item_rl = (RelativeLayout) v.findViewById(R.id.pad_eventpage_item_rectangle);
            TextView item_tv = (TextView) v.findViewById(R.id.pad_eventpage_item_title);
            ImageView imageview = (ImageView)v.findViewById(R.id.pad_eventpage_item_view);
            Calendar calendar = Calendar.getInstance(timezone, Locale.getDefault());
            // Type -1 marks a filler slot with no text, image, tag or click listener, so onClick
            // only sees views that carry a time bundle.
            if(eventList.get(i).getEventType()==-1){
                item_tv.setText("");
                imageview.setBackgroundColor(0xffffffff);
                item_rl.setBackgroundColor(0xffffffff);
            }else {
                // The pattern "a hh:mm" gives the AM/PM marker and then 12-hour time. E.g. sec
                // 3600 with offset 28800 is 09:00 in that zone and shows as "AM 09:00" in an
                // English locale.
                SimpleDateFormat ft = new SimpleDateFormat("a hh:mm", Locale.getDefault());
                ft.setTimeZone(timezone);
                calendar.setTimeInMillis(Long.parseLong(eventList.get(i).getSec()) * 1000);
                DBLog.d("eventlist", "i " + i + " Long.parseLong(eventList.get(i).getSec()) * 1000 " + Long.parseLong(eventList.get(i).getSec()) * 1000 + " calendar.getTime() " + calendar.getTime());
                item_tv.setText(ft.format(calendar.getTime()));
                mImageLoader.DisplayImage(eventList.get(i).getImageUrl(), imageview);
                // The time in milliseconds is stored on the view so onClick can read it without
                // the list.
                Bundle args = new Bundle();
                try {
                    args.putLong("time", Long.parseLong(eventList.get(i).getSec()) * 1000);
                } catch (Exception e) {
                    DBLog.d("test", "here===>" + eventList.get(i).getSec());
                }
                v.setTag(args);
                v.setOnClickListener(this);
            }
            container1.addView(v);
        }
        return container1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which needs the loader; clearCache runs each time a page
        // fragment is created.
        mImageLoader=new ImageLoader(getActivity());
        mImageLoader.clearCache();
    }
    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    @Override
    public void onClick(View v) {

        Bundle mBundle = (Bundle) v.getTag();
        long time= mBundle.getLong("time");
        // LocalBroadcastManager delivers the intent only to receivers registered in this app's
        // process, and they read the long extra "time".
        Intent intent = new Intent("com.spotcam.TIME_EVENT_ACTION");
        intent.putExtra("time", time);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
