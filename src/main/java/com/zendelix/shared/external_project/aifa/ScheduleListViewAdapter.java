/*
 * Binds a list of ScheduleItem objects to ListView rows. Each row shows the schedule's trigger
 * time as HH:MM, a label chosen by its button type, and a switch for its enabled state. Toggling
 * the switch sends the new state, with the schedule's other fields, to the web API, and the item
 * is updated only when the call succeeds. Tapping the delete image asks the API to remove the
 * schedule and drops it from the list on success. The list given to the constructor is stored as
 * is, so removals here also change the caller's list.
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

public class ScheduleListViewAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ScheduleItem> mScheduleList;
    private TestAPI mTestAPI;
    /**
     * Maps the app-side button type to the command id the web API expects; it is read each time a
     * switch change is sent.
     */
    private ConcurrentMap<Integer, Integer> mToWebCmdIDMap;

    public ScheduleListViewAdapter(Context context, List<ScheduleItem> schedule)
    {
        mTestAPI = new TestAPI();
        mToWebCmdIDMap = AifaICtrlCommon.getToWebCmdIDMap();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater = LayoutInflater.from(context);
        mScheduleList = schedule;
    }

    @Override
    public int getCount() {
        return mScheduleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mScheduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the index of the first element equal to the item at position, so it matches
        // position unless an earlier element compares equal.
        return mScheduleList.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holdView;
        // Rows are recycled. A new view is inflated and its child views are cached in a ViewHolder
        // tag only when no old view is supplied; otherwise the cached holder is reused.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.listview_aifa_schedule_item, null);
            holdView = new ViewHolder(convertView);
            convertView.setTag(holdView);
        }
        else
        {
            holdView = (ViewHolder) convertView.getTag();
        }

        ScheduleItem dataItem = mScheduleList.get(position);
        String scheduleTime;
        // Hour and minute are zero-padded to two digits each, e.g. hour 7 and minute 5 give
        // "07:05", and hour 13 and minute 30 give "13:30".
        String triggerHour = String.valueOf(dataItem.getTriggerHour());
        if (triggerHour.length() < 2)
        {
            scheduleTime = "0" + triggerHour + ":";
        }
        else
        {
            scheduleTime = triggerHour + ":";
        }
        String triggerMinute = String.valueOf(dataItem.getTriggerMinute());
        if (triggerMinute.length() < 2)
        {
            scheduleTime += "0" + triggerMinute;
        }
        else
        {
            scheduleTime += triggerMinute;
        }
        holdView.mTextTime.setText(scheduleTime);

        // Button types 0 through 9 each pick a localized label; any other value shows a fixed
        // fallback text.
        switch (dataItem.getButtonType())
        {
            case 0:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Power_Info));
                break;
            case 1:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Fan_Info));
                break;
            case 2:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Direction_Info));
                break;
            case 3:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Sleep_Info));
                break;
            case 4:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Freeze_Info));
                break;
            case 5:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Fresh_Info));
                break;
            case 6:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Temp_Up_Info));
                break;
            case 7:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Temp_Down_Info));
                break;
            case 8:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Mode_Info));
                break;
            case 9:
                holdView.mTextMessage.setText(mContext.getString(R.string.Aifa_Schedule_Select_Timer_Info));
                break;
            default:
                holdView.mTextMessage.setText("Something Wrong.");
                break;
        }

        // The listener is cleared before setChecked because a recycled view still carries the
        // previous row's listener, and changing the checked state could fire it and send an update
        // for the wrong schedule.
        holdView.mSwitchButton.setOnCheckedChangeListener(null);
        if (dataItem.getIsEnabled())
        {
            holdView.mSwitchButton.setChecked(true);
        }
        else
        {
            holdView.mSwitchButton.setChecked(false);
        }

        // position is captured when the row is bound, and the item is read from the list again at
        // the moment the switch changes.
        holdView.mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked)
            {
                DBLog.d("ScheduleListViewAdapter", "[mSwitchButton] onCheckedChanged position = " + position);
                DBLog.d("ScheduleListViewAdapter", "[mSwitchButton] onCheckedChanged isChecked = " + isChecked);

                final ScheduleItem data = mScheduleList.get(position);
                // The trigger time is sent as minutes since midnight, e.g. 07:05 becomes 7*60+5 =
                // 425. The command id comes from mToWebCmdIDMap via String.valueOf, which turns a
                // missing entry into the text "null".
                mTestAPI.updateAifaICtrlSchedule(data.getDSID(), String.valueOf(mToWebCmdIDMap.get(data.getButtonType())), isChecked, data.getRepeatDayArray(), data.getTriggerHour()*60 + data.getTriggerMinute(), new TestAPI.TestAPICancelCallback<Boolean>()
                {
                    @Override
                    public void onComplete(Boolean complete)
                    {
                        DBLog.d("ScheduleListViewAdapter", "[mSwitchButton] updateAifaICtrlSchedule onComplete");
                        // Only a confirmed success writes isChecked into the item; a false result
                        // is routed to onFail.
                        if (complete)
                        {
                            data.setIsEnabled(isChecked);
                        }
                        else
                        {
                            this.onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean IsCancel)
                    {
                        // Rebinding the rows resets the switch from the item's unchanged enabled
                        // flag, which reverts the user's toggle after a failure.
                        Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                });
            }
        });

        holdView.mImageDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final ScheduleItem item = mScheduleList.get(position);
                mTestAPI.deleteAifaICtrlSchedule(item.getDSID(), new TestAPI.TestAPICancelCallback<Boolean>()
                {
                    @Override
                    public void onComplete(Boolean complete)
                    {
                        // On success the item object is removed, not the index, and the list is
                        // redrawn. On failure the row stays and only a toast is shown.
                        if (complete)
                        {
                            mScheduleList.remove(item);
                            notifyDataSetChanged();
                        }
                        else
                        {
                            this.onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean IsCancel)
                    {
                        Toast.makeText(mContext, mContext.getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Caches a row's four child views so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder
    {
        public ImageView mImageDelete;
        public TextView mTextTime;
        public TextView mTextMessage;
        public SwitchButton mSwitchButton;

        public ViewHolder(View view)
        {
            mImageDelete = view.findViewById(R.id.image_delete);
            mTextTime = view.findViewById(R.id.text_time);
            mTextMessage = view.findViewById(R.id.text_message);
            mSwitchButton = view.findViewById(R.id.switch_button);
        }
    }

}
