/*
 * Shows a camera's events in a horizontally swiped pager, five per page, loading them in batches
 * through TestAPI. onCreateView reads the ids and time offset from the arguments and builds an
 * empty pager. onActivityCreated then requests the first batch from the current time and starts
 * watching page changes. Each response adds its events to mSearchList, moves the time cursor mTime
 * to one second before the batch's last item, and recomputes page_no. It leaves the list reversed,
 * so the last fetched items sit on page 0. Selecting page 0 while loadmore is 1 fetches the next
 * batch, and the adapter slices mSearchList into one page fragment per position.
 */
package com.zendelix.pad;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.EventListItem;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.IndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Relies on onCreateView running before onActivityCreated, since the first request and the page
 * listener use the list, adapter and pager built there.
 */
public class EventListFragment extends Fragment {
    private String mCid;
    private String mUid;
    private String mSN;
    private int mTimeoffset;
    private static final int ONCEVENT = 20;
    /**
     * The number of event items shown on one page.
     */
    private static final int PAGE_ITEM_NUM = 5;
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * between pages of events.
     */
    private ViewPager mViewPager;
    /**
     * Time cursor in milliseconds passed to listCameraEvents; it is null until initEventList sets
     * it, then it moves after each item of every batch.
     */
    Long  mTime;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private ScreenSlidePagerAdapter mAdapter;
    private TestAPI mTestAPI=new TestAPI();
    private IndicatorView mIndicator;
    /**
     * Total page count shown by the pager; each batch adds ceil(size / 5), e.g. 12 events add 3
     * pages.
     */
    private int  page_no=0;

    /**
     * Events in display order. Each callback reverses the list back to fetch order, appends, then
     * reverses again, so the latest batch ends up at the front and on page 0.
     */
    private ArrayList<EventListItem> mSearchList;

    /**
     * 1 while further batches may exist; set to 0 once a batch arrives with fewer than 20 items or
     * none, which stops onPageSelected from fetching.
     */
    private int loadmore=1;
    /**
     * Builds one page fragment per position from a five-slot slice of mSearchList; the page count
     * is set from page_no rather than derived from the list size.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Stays 0 until the first response, so the pager shows no pages before then.
         */
        private int mPageCount = 0;

        /**
         * Fills slot i with mSearchList[position*5 + i - loss_page], and slots whose index falls
         * below loss_page become blank items of type -1. The loop walks the slots from last to
         * first. One reverse, done at the first blank or after the loop, puts real items in
         * ascending order followed by any blanks. Example: 23 items on 5 pages gives loss_page 2,
         * so page 0 shows items 0..2 and then two blanks.
         */
        @Override
        public Fragment getItem(int position) {
            ArrayList<EventListItem> mTempArray = new ArrayList<EventListItem>();
            mTempArray.clear();
            boolean flag=true;
            // number of leading slots with no event; they are filled with blank items
            int loss_page = (page_no * 5)-(mSearchList.size());
            for(int i=PAGE_ITEM_NUM - 1; i >=0 ;i--) {
                int index= position * PAGE_ITEM_NUM + i;
                if (loss_page -1 < index) {
                    DBLog.d("ScreenSlidePagerAdapter", "index:" + index);
                    mTempArray.add(mSearchList.get(index - loss_page));
                } else {
                    if (flag){
                        Collections.reverse(mTempArray);
                        flag=false;
                    }
                    mTempArray.add(new EventListItem(-1, "", "", ""));
                }
            }
            if(flag)
                Collections.reverse(mTempArray);

            DBLog.d("ScreenSlidePagerAdapter", "position:" + position);
            return EventListPageFragment.create(position, PAGE_ITEM_NUM, mTempArray, 0,mTimeoffset);
        }

        public void setCount(int count) {
            mPageCount = count;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, which is needed because
         * putting a batch in front shifts the events each position shows.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the ids stay null and the offset stays 0, and these are still passed
        // to the request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCid=bundle.getString("cid");
            mUid=bundle.getString("uid");
            mSN=bundle.getString("sn");
            mTimeoffset=bundle.getInt("timeoffset");
        }
        final View v = inflater.inflate(R.layout.events_fragment, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.pad_event_fragment_viewpager);
        mIndicator= (IndicatorView) v.findViewById(R.id.pad_events_fragment_indicator);
        mSearchList=new ArrayList<EventListItem>();
        mSearchList.clear();
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        mAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        return v;
    }
    @Override
    public void onActivityCreated(Bundle bundle){
        super.onActivityCreated(bundle);
        // The first request starts from the current time in milliseconds.
        initEventList(Calendar.getInstance().getTimeInMillis());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                DBLog.d("myEventList", "position:" + position+" loadmore "+loadmore+" mSearchList.size() "+mSearchList.size());
                // Page 0 holds the most recently fetched items, so reaching it while loadmore is 1
                // fetches the next batch. The indicator is not moved in that case, and an empty
                // list never triggers a fetch.
                if (position == 0&&loadmore==1&&mSearchList.size()!=0) {
                    DBLog.d("myEventList", "position:" + position);
                    loadMorEventList();
                }else {
                    mIndicator.setIndex(position);
                }


            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
                DBLog.d("onPageScrolled", "position:" + position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Requests the batch after the cursor mTime and merges it into mSearchList in front of the
     * items already shown.
     */
    protected void loadMorEventList(){
        DBLog.d("myEventList","loadMorEventList() mTime "+mTime);
        mTestAPI.listCameraEvents(mCid,mUid,mTime,new TestAPI.TestAPICallback<ArrayList<EventListItem>>(){
            @Override
            public void onComplete(ArrayList<EventListItem> eventList) {


                // Undoes the display reversal so the new batch is appended after the existing
                // items in fetch order.
                Collections.reverse(mSearchList);
                int page_tmp=0;
                if(!eventList.isEmpty()) {
                    page_tmp = (int) Math.ceil(eventList.size() * 1.0 / 5);
                    page_no = page_no + page_tmp;
                    for (int i = 0; i < eventList.size(); i++) {
                        mSearchList.add(eventList.get(i));
                        // The cursor follows the batch's last item, so the next request continues
                        // from the second before it.
                        mTime=(Long.parseLong(eventList.get(i).getSec())-1)*1000;
                        DBLog.d("myEventList","i "+i+" Long.parseLong(eventList.get(last).getSec())*1000 "+Long.parseLong(eventList.get(i).getSec())*1000);
                    }
                    DBLog.d("myEventList","loadMorEventList() page_tmp "+page_tmp+" page_no "+page_no);
                    // A batch of fewer than 20 is taken as the last one. The blanks added here
                    // carry type -1, which page fragments draw as empty slots.
                    if(eventList.size()<20){
                        loadmore=0;
                        for(int i=eventList.size();i<(page_no*5);i++){
                            EventListItem tmp = new EventListItem(-1, "", "0", "");
                            DBLog.d("myEventList","i "+i+" Long.parseLong(tmp) * 1000 "+Long.parseLong(tmp.getSec()) * 1000);
                            mSearchList.add(tmp);
                        }
                    }

                }else
                    loadmore=0;
                // Reverses again so the new batch comes first and lands on the lowest pages.
                Collections.reverse(mSearchList);
                mAdapter.setCount(page_no);
                mAdapter.notifyDataSetChanged();
                // page_tmp equals the number of pages just added in front, so this selects the
                // page that was at position 0 before. E.g. a 20-item batch adds 4 pages and
                // selects page 4; an empty batch stays on page 0.
                mViewPager.setCurrentItem(page_tmp);
                mIndicator.updateTotal(page_no);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                DBLog.d("test","get Event List fail");
                // Any failed request sends the user to LoginActivity; FLAG_ACTIVITY_CLEAR_TOP
                // reuses an existing instance in the task and finishes the activities above it.
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


    }

    /**
     * Starts the list over from the given time: it clears the items and, on response, sets page_no
     * from this batch alone.
     */
    protected void initEventList(long time){
        mTime=time;
        mSearchList.clear();
        mTestAPI.listCameraEvents(mCid,mUid,mTime,new TestAPI.TestAPICallback<ArrayList<EventListItem>>(){
            @Override
            public void onComplete(ArrayList<EventListItem> eventList) {
                if(!eventList.isEmpty()) {
                    // Example: 12 events give 3 pages, and since 12 is under 20 the loop below
                    // adds 3 blanks to fill 15 slots.
                    page_no = (int)Math.ceil(eventList.size() * 1.0 / 5);
                    for (int i = 0; i < eventList.size(); i++) {
                        mSearchList.add(eventList.get(i));
                        mTime=(Long.parseLong(eventList.get(i).getSec())-1)*1000;
                        DBLog.d("myEventList","i "+i+" Long.parseLong(eventList.get(last).getSec())*1000 "+Long.parseLong(eventList.get(i).getSec())*1000);
                    }
                    if(eventList.size()<20){
                        loadmore=0;
                        for(int i=eventList.size();i<(page_no*5);i++){
                            EventListItem tmp = new EventListItem(-1, "", "0", "");
                            DBLog.d("myEventList","i "+i+" Long.parseLong(tmp) * 1000 "+Long.parseLong(tmp.getSec()) * 1000);
                            mSearchList.add(tmp);
                        }
                    }
                }else
                    loadmore=0;
                // Reverses so the last fetched items are on page 0, where onPageSelected watches
                // for the next fetch.
                Collections.reverse(mSearchList);
                mAdapter.setCount(page_no);
                mAdapter.notifyDataSetChanged();
                // page_no is one past the last index, and ViewPager limits it to the last page, so
                // the pager opens on the first fetched items.
                mViewPager.setCurrentItem(page_no);
                mIndicator.updateTotal(page_no);

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                DBLog.d("test","get Event List fail");
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

}
