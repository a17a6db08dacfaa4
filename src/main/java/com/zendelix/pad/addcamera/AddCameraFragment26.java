/*
 * Final add-camera step, where the user names the camera, picks a time zone and enters a coupon
 * code before it is registered. Each onStart requests the time-zone list, fills three parallel
 * arrays from it and preselects an entry, and onStop drops the arrays again. The time-zone text
 * opens a picker over the same entries. Watch now sends the name, selected index, coupon and
 * serial to registerCamera and finishes the activity on success. mTimeZoneIdx and mTimeZonePicked
 * carry the choice between the list callback, the picker and registration.
 */
package com.zendelix.pad.addcamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.TimeZoneData;
import com.zendelix.shared.web.AddCameraApi;
import com.zendelix.shared.widget.ExtendedEditTextView;

import java.util.TimeZone;

/**
 * 新カメラを追加する手順を表示する画面（保存完了画面）
 */
public class AddCameraFragment26 extends Fragment {
    private String TAG = "AddCameraFragment26";
    private LinearLayout mNowBtn;
    private ExtendedEditTextView mNameText;
    private ExtendedEditTextView mCouponText;
    private String mSn;
    /**
     * The three arrays run parallel in server-list order: display name, tid as text, and base UTC
     * offset in seconds for matching; a null mEntries also means the list is not loaded.
     */
    private String[] mEntries = null; //文字列配列: Entries
    private String[] mValues;
    private int[] mBaseUtcOffsets;

    /**
     * Selection kept when the user has not picked and the list has neither a Tokyo entry nor an
     * offset match.
     */
    private int mTimeZoneIdx = 4;   //デフォルトは４
    /**
     * Set once the user picks from the dialog, so the list callback keeps mTimeZoneIdx instead of
     * choosing one automatically.
     */
    private boolean mTimeZonePicked = false;
    private View mView;
    private TextView mTimeZoneText;
    private TextView mText_support;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.pad_add_camera_fragment26, container, false);
        mSn = getArguments().getString("sn");

        mNowBtn = (LinearLayout) mView.findViewById(R.id.layout_watch_now_btn);
        mNameText = (ExtendedEditTextView) mView.findViewById(R.id.cameraNameText);
        mTimeZoneText = (TextView) mView.findViewById((R.id.TimeZoneText));
        mCouponText = (ExtendedEditTextView) mView.findViewById(R.id.CouponCodeText);
        mText_support = (TextView) mView.findViewById(R.id.text_support);

        mNameText.setText("My NSCAM");
        return mView;
    }

    /**
     * Fragment  一連のライフサイクルの中で Acitivity.onCreate() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Fragment Acitivity.onStart() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onStart() {
        super.onStart();
        // The list is requested on every start because onStop clears the arrays, and until it
        // arrives the picker ignores taps.
        AddCameraApi api = new AddCameraApi();
        api.listTimeZone(new AddCameraApi.AddCameraAPICallback<TimeZoneData>() {
            @Override
            public void onComplete(TimeZoneData data) {
                DBLog.d("listTimeZone","onComplete");
                // All three arrays are sized from the list and filled in its order, so one index
                // refers to the same zone in each.
                mEntries = new String[data.getTimeZoneList().size()];
                mValues = new String[data.getTimeZoneList().size()];
                mBaseUtcOffsets  = new int[data.getTimeZoneList().size()];

                int i = 0;
                for (TimeZoneData.TimeZoneItem tzItem : data.getTimeZoneList() ){
                    mEntries[i] = tzItem.getDisplayName();
                    mValues[i] = Integer.toString(tzItem.getTid());
                    mBaseUtcOffsets[i] = Integer.parseInt(tzItem.getBaseUtcOffset());
                    i++;
                }
                TimeZone timeZone = TimeZone.getDefault();
                String[] ids = timeZone.getID().split("/");
                // getRawOffset is in milliseconds and excludes daylight saving; dividing by 1000
                // gives seconds to compare with the list offsets. For example, a zone at UTC+9
                // gives 32400000 / 1000 = 32400, which matches the first entry whose offset parses
                // to 32400.
                int timeRawOffset = timeZone.getRawOffset()/1000;

                // 大きい都市を基準とする
                boolean tzHit = mTimeZonePicked;
                for (i=0; !tzHit && i<mEntries.length;i++){
                    if ( mEntries[i].contains("Tokyo") ) {
                        tzHit = true;
                        mTimeZoneIdx = i;
                        break;
                    }
                }
                if ( tzHit==false ) {
                    for (i = 0; i < mBaseUtcOffsets.length; i++) {
                        if (timeRawOffset == mBaseUtcOffsets[i]) {
                            tzHit = true;
                            mTimeZoneIdx = i;
                            break;
                        }
                    }
                }
                // A refetch keeps the time zone the user picked earlier.
                mTimeZoneText.setText(mEntries[mTimeZoneIdx]);

            }
            @Override
            public void onFail() {
            }

            @Override
            public void onFail(int result_code) {
            }
        });

        //「今すぐ見る」ボタンをクリックした時
        mNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCameraApi api = new AddCameraApi();
                // The list position mTimeZoneIdx is sent, not the tid stored in mValues. Only a
                // true result with the fragment still attached finishes the activity; false or
                // either failure leaves the user on this screen.
                api.registerCamera(mNameText.getText(), mTimeZoneIdx, mCouponText.getText(), mSn, new AddCameraApi.AddCameraAPICallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean s) {
                        if (s && getActivity() != null) {
                            getActivity().finish();
                        } else { }
                    }

                    @Override
                    public void onFail() { }

                    @Override
                    public void onFail(int result_code) { }
                });
            }
        });

        mTimeZoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mEntries is null before the list arrives and after onStop, so a tap then opens
                // nothing.
                if (mEntries == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.Settings_TimeZone));
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.add_camera_timezone_dialog);
                for (int i = 0; i < mEntries.length; i++) {
                    adapter.add(mEntries[i]);
                }
                builder.setNegativeButton(getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // whichButton is the tapped row's position, which equals the array index
                        // because the adapter was filled in mEntries order.
                        mTimeZoneIdx = whichButton;
                        mTimeZonePicked = true;
                        mTimeZoneText.setText(mEntries[mTimeZoneIdx]);
                    }
                };
                builder.setAdapter(adapter, dialogClickListener);
                builder.show();
            }
        });
        // サポートリンククリック時
        mText_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCameraInterface addCameraInterface = (AddCameraInterface) getActivity();
                addCameraInterface.callWebPageActivity("https://support.example/contact/");
            }
        });
    }

    /**
     * Fragment Acitivity.onResume() が完了した後に呼び出されるコールバック
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fragment Acitivity.onPause() が完了する準備に呼び出されるコールバック
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the arrays makes the next onStart rebuild them from a fresh request, while
        // mTimeZoneIdx and mTimeZonePicked stay as they are.
        mEntries = null;
        mValues = null;
        mBaseUtcOffsets = null;
    }
}
