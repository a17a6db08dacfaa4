/*
 * Builds a screen that adds a smart-control rule for a device identified by a MAC. The user picks
 * a Sense or Sense Pro camera, a button command, and either a temperature or a humidity alert
 * range, and Done sends the rule through TestAPI. onCreateView calls initialWidget before
 * initialData, because initialData fills the camera spinner that initialWidget looks up. The two
 * range bars work on integer tick indices: the conversion methods map between ticks and degrees or
 * percent, and the change listeners copy each pin's value into the alert fields and their text
 * views. setData must supply the MAC before Done is pressed; on success the host saved in onAttach
 * is asked to change page.
 */
package com.zendelix.shared.external_project.aifa;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.custom.SpotCamData;
import com.zendelix.shared.web.TestAPI;
import com.zendelix.shared.widget.MaterialRangeBar.IRangeBarFormatter;
import com.zendelix.shared.widget.MaterialRangeBar.RangeBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentMap;

/**
 * Widget references, the four alert values and the camera lists are instance state shared between
 * the listeners built in initialWidget and the Done handler.
 */
public class AddSmartControlFragment extends Fragment {
    // Define the temperature and humidity max and min value.
    private static float TEMPERATURE_C_MAX = 60;
    /**
     * The Celsius limits span 90 degrees over the bar's 200 ticks, so each tick is 0.45 degrees
     * and neighbouring ticks can round to the same whole degree.
     */
    private static float TEMPERATURE_C_MIN = -30;
    /**
     * The Fahrenheit limits are the Celsius limits converted and span 162 degrees over the same
     * 200 ticks, 0.81 degrees per tick.
     */
    private static float TEMPERATURE_F_MAX = 140;
    private static float TEMPERATURE_F_MIN = -22;

    /**
     * Tick range of the temperature bar; both temperature conversion methods scale against its
     * width of 200.
     */
    private static float TEMPERATURE_BAR_START = 0;
    private static float TEMPERATURE_BAR_END = 200;

    /**
     * The humidity limits span 88 percent, the same width as the humidity bar, so each tick is
     * exactly one percent and the index is the humidity minus 6.
     */
    private static float HUMIDITY_MAX = 94;
    private static float HUMIDITY_MIN = 6;

    private static float HUMIDITY_BAR_START = 0;
    private static float HUMIDITY_BAR_END = 88;

    /**
     * Starting alert values placed on the bars in initialWidget.
     */
    private static float TEMPERATURE_C_MAX_DEFAULT = 50;
    private static float TEMPERATURE_C_MIN_DEFAULT = 0;
    private static float HUMIDITY_MAX_DEFAULT = 90;
    private static float HUMIDITY_MIN_DEFAULT = 10;


    private Spinner mSpinnerCamera, mSpinnerButton;
    private ArrayAdapter<String> mAdapterCamera, mAdapterButton;
    private Button mBtnDone;
    private TextView mTextHigherTemperature, mTextLowerTemperature;
    private TextView mTextHigherHumidity, mTextLowerHumidity;
    private RangeBar mRangeBarTemperature;
    private IRangeBarFormatter mTemperatureRangeBarFormatter;
    private RangeBar.OnRangeBarTextListener mTemperatureRangeBarTextListener;
    private RangeBar.OnRangeBarChangeListener mTemperatureRangeBarChangeListener;
    private RangeBar mRangeBarHumidity;
    private IRangeBarFormatter mHumidityRangeBarFormatter;
    private RangeBar.OnRangeBarTextListener mHumidityRangeBarTextListener;
    private RangeBar.OnRangeBarChangeListener mHumidityRangeBarChangeListener;
    private CheckBox mCheckboxTemperature, mCheckboxHumidity;
    private MySpotCamGlobalVariable mGlobalApplication;
    /**
     * mSpotCamSenseList and the camera spinner's name array are filled in the same order, so a
     * camera spinner position indexes this list directly.
     */
    private ArrayList<SpotCamData> mSpotCamList, mSpotCamSenseList;
    private String[] mSpotCamSenseArray;
    private ProgressDialog mProgressDialog;
    /**
     * Sends the add request when Done is pressed.
     */
    private TestAPI mTestAPI = new TestAPI();
    /* Aifa */
    private String mAifaDeviceMac;
    /* Alert bar variable */
    private int mAlertTemperatureHigherValue, mAlertTemperatureLowerValue;
    /**
     * Alert values are whole numbers parsed from the pin text, which the pin text listeners give
     * in degrees or percent, not as tick indices.
     */
    private int mAlertHumidityHigherValue, mAlertHumidityLowerValue;
    // Maps a button spinner position to a web command ID.
    private ConcurrentMap<Integer, Integer> mToWebCmdIDMap = AifaICtrlCommon.getToWebCmdIDMap();
    /**
     * Set in onAttach from the host context and used after a successful add to move to another
     * page.
     */
    OnChangeFragmentPageListener mChangePageCallback;
    /**
     * Selects Celsius or Fahrenheit in both temperature conversions and in the pin label suffix.
     */
    private boolean mIsCelsius = true;

    @Override
    public void onAttach(Context context) {
        DBLog.i("ControllerPairFragment", "[onAttach]");
        super.onAttach(context);
        try {
            // The host context must implement OnChangeFragmentPageListener; otherwise the cast
            // fails and attaching throws with a message naming the context.
            mChangePageCallback = (OnChangeFragmentPageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnChangeFragmentPageListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DBLog.i("ControllerPairFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DBLog.i("ControllerPairFragment", "[onCreateView]");

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_aifa_add_smart, container, false);

        // initialWidget must run first because initialData sets the adapter on mSpinnerCamera,
        // which is only assigned there.
        initialWidget(root);
        initialData();

        return root;
    }

    @Override
    public void onStart() {
        DBLog.i("ControllerPairFragment", "[onStart]");
        super.onStart();
    }

    @Override
    public void onResume() {
        DBLog.i("ControllerPairFragment", "[onResume]");
        super.onResume();
    }

    @Override
    public void onPause() {
        DBLog.i("ControllerPairFragment", "[onPause]");
        super.onPause();
    }

    @Override
    public void onStop() {
        DBLog.i("ControllerPairFragment", "[onStop]");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        DBLog.i("ControllerPairFragment", "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        DBLog.i("ControllerPairFragment", "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        DBLog.i("ControllerPairFragment", "[onDetach]");
        super.onDetach();
    }

    private void initialData() {
        // Get spot cam list from the application.
        mGlobalApplication = (MySpotCamGlobalVariable) getActivity().getApplicationContext();

        // The application object supplies the shared camera list; the loop keeps only cameras
        // whose serial number classifies as Sense or Sense Pro.
        mSpotCamList = mGlobalApplication.getSpotCamDataList();
        // Get a list that only has sense and sense pro from mSpotCamList.
        mSpotCamSenseList = new ArrayList<>();
        for (SpotCamData spotCamData : mSpotCamList) {
            // The type is looked up from the serial number, and a camera passes if either check
            // matches.
            if (MySpotCamGlobalVariable.checkSpotCamType(spotCamData.getSerialNumber()) == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                    MySpotCamGlobalVariable.checkSpotCamType(spotCamData.getSerialNumber()) == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                        mSpotCamSenseList.add(spotCamData);
            }
        }

        // Names are copied in list order, so spinner position i shows mSpotCamSenseList.get(i); an
        // empty list gives an empty spinner, which the Done handler checks for.
        mSpotCamSenseArray = new String[mSpotCamSenseList.size()];
        for (int i = 0; i < mSpotCamSenseList.size(); i++) {
            mSpotCamSenseArray[i] = mSpotCamSenseList.get(i).getCameraName();
        }

        mAdapterCamera = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mSpotCamSenseArray);
        mSpinnerCamera.setAdapter(mAdapterCamera);
    }

    private void initialWidget(View root) {
        mSpinnerCamera = root.findViewById(R.id.spinner_camera);
        mSpinnerButton = root.findViewById(R.id.spinner_button);

        // Set default data to the button spinner.
        String[] buttonArray = AifaICtrlCommon.getButtonStringArray(new WeakReference<Context>(getActivity()));
        // Button labels come from AifaICtrlCommon; the selected position is later turned into a
        // web command ID through mToWebCmdIDMap.
        mAdapterButton = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, buttonArray);
        mSpinnerButton.setAdapter(mAdapterButton);

        // Initialize the temperature range bar
        mRangeBarTemperature = root.findViewById(R.id.temperature_rangebar);
        // Set line's color
        mRangeBarTemperature.setConnectingLineColor(Color.rgb(79, 199, 221));
        mRangeBarTemperature.setSelectorColor(Color.rgb(79, 199, 221));
        mRangeBarTemperature.setDrawTicks(false);
        // One-unit ticks from 0 to 200 give 201 pin positions; the pins move by index and their
        // shown values come from barIndexToTemp.
        mRangeBarTemperature.setTickInterval(1.0f);
        mRangeBarTemperature.setTemporaryPins(false);
        mRangeBarTemperature.setTickStart(TEMPERATURE_BAR_START);
        mRangeBarTemperature.setTickEnd(TEMPERATURE_BAR_END);

        // In Celsius, 0 degrees maps to round(30 / 90 * 200) = tick 67 and 50 degrees to round(80
        // / 90 * 200) = tick 178. The left pin gets mAlertTemperatureHigherValue, holding 0, and
        // the right pin gets mAlertTemperatureLowerValue, holding 50.
        mAlertTemperatureLowerValue = (int) TEMPERATURE_C_MAX_DEFAULT;
        mAlertTemperatureHigherValue = (int) TEMPERATURE_C_MIN_DEFAULT;

        // Set default temperature min & max value.
        mRangeBarTemperature.setRangePinsByIndices(tempToBarIndex(mAlertTemperatureHigherValue),
                tempToBarIndex(mAlertTemperatureLowerValue));
        mRangeBarTemperature.setRangeBarReversed(false);

        mTemperatureRangeBarFormatter = new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // Appends the degree sign for the current scale, so a label of 25 shows as 25
                // followed by the Celsius or Fahrenheit symbol.
                if (mIsCelsius) {
                    value = value + "\u2103";
                } else {
                    value = value + "\u2109";
                }

                return value;
            }
        };

        mTemperatureRangeBarTextListener = new RangeBar.OnRangeBarTextListener() {
            @Override
            public String getPinValue(RangeBar rangeBar, int position) {
                // Pins display temperatures rather than tick indices; tick 67 shows 67 / 200 * 90
                // - 30 = 0.15, rounded to 0.
                return String.valueOf(barIndexToTemp(position));
            }
        };

        mTemperatureRangeBarChangeListener = new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                              String leftPinValue, String rightPinValue) {
                // Pin values arrive as whole-number strings from the pin text listener. The right
                // pin feeds mAlertTemperatureLowerValue and the left pin
                // mAlertTemperatureHigherValue. Each field and its text view update only when the
                // value changes, and a non-numeric string would throw NumberFormatException.
                if (Integer.valueOf(rightPinValue) != mAlertTemperatureLowerValue) {
                    mAlertTemperatureLowerValue = Integer.valueOf(rightPinValue);
                    mTextLowerTemperature.setText(String.valueOf(mAlertTemperatureLowerValue));
                }

                if (Integer.valueOf(leftPinValue) != mAlertTemperatureHigherValue) {
                    mAlertTemperatureHigherValue = Integer.valueOf(leftPinValue);
                    mTextHigherTemperature.setText(String.valueOf(mAlertTemperatureHigherValue));
                }
            }
        };

        mRangeBarTemperature.setFormatter(mTemperatureRangeBarFormatter);
        mRangeBarTemperature.setPinTextListener(mTemperatureRangeBarTextListener);
        mRangeBarTemperature.setOnRangeBarChangeListener(mTemperatureRangeBarChangeListener);


        // Initialize the humidity range bar
        mRangeBarHumidity = root.findViewById(R.id.humidity_rangebar);
        mRangeBarHumidity.setConnectingLineColor(Color.rgb(79, 199, 221));
        mRangeBarHumidity.setSelectorColor(Color.rgb(79, 199, 221));
        mRangeBarHumidity.setDrawTicks(false);
        mRangeBarHumidity.setTickInterval(1.0f);
        mRangeBarHumidity.setTemporaryPins(false);
        mRangeBarHumidity.setTickStart(HUMIDITY_BAR_START);
        // Humidity ticks run from 0 to 88, one per percent.
        mRangeBarHumidity.setTickEnd(HUMIDITY_BAR_END);

        // Defaults of 10 and 90 percent become ticks (10 - 6) / 88 * 88 = 4 and (90 - 6) / 88 * 88
        // = 84. The left pin takes 10 from mAlertHumidityHigherValue and the right pin takes 90
        // from mAlertHumidityLowerValue.
        mAlertHumidityLowerValue = (int) HUMIDITY_MAX_DEFAULT;
        mAlertHumidityHigherValue = (int) HUMIDITY_MIN_DEFAULT;

        mRangeBarHumidity.setRangePinsByIndices(humidityToBarIndex(mAlertHumidityHigherValue),
                humidityToBarIndex(mAlertHumidityLowerValue));
        mRangeBarHumidity.setRangeBarReversed(false);

        mHumidityRangeBarFormatter = new IRangeBarFormatter() {
            @Override
            public String format(String value) {
                // Adds a percent sign to each humidity pin label.
                return value + "%";
            }
        };

        mHumidityRangeBarTextListener = new RangeBar.OnRangeBarTextListener() {
            @Override
            public String getPinValue(RangeBar rangeBar, int position) {
                // Tick 4 shows 4 + 6 = 10 percent.
                return String.valueOf(barIndexToHumidity(position));
            }
        };

        mHumidityRangeBarChangeListener = new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                              String leftPinValue, String rightPinValue) {
                // Same rule as the temperature bar: the right pin goes to
                // mAlertHumidityLowerValue, the left pin to mAlertHumidityHigherValue, and a text
                // view is refreshed only on change.
                if (Integer.valueOf(rightPinValue) != mAlertHumidityLowerValue) {
                    mAlertHumidityLowerValue = Integer.valueOf(rightPinValue);
                    mTextLowerHumidity.setText(String.valueOf(mAlertHumidityLowerValue));
                }

                if (Integer.valueOf(leftPinValue) != mAlertHumidityHigherValue) {
                    mAlertHumidityHigherValue = Integer.valueOf(leftPinValue);
                    mTextHigherHumidity.setText(String.valueOf(mAlertHumidityHigherValue));
                }
            }
        };

        mRangeBarHumidity.setFormatter(mHumidityRangeBarFormatter);
        mRangeBarHumidity.setPinTextListener(mHumidityRangeBarTextListener);
        mRangeBarHumidity.setOnRangeBarChangeListener(mHumidityRangeBarChangeListener);

        // Initialize a checkbox, only one can enable.
        mCheckboxTemperature = root.findViewById(R.id.checkbox_temperature);
        // Temperature starts selected. Checking either box clears the other, and unchecking one
        // leaves the other as it is, so both can end up unchecked.
        mCheckboxTemperature.setChecked(true);
        mCheckboxTemperature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckboxHumidity.setChecked(false);
                }
            }
        });

        mCheckboxHumidity = root.findViewById(R.id.checkbox_humidity);
        mCheckboxHumidity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckboxTemperature.setChecked(false);
                }
            }
        });

        // Text views show the starting alert values, which the range bar change listeners later
        // keep in step with the pins.
        mTextHigherTemperature = root.findViewById(R.id.text_temp_higher);
        mTextHigherTemperature.setText(String.valueOf(mAlertTemperatureHigherValue));

        mTextLowerTemperature = root.findViewById(R.id.text_temp_lower);
        mTextLowerTemperature.setText(String.valueOf(mAlertTemperatureLowerValue));

        mTextHigherHumidity = root.findViewById(R.id.text_humidity_higher);
        mTextHigherHumidity.setText(String.valueOf(mAlertHumidityHigherValue));

        mTextLowerHumidity = root.findViewById(R.id.text_humidity_lower);
        mTextLowerHumidity.setText(String.valueOf(mAlertHumidityLowerValue));

        mBtnDone = root.findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no Sense camera the spinner is empty and has no selected position.
                if (mSpinnerCamera.getSelectedItemPosition() < 0) {
                    Toast.makeText(getActivity(), getString(R.string.Aifa_Message_No_Sense), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog stays up until onComplete or onFail dismisses it.
                showProgressDialog(true, null);

                int alertValueHigher, alertValueLower;
                String alertThresholds;

                // Check temperature or humidity is checked.
                if (mCheckboxTemperature.isChecked()) {
                    // If temperature is not checked, the humidity values are sent whether or not
                    // the humidity box is checked. "0" or "1" is passed as alertThresholds for
                    // temperature or humidity.
                    alertValueHigher = mAlertTemperatureHigherValue;
                    alertValueLower = mAlertTemperatureLowerValue;
                    alertThresholds = "0";
                } else {
                    alertValueHigher = mAlertHumidityHigherValue;
                    alertValueLower = mAlertHumidityLowerValue;
                    alertThresholds = "1";
                }

                // The serial number comes from mSpotCamSenseList at the camera spinner position
                // and the MAC from setData. The command ID comes from mToWebCmdIDMap, keyed by the
                // button spinner position and turned into a string.
                mTestAPI.addAifaICtrlSmartControl(mSpotCamSenseList.get(
                        mSpinnerCamera.getSelectedItemPosition()).getSerialNumber(),
                        mAifaDeviceMac,
                        String.valueOf(mToWebCmdIDMap.get(mSpinnerButton.getSelectedItemPosition())),
                        true,
                        alertValueHigher,
                        alertValueLower,
                        alertThresholds,
                        new TestAPI.TestAPICancelCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean isSuccess) {
                        // The callback can arrive after the fragment has left its activity;
                        // returning early avoids building the dialog, toast or page change with a
                        // null context.
                        if (getActivity() == null) return;
                        if (isSuccess) {
                            showProgressDialog(false, null);

                            if (mChangePageCallback != null) {
                                Bundle data = new Bundle();
                                // Asks the host to show page 7 for the same MAC.
                                data.putInt("page_id", 7);
                                data.putString("mac", mAifaDeviceMac);
                                mChangePageCallback.changePage(data);
                            } else {
                                DBLog.e("AddSmartControlFragment", "[addAifaICtrlSmartControl] mChangePageCallback is null");
                            }
                        } else {
                            // A false result is handled like a failure and shows the same
                            // network-error toast.
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean isCancel) {
                        if (getActivity() == null) return;
                        // Cancellation and failure are treated alike: the dialog is dismissed and
                        // the toast is shown.
                        showProgressDialog(false, null);
                        Toast.makeText(getActivity(), getString(R.string.no_network_connection_login), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void setData(Bundle bundle) {
        // A null bundle is logged and ignored, keeping any earlier MAC; a bundle without a "mac"
        // key sets the MAC to null.
        if (bundle == null) {
            DBLog.e("AddSmartControlFragment", "[setData] data is null");
            return;
        }

        mAifaDeviceMac = bundle.getString("mac");
    }

    /**
     * Linear map from a temperature in the current scale to a bar tick, rounded and clamped to
     * 0..200. For example, 32 Fahrenheit gives (32 + 22) / 162 * 200 = 66.67, so tick 67, and 200
     * Celsius gives 511, which is clamped to 200.
     */
    private int tempToBarIndex(float targetTempValue) {
        int barIndexValue;
        float tempRange, barRange;
        barRange = TEMPERATURE_BAR_END - TEMPERATURE_BAR_START;

        if (mIsCelsius) {
            tempRange = TEMPERATURE_C_MAX - TEMPERATURE_C_MIN;
            barIndexValue = Math.round((targetTempValue - TEMPERATURE_C_MIN) /
                    tempRange * barRange + TEMPERATURE_BAR_START);

            if (barIndexValue < TEMPERATURE_BAR_START) {
                barIndexValue = (int) TEMPERATURE_BAR_START;
            }

            if (barIndexValue > TEMPERATURE_BAR_END) {
                barIndexValue = (int) TEMPERATURE_BAR_END;
            }
        }
        else {
            tempRange = TEMPERATURE_F_MAX - TEMPERATURE_F_MIN;
            barIndexValue = Math.round((targetTempValue - TEMPERATURE_F_MIN) /
                    tempRange * barRange + TEMPERATURE_BAR_START);

            if (barIndexValue < TEMPERATURE_BAR_START) {
                barIndexValue = (int) TEMPERATURE_BAR_START;
            }

            if (barIndexValue > TEMPERATURE_BAR_END) {
                barIndexValue = (int) TEMPERATURE_BAR_END;
            }
        }

        return barIndexValue;
    }

    /**
     * Inverse of tempToBarIndex, rounded to whole degrees and not clamped; tick 200 gives 60
     * Celsius or 140 Fahrenheit. Because each tick is under one degree, a whole degree sent
     * through both maps comes back unchanged.
     */
    private int barIndexToTemp(int barIndexValue) {
        int targetValue;
        float tempRange, barRange;
        barRange = TEMPERATURE_BAR_END - TEMPERATURE_BAR_START;

        if (mIsCelsius) {
            tempRange = TEMPERATURE_C_MAX - TEMPERATURE_C_MIN;
            targetValue = Math.round((barIndexValue - TEMPERATURE_BAR_START) /
                    barRange * tempRange + TEMPERATURE_C_MIN);
        } else {
            tempRange = TEMPERATURE_F_MAX - TEMPERATURE_F_MIN;
            targetValue = Math.round((barIndexValue - TEMPERATURE_BAR_START) /
                    barRange * tempRange + TEMPERATURE_F_MIN);
        }

        return targetValue;
    }

    /**
     * Maps percent to tick by subtracting 6, since the humidity range and the bar width are both
     * 88; values below 6 or above 94 clamp to tick 0 or 88.
     */
    private int humidityToBarIndex(float targetHumidityValue) {
        int barIndexValue;
        float humidityRange = HUMIDITY_MAX - HUMIDITY_MIN;
        float barRange = HUMIDITY_BAR_END - HUMIDITY_BAR_START;

        barIndexValue = Math.round((targetHumidityValue - HUMIDITY_MIN) /
                humidityRange * barRange + HUMIDITY_BAR_START);

        if (barIndexValue < HUMIDITY_BAR_START) {
            barIndexValue = (int) HUMIDITY_BAR_START;
        }

        if (barIndexValue > HUMIDITY_BAR_END) {
            barIndexValue = (int) HUMIDITY_BAR_END;
        }

        return barIndexValue;
    }

    /**
     * Inverse of humidityToBarIndex: the tick plus 6, so tick 84 gives 90 percent; there is no
     * clamping.
     */
    private int barIndexToHumidity(int barIndexValue) {
        int targetValue;
        float humidityRange = HUMIDITY_MAX - HUMIDITY_MIN;
        float barRange = HUMIDITY_BAR_END - HUMIDITY_BAR_START;

        targetValue = Math.round((barIndexValue - HUMIDITY_BAR_START) /
                barRange * humidityRange + HUMIDITY_MIN);

        return targetValue;
    }

    /**
     * Creates the dialog lazily on the first call, then sets its message and shows or dismisses it
     * only when its state differs, so repeated calls with the same flag change nothing.
     */
    private void showProgressDialog(boolean show, String message) {
        if (mProgressDialog == null) {
            DBLog.e("AddSmartControlFragment", "[showProgressDialog] - mProgressDialog is null.");
            mProgressDialog = new ProgressDialog(getActivity());

            // The no-title feature is requested right after construction, before the dialog is
            // first shown.
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        // The message is set on every call, so a custom message does not carry over to later calls
        // that pass null.
        if (message == null) {
            mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        } else {
            mProgressDialog.setMessage(message);
        }

        if (show) {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } else {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
}
