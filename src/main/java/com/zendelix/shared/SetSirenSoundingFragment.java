/*
 * Edits a camera's siren settings: which events trigger it, how long it sounds and, on some
 * models, its volume. The starting values come from the fragment arguments and are kept as a
 * baseline, while the checkboxes, the duration field and the seek bar hold the edited copy.
 * checkEditState commits the duration text into mSustainTime with range clamping, and the seek bar
 * commits mSirenVolume on release. Done compares the edited copy with the baseline through
 * checkIsSettingChanged and sends setSenseAlertSiren only when something differs. A success or an
 * unchanged form finishes the activity; a failure shows a dialog whose button also finishes it.
 */
package com.zendelix.shared;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.KeyBackEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSirenSoundingFragment extends Fragment {

    private TestAPI mTestAPI = new TestAPI();

    private ProgressDialog mProgressDialog;
    /**
     * Built once in initialWidget; its only button finishes the activity, so a failed save also
     * leaves the screen.
     */
    private AlertDialog mUnableUpdateAlertDialog;

    private CheckBox mMotionBox, mAudioBox, mTemperatureBox, mHumidityBox, mIlluminationBox;
    private KeyBackEditText mDurationEdit;
    private Button mDoneButton;
    private LinearLayout mLayoutSirenVolume;
    private LinearLayout mDurationLayout;
    private boolean mIsLandscape;

    /**
     * Baseline event flags from the arguments; checkIsSettingChanged compares the checkboxes
     * against them, and a successful save overwrites them.
     */
    private boolean mSirenEventMotion, mSirenEventAudio, mSirenEventTemperature, mSirenEventHumidity, mSirenEventIllumination;
    /**
     * mSustainTime and mSirenVolume hold the edited values; mSustainTimePrevious and
     * mSirenPreVolume hold the values from the arguments.
     */
    private int mSustainTime, mSustainTimePrevious,mSirenVolume,mSirenPreVolume;

    private String mUid, mCid, mSN, mVersion;

    private MySpotCamGlobalVariable gAppDataMgr;
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;
    private SeekBar mSeekBarSirenVolume;

    /**
     * Allowed duration range in whole numbers; checkEditState casts both bounds to int, so entries
     * are clamped to 3 through 30.
     */
    private static float SIREN_SUSTAIN_MAX = 30.0f;
    private static float SIREN_SUSTAIN_MIN = 3.0f;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gAppDataMgr = (MySpotCamGlobalVariable)this.getActivity().getApplicationContext();
        Bundle args = getArguments();
        if (args != null) {
            mUid = args.getString("uid");
            mCid = args.getString("cid");
            mSN = args.getString("sn");
            mSirenEventMotion = args.getBoolean("motion_event");
            mSirenEventAudio = args.getBoolean("audio_event");
            mSirenEventTemperature = args.getBoolean("temperature_event");
            mSirenEventHumidity = args.getBoolean("humidity_event");
            mSirenEventIllumination = args.getBoolean("illumination_event");
            // A missing key reads as 0 or false, so without it a box starts unchecked or the
            // duration starts at 0.
            mSustainTime = args.getInt("sustain_time");
            // Both fields start equal, so the volume counts as changed only after the seek bar is
            // released at a different level.
            mSirenPreVolume = mSirenVolume = args.getInt("volume");
            mVersion = args.getString("version");

            mSustainTimePrevious = mSustainTime;
            mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_siren_sounding, container, false);

        initialWidget(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initialWidget(View view){

        mMotionBox = (CheckBox) view.findViewById(R.id.motion_checkbox);
        mAudioBox = (CheckBox) view.findViewById(R.id.audio_checkbox);
        mTemperatureBox = (CheckBox) view.findViewById(R.id.temperature_checkbox);
        mHumidityBox = (CheckBox) view.findViewById(R.id.humidity_checkbox);
        mIlluminationBox = (CheckBox) view.findViewById(R.id.illumination_checkbox);
        mDurationEdit = (KeyBackEditText) view.findViewById(R.id.duration_edit);
        mDoneButton = (Button)view.findViewById(R.id.set_siren_done_btn);
        mDurationLayout = (LinearLayout) view.findViewById(R.id.duration_layout);
        mLayoutSirenVolume = (LinearLayout) view.findViewById(R.id.layout_camera_speaker);
        mSeekBarSirenVolume = (SeekBar) view.findViewById(R.id.seekbar_speaker);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.Common_Unable_To_Update))
                .setMessage(getString(R.string.Message_Unable_To_Update))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.Common_Confirmed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        getActivity().finish();
                    }
                });
        mUnableUpdateAlertDialog = builder.create();

        // The temperature, humidity and illumination boxes are hidden, but they are still set from
        // the arguments and sent on save, so their values pass through unchanged.
        mTemperatureBox.setVisibility(View.GONE);
        mHumidityBox.setVisibility(View.GONE);
        mIlluminationBox.setVisibility(View.GONE);

        mMotionBox.setChecked(mSirenEventMotion);
        mAudioBox.setChecked(mSirenEventAudio);
        mTemperatureBox.setChecked(mSirenEventTemperature);
        mHumidityBox.setChecked(mSirenEventHumidity);
        mIlluminationBox.setChecked(mSirenEventIllumination);
        // Shows the starting duration; typed text reaches mSustainTime only through
        // checkEditState.
        mDurationEdit.setText(String.valueOf(mSustainTimePrevious));

        mDurationEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                DBLog.d("SetSirenSoundingFragment", "[onEditorAction] actionId = " + actionId);
                // Only the keyboard's Done action commits the duration; returning false lets the
                // field still run its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    DBLog.d("SetSirenSoundingFragment", "[onEditorAction] onEditorAction IME_ACTION_DONE");
                    checkEditState();
                }
                return false;
            }
        });

        mDurationEdit.setKeyCallback(new KeyBackEditText.KeyPressedInterface() {
            @Override
            public void onKeyBackPressed() {
                DBLog.d("SetSirenSoundingFragment", "[onKeyBackPressed] mDurationEdit.isFocused() = " + mDurationEdit.isFocused());
                // Back, pressed while the field has focus, commits the typed duration the same way
                // the Done action does.
                if (mDurationEdit.isFocused()) {
                    checkEditState();
                }
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing changed, no request is sent and the screen just closes.
                if (checkIsSettingChanged()) {
                    if (!mProgressDialog.isShowing() && mProgressDialog != null)
                        mProgressDialog.show();
                    // Sends mUid and mSN (not mCid), all five event flags, the committed duration
                    // and the volume; text left in the duration field without passing through
                    // checkEditState is not sent.
                    mTestAPI.setSenseAlertSiren(mUid, mSN, mTemperatureBox.isChecked(), mHumidityBox.isChecked(),
                            mIlluminationBox.isChecked(), mMotionBox.isChecked(), mAudioBox.isChecked(), mSustainTime,mSirenVolume, new TestAPI.TestAPICallback<JSONObject>() {
                                @Override
                                public void onComplete(JSONObject result) {
                                    try {
                                        int res = result.getInt("res");
                                        // Only res equal to 1 counts as success; any other value,
                                        // or a reply without res, goes to onFail.
                                        if (res == 1){
                                            if (mProgressDialog.isShowing() && mProgressDialog != null)
                                                mProgressDialog.dismiss();
                                            // Stores the sent values as the new baseline before
                                            // the activity finishes.
                                            mSirenEventMotion = mMotionBox.isChecked();
                                            mSirenEventAudio = mAudioBox.isChecked();
                                            mSirenEventTemperature = mTemperatureBox.isChecked();
                                            mSirenEventHumidity = mHumidityBox.isChecked();
                                            mSirenEventIllumination = mIlluminationBox.isChecked();
                                            mSustainTimePrevious = mSustainTime;

                                            // The reply may arrive after the fragment is detached,
                                            // when getActivity() returns null.
                                            if (getActivity() != null) getActivity().finish();
                                        } else {
                                            onFail();
                                        }

                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        onFail();
                                    }
                                }

                                @Override
                                public void onFail() {
                                    if (mProgressDialog.isShowing() && mProgressDialog != null)
                                        mProgressDialog.dismiss();
                                    mUnableUpdateAlertDialog.show();
                                }
                            });
                } else {
                    getActivity().finish();
                }
            }
        });
        // Other camera types always hide the volume row; mSirenVolume is then sent as read from
        // the arguments.
        if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE
                || mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO){
            // siren volume needs firmware 2.0066 or later
            if(Float.parseFloat(mVersion) >= 2.0066f) {
                // The version text is compared as a decimal number: 2.0100 parses to 2.01 and
                // shows the row, while 2.0065 hides it.
                mLayoutSirenVolume.setVisibility(View.VISIBLE);
            } else {
                mLayoutSirenVolume.setVisibility(View.GONE);
            }
        }else{
            mLayoutSirenVolume.setVisibility(View.GONE);
        }

        // Volume levels run from 0 to 5, and the starting value from the arguments sets the
        // initial position.
        mSeekBarSirenVolume.setMax(5);
        mSeekBarSirenVolume.setProgress(mSirenVolume);
        mSeekBarSirenVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Taken only when the finger lifts, so positions passed during a drag never reach
                // mSirenVolume.
                mSirenVolume = seekBar.getProgress();
            }
        });

    }

    /**
     * Returns true at the first difference, checking the event flags, then the duration, then the
     * volume; false means the save can be skipped.
     */
    private boolean checkIsSettingChanged() {

        if (mSirenEventMotion != mMotionBox.isChecked()) {
            return true;
        }
        if (mSirenEventAudio != mAudioBox.isChecked()) {
            return true;
        }
        if (mSirenEventTemperature != mTemperatureBox.isChecked()) {
            return true;
        }
        if (mSirenEventHumidity != mHumidityBox.isChecked()) {
            return true;
        }
        if (mSirenEventIllumination != mIlluminationBox.isChecked()) {
            return true;
        }
        // Compares the committed mSustainTime, not the field text, so an edit that was never
        // committed counts as no change.
        if (mSustainTimePrevious != mSustainTime) {
            return true;
        }
        if (mSirenPreVolume != mSirenVolume) {
            return true;
        }
        return false;
    }


    /**
     * Commits the duration text. Empty text restores the last committed value. Otherwise the text
     * is parsed, clamped with a toast when out of range, stored in mSustainTime and written back;
     * focus then moves to the layout and the keyboard is hidden.
     */
    private void checkEditState() {
        String text = mDurationEdit.getText().toString();
        DBLog.d("SetSirenSoundingFragment", "[checkEditState] mDurationEdit text = " + text);
        // Empty text only restores the value and clears focus; the keyboard is not hidden on this
        // path.
        if (text.isEmpty()) {
            mDurationEdit.setText(String.valueOf(mSustainTime));
            mDurationEdit.clearFocus();
            return;
        } else {
            int temp = Integer.valueOf(text);
            // An unchanged value skips clamping and the toast; only focus and the keyboard are
            // handled.
            if (temp == mSustainTime) {
                if (mDurationEdit.isFocused()) {
                    mDurationLayout.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mDurationEdit.getWindowToken(), 0);
                }
                return;
            } else {
                // Example: 45 becomes 30 and 1 becomes 3, each with the out-of-range toast, while
                // 10 is kept without a message.
                if (temp > (int) SIREN_SUSTAIN_MAX) {
                    temp = (int) SIREN_SUSTAIN_MAX;
                    Toast.makeText(getActivity(), getString(R.string.Message_Siren_ExceedRange), Toast.LENGTH_LONG).show();
                }
                if (temp < (int) SIREN_SUSTAIN_MIN) {
                    temp = (int) SIREN_SUSTAIN_MIN;
                    Toast.makeText(getActivity(), getString(R.string.Message_Siren_ExceedRange), Toast.LENGTH_LONG).show();
                }
            }
            mSustainTime = temp;
            // Writes back the clamped number, so after typing 45 the field shows 30.
            mDurationEdit.setText(String.valueOf(temp));
            DBLog.d("SetSirenSoundingFragment", "[checkEditState] mDurationEdit.isFocused() = " + mDurationEdit.isFocused());
            if (mDurationEdit.isFocused()){
                // Moving focus to the surrounding layout takes it off the field, so a later Back
                // press no longer commits.
                mDurationLayout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mDurationEdit.getWindowToken(), 0);
            }
        }
    }
}
