/*
 * Lets the user edit a camera's motion-detection mask on a 4×4 grid of tappable cells laid over a
 * preview image, then sends it to the server. onCreate reads the camera ids, the preview URL and
 * the mask as hex text from the fragment arguments, and picks one of two byte layouts from the
 * serial number: one bit per cell for Sense models, or a 20-column by 12-row bit grid for every
 * other type. Each cell tap, Set All and Clear changes the bytes and then calls showMotionMask,
 * which repaints all 16 cells from those bytes. Save encodes the active array back to hex through
 * TestAPI.setMotionMask. Save and Cancel both hand the resulting config text to the pad or phone
 * host activity, chosen by the layout flag.
 */
package com.zendelix.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zendelix.R;
import com.zendelix.pad.SetMotionMaskActivity;
import com.zendelix.shared.application.MySpotCamGlobalVariable;
import com.zendelix.shared.imageloader.ImageLoader;
import com.zendelix.shared.tools.HexStringConverter;
import com.zendelix.shared.web.TestAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMotionMaskFragment extends Fragment {

    private static final String TAG = "SetMotionMaskFragment";

    /**
     * Camera identifiers from the arguments. mUid and mCid are passed to setMotionMask on Save.
     */
    private String mUid;

    private String mCid;

    /**
     * Serial number from the arguments, used only by checkSpotCamType to choose the byte layout.
     */
    private String mSN;

    /**
     * Preview image URL from the "imageurl" argument, logged in onCreate and passed to
     * ImageLoader.DisplayImage in initialWidget; null when the fragment has no arguments.
     */
    private String mImgUrl;

    /**
     * Integer from the "vmd_mask" argument. Bundle.getInt gives 0 when the key is absent. It is
     * never changed in this class and is sent unchanged with each Save.
     */
    private int mVmdMask;

    /**
     * Hex text of the mask as last accepted. It starts as the "vmd_mask_config" argument, is
     * decoded once in onCreate into the array for the camera type, and is replaced only by an "ok"
     * Save.
     */
    private String mVmdMaskConfig;

    private MySpotCamGlobalVariable gAppDataMgr;

    /**
     * Created in onCreate, where its cache is cleared before initialWidget makes the only
     * DisplayImage call in this class.
     */
    private ImageLoader mImageLoader;

    /**
     * Client that sends the edited mask; each fragment has its own instance.
     */
    private TestAPI mTestAPI = new TestAPI();

    /**
     * Result of checkSpotCamType(mSN). Only SPOTCAM_SENSE and SPOTCAM_SENSE_PRO set mIsSense;
     * every other value selects the bit grid.
     */
    private MySpotCamGlobalVariable.SPOTCAM_TYPE mSpotCamType;

    /**
     * One wait dialog, built in onCreate. Save shows it; the "ok" path and onFail dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Value of R.bool.has_two_panes. It decides the class for every cast of getActivity: the pad
     * SetMotionMaskActivity when true, the phone one when false.
     */
    private boolean mIsPad = false;

    /**
     * Picks which byte array the toggles, showMotionMask and Save use. It stays false when there
     * are no arguments, so the fragment then works on the zero-filled 32-byte array.
     */
    private boolean mIsSense = false;

    private ImageView mPreviewImage;

    private Button mSetAllBtn, mSetClearBtn, mSetSaveBtn, mSetCancelBtn;

    // Sense cameras: one bit per grid cell, 16 cells packed into 2 bytes
    private byte[] mMotionMaskArray = new byte[2];

    // Other cameras: finer bitmap, each grid cell spans bit groups across several bytes
    private byte[] mMotionMaskNoSenseArray = new byte[32];

    /**
     * The 16 cell views in row-major order, index = 4 × row + column, filled from ids whose suffix
     * is row then column (motion_mask12 is index 6). Index i means the same cell in both layouts,
     * so Sense bit i and grid block i paint the same view.
     */
    private View mMotionMask[] = new View[16];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView in the fragment lifecycle, so every field below is ready when
        // initialWidget first paints the grid.
        super.onCreate(savedInstanceState);

        gAppDataMgr = (MySpotCamGlobalVariable) getActivity().getApplicationContext();
        // The loader is made and its cache cleared here, before the preview is requested in
        // initialWidget.
        mImageLoader = new ImageLoader(getActivity());
        mImageLoader.clearCache();

        // Without arguments every field below keeps its default: ids, URL and config text stay
        // null, mIsSense stays false and both arrays stay zero-filled at their initial sizes.
        Bundle args = getArguments();
        if (args != null) {
            mUid = args.getString("uid");
            mCid = args.getString("cid");
            mSN = args.getString("sn");
            mImgUrl = args.getString("imageurl");
            mVmdMask = args.getInt("vmd_mask");
            mVmdMaskConfig = args.getString("vmd_mask_config");

            DBLog.d(TAG, "mImgUrl: " + mImgUrl);
            // The serial number alone decides the layout. Only the array for the chosen layout is
            // filled from the config; the other one keeps its initial zeros.
            mSpotCamType = MySpotCamGlobalVariable.checkSpotCamType(mSN);
            if (mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE ||
                mSpotCamType == MySpotCamGlobalVariable.SPOTCAM_TYPE.SPOTCAM_SENSE_PRO) {
                mIsSense = true;
                // The field takes the array hexToBytes returns, so its length follows the config
                // text rather than the initial 2; the cell code reads bytes 0 and 1. If the config
                // decodes to 0x80 0x01, cells 0 and 15 start selected.
                mMotionMaskArray = HexStringConverter.hexToBytes(mVmdMaskConfig);
            } else {
                mIsSense = false;
                // The cell code reads bytes 0 to 29, the 12 rows × 20 bits = 240 bits of the grid.
                // Any bytes past those, such as 30 and 31 of the initial 32, are never drawn or
                // toggled, but are encoded and sent back on Save.
                mMotionMaskNoSenseArray = HexStringConverter.hexToBytes(mVmdMaskConfig);
            }
        }

        // Read once here; every later cast of the host activity in Save and Cancel depends on it.
        mIsPad = getActivity().getResources().getBoolean(R.bool.has_two_panes);

        // Built once and reused by every Save. It is indeterminate and cannot be closed by
        // touching outside it, so it stays up until the request ends.
        mProgressDialog =  new ProgressDialog(getActivity());
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as a fragment view must be, then wired up; onCreate
        // has already filled the arrays, so the first paint inside initialWidget shows the loaded
        // mask.
        View vv = inflater.inflate(R.layout.fragment_set_motion_mask, container, false);
        initialWidget(vv);
        return vv;
    }

    /**
     * These lifecycle overrides only call through to Fragment and add no behaviour.
     */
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


    /**
     * Looks up the views, starts the preview load, paints the grid from the loaded bytes, then
     * attaches the button and cell listeners. The views must be found before showMotionMask runs,
     * since it sets the background of all 16 of them.
     */
    private void initialWidget(View vv) {
        mPreviewImage = vv.findViewById(R.id.preview_image);
        // Each line stores the view with id suffix RC at index 4 × R + C, the order the bit tests
        // in showMotionMask and the toggles assume.
        mMotionMask[0] = vv.findViewById(R.id.motion_mask00);
        mMotionMask[1] = vv.findViewById(R.id.motion_mask01);
        mMotionMask[2] = vv.findViewById(R.id.motion_mask02);
        mMotionMask[3] = vv.findViewById(R.id.motion_mask03);
        mMotionMask[4] = vv.findViewById(R.id.motion_mask10);
        mMotionMask[5] = vv.findViewById(R.id.motion_mask11);
        mMotionMask[6] = vv.findViewById(R.id.motion_mask12);
        mMotionMask[7] = vv.findViewById(R.id.motion_mask13);
        mMotionMask[8] = vv.findViewById(R.id.motion_mask20);
        mMotionMask[9] = vv.findViewById(R.id.motion_mask21);
        mMotionMask[10] = vv.findViewById(R.id.motion_mask22);
        mMotionMask[11] = vv.findViewById(R.id.motion_mask23);
        mMotionMask[12] = vv.findViewById(R.id.motion_mask30);
        mMotionMask[13] = vv.findViewById(R.id.motion_mask31);
        mMotionMask[14] = vv.findViewById(R.id.motion_mask32);
        mMotionMask[15] = vv.findViewById(R.id.motion_mask33);

        // Set All, Clear, Save and Cancel buttons, wired below.
        mSetAllBtn = vv.findViewById(R.id.set_all_btn);
        mSetClearBtn = vv.findViewById(R.id.set_clear_btn);
        mSetSaveBtn = vv.findViewById(R.id.set_save_btn);
        mSetCancelBtn = vv.findViewById(R.id.set_cancel_btn);

        // The grid is painted before any listener is attached, so it shows the loaded config from
        // the start.
        mImageLoader.DisplayImage(mImgUrl, mPreviewImage);
        showMotionMask();

        // Set All fills both arrays whatever the camera type, though only the one picked by
        // mIsSense is shown and saved. In the grid layout it sets bytes 0 to 29, every bit any
        // cell owns; bytes past 29 keep their values.
        mSetAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMotionMaskArray[0] = (byte) 0xff;
                mMotionMaskArray[1] = (byte) 0xff;
                for (int i = 0; i < 30; i++) {
                    mMotionMaskNoSenseArray[i] = (byte) 0xff;
                }
                showMotionMask();
            }
        });

        // Clear mirrors Set All with zeros, in both arrays, also leaving bytes past 29 of the grid
        // array untouched.
        mSetClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMotionMaskArray[0] = 0;
                mMotionMaskArray[1] =  0;
                for (int i = 0; i < 30; i++) {
                    mMotionMaskNoSenseArray[i] = (byte) 0;
                }
                showMotionMask();
            }
        });

        mSetSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown when a Save starts and dismissed when the request ends.
                if (!mProgressDialog.isShowing() && mProgressDialog != null) {
                    mProgressDialog.show();
                }

                // The edited mask is encoded back to hex and sent. mVmdMaskConfig takes the new
                // value only when the server accepts it, and Cancel later passes this same field.
                // mVmdMask is sent back as it was received.
                final String newConfig;
                // The encoded array follows mIsSense, so edits made by Set All or Clear to the
                // other array are never sent.
                if (mIsSense) {
                    newConfig = HexStringConverter.bytesToHex(mMotionMaskArray);
                } else {
                    newConfig = HexStringConverter.bytesToHex(mMotionMaskNoSenseArray);
                }
                // The callback receives either onComplete with the parsed response or onFail with
                // a timeout flag; the flag is not used here, so a timeout and a refusal look the
                // same to the user.
                mTestAPI.setMotionMask(mUid, mCid, mVmdMask, newConfig, new TestAPI.TestAPICancelCallback<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject result) {
                        // status starts as "fail". getString throws JSONException when "result" is
                        // missing, and that path also ends in onFail.
                        String status = "fail";
                        try {
                            status = result.getString("result");
                            if (status.equals("ok")) {
                                if (mProgressDialog.isShowing() && mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                // Only on an "ok" result is the new config kept and handed to
                                // the host activity.
                                mVmdMaskConfig = newConfig;
                                // getActivity returns null once the fragment is detached. The
                                // config is stored before this check, so a late "ok" still updates
                                // the field even when there is no host to tell.
                                if (getActivity() == null) {
                                    return;
                                }
                                // Requires the host to be the pad SetMotionMaskActivity when
                                // mIsPad is true and the phone one otherwise, since the cast is
                                // chosen only from the flag.
                                if (mIsPad) {
                                    ((SetMotionMaskActivity)getActivity()).setMotionMaskConifg(mVmdMaskConfig);
                                } else {
                                    ((com.zendelix.phone.SetMotionMaskActivity)getActivity()).setMotionMaskConifg(mVmdMaskConfig);
                                }
                            } else {
                                // onFail is called here directly for results other than "ok" and
                                // for unparsable responses. It logs, dismisses the dialog and
                                // tells the user.
                                onFail(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFail(false);
                        }
                    }

                    @Override
                    public void onFail(boolean timeout) {
                        DBLog.d(TAG, "setMotionMask fail");
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.Message_Unable_To_Update), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Cancel hands the current mVmdMaskConfig to the host. After an accepted Save this is the
        // saved value; otherwise it is the value from the arguments.
        mSetCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel makes no request and sends none of the unsaved edits in the byte arrays;
                // only the config text is passed. It uses the same pad or phone cast rule as Save.
                if (mIsPad) {
                    ((SetMotionMaskActivity)getActivity()).setDoFinishActivity(mVmdMaskConfig);
                } else {
                    ((com.zendelix.phone.SetMotionMaskActivity)getActivity()).setDoFinishActivity(mVmdMaskConfig);
                }
            }
        });

        // Attached last, after the views are found; every listener calls showMotionMask, which
        // needs all 16 views set.
        setMotionMaskClickEvent();
    }

    /**
     * Gives each of the 16 cells a toggle listener that follows one pattern. Sense: flip bit 0x80
     * >> (i % 8) of byte i / 8. Grid: cell i owns pixel rows 3 × (i / 4) to +2 and columns 5 × (i
     * % 4) to +4 of a 20-bit-wide, most-significant-bit-first bitmap where row r starts at bit 20
     * × r, so even rows begin on a byte boundary and odd rows at a low nibble. If any owned bit is
     * set the tap clears all of them, otherwise it sets all. A partly set cell therefore shows as
     * selected, and the next tap clears it.
     */
    private void setMotionMaskClickEvent() {
        mMotionMask[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signed byte is widened to int with sign extension, but masking with 0x80
                // leaves only 0 or 128, so "> 0" works as a bit test even when the byte is
                // negative.
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x80) > 0) {
                        // Clearing with 0x7f keeps the bits of cells 1 to 7 in byte 0. The
                        // compound &= narrows back to byte without a cast, unlike the plain | in
                        // the set branch.
                        mMotionMaskArray[0] &= 0x7f;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x80);
                    }
                } else {
                    // Cell 0 is rows 0 to 2, columns 0 to 4. Row 0 bits 0 to 4 are byte 0 mask
                    // 0xf8; row 1 bits 20 to 24 split into byte 2 low nibble 0x0f and byte 3 top
                    // bit 0x80; row 2 bits 40 to 44 are byte 5 mask 0xf8.
                    if ((mMotionMaskNoSenseArray[0] & 0xf8) > 0 ||
                            (mMotionMaskNoSenseArray[2] & 0x0f) > 0 ||
                            (mMotionMaskNoSenseArray[3] & 0x80) > 0 ||
                            (mMotionMaskNoSenseArray[5] & 0xf8) > 0) {
                        // Clearing ANDs with the complement of each mask; for example 0x07 keeps
                        // byte 0 columns 5 to 7, which belong to cell 1.
                        mMotionMaskNoSenseArray[0] &= 0x07;
                        mMotionMaskNoSenseArray[2] &= 0xf0;
                        mMotionMaskNoSenseArray[3] &= 0x7f;
                        mMotionMaskNoSenseArray[5] &= 0x07;
                    } else {
                        // Setting ORs in the same four masks, leaving the bits of neighbouring
                        // cells that share these bytes unchanged.
                        mMotionMaskNoSenseArray[0] |= 0xf8;
                        mMotionMaskNoSenseArray[2] |= 0x0f;
                        mMotionMaskNoSenseArray[3] |= 0x80;
                        mMotionMaskNoSenseArray[5] |= 0xf8;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sense cell 1 is bit 0x40 of byte 0; 0xbf clears just that bit.
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x40) > 0) {
                        mMotionMaskArray[0] &= 0xbf;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x40);
                    }
                } else {
                    // Cell 1 is rows 0 to 2, columns 5 to 9. Row 0 bits 5 to 9 span byte 0 (0x07)
                    // and byte 1 (0xc0); row 1 bits 25 to 29 fit in byte 3 (0x7c); row 2 bits 45
                    // to 49 span byte 5 (0x07) and byte 6 (0xc0). That is why this cell has five
                    // byte terms where cell 0 has four.
                    if ((mMotionMaskNoSenseArray[0] & 0x07) > 0 ||
                            (mMotionMaskNoSenseArray[1] & 0xc0) > 0 ||
                            (mMotionMaskNoSenseArray[3] & 0x7c) > 0 ||
                            (mMotionMaskNoSenseArray[5] & 0x07) > 0 ||
                            (mMotionMaskNoSenseArray[6] & 0xc0) > 0) {
                        mMotionMaskNoSenseArray[0] &= 0xf8;
                        mMotionMaskNoSenseArray[1] &= 0x3f;
                        mMotionMaskNoSenseArray[3] &= 0x83;
                        mMotionMaskNoSenseArray[5] &= 0xf8;
                        mMotionMaskNoSenseArray[6] &= 0x3f;
                    } else {
                        mMotionMaskNoSenseArray[0] |= 0x07;
                        mMotionMaskNoSenseArray[1] |= 0xc0;
                        mMotionMaskNoSenseArray[3] |= 0x7c;
                        mMotionMaskNoSenseArray[5] |= 0x07;
                        mMotionMaskNoSenseArray[6] |= 0xc0;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x20) > 0) {
                        mMotionMaskArray[0] &= 0xdf;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x20);
                    }
                } else {
                    // Cell 2 is rows 0 to 2, columns 10 to 14: row 0 bits 10 to 14 are byte 1 mask
                    // 0x3e; row 1 bits 30 to 34 span byte 3 (0x03) and byte 4 (0xe0); row 2 bits
                    // 50 to 54 are byte 6 mask 0x3e.
                    if ((mMotionMaskNoSenseArray[1] & 0x3e) > 0 ||
                            (mMotionMaskNoSenseArray[3] & 0x03) > 0 ||
                            (mMotionMaskNoSenseArray[4] & 0xe0) > 0 ||
                            (mMotionMaskNoSenseArray[6] & 0x3e) > 0) {
                        mMotionMaskNoSenseArray[1] &= 0xc1;
                        mMotionMaskNoSenseArray[3] &= 0xfc;
                        mMotionMaskNoSenseArray[4] &= 0x1f;
                        mMotionMaskNoSenseArray[6] &= 0xc1;
                    } else {
                        mMotionMaskNoSenseArray[1] |= 0x3e;
                        mMotionMaskNoSenseArray[3] |= 0x03;
                        mMotionMaskNoSenseArray[4] |= 0xe0;
                        mMotionMaskNoSenseArray[6] |= 0x3e;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x10) > 0) {
                        mMotionMaskArray[0] &= 0xef;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x10);
                    }
                } else {
                    // Cell 3 is rows 0 to 2, columns 15 to 19: row 0 is byte 1 bit 0x01 plus byte
                    // 2 high nibble; row 1 bits 35 to 39 are byte 4 mask 0x1f; row 2 is byte 6 bit
                    // 0x01 plus byte 7 high nibble.
                    if ((mMotionMaskNoSenseArray[1] & 0x01) > 0 ||
                            (mMotionMaskNoSenseArray[2] & 0xf0) > 0 ||
                            (mMotionMaskNoSenseArray[4] & 0x1f) > 0 ||
                            (mMotionMaskNoSenseArray[6] & 0x01) > 0 ||
                            (mMotionMaskNoSenseArray[7] & 0xf0) > 0) {
                        mMotionMaskNoSenseArray[1] &= 0xfe;
                        mMotionMaskNoSenseArray[2] &= 0x0f;
                        mMotionMaskNoSenseArray[4] &= 0xe0;
                        mMotionMaskNoSenseArray[6] &= 0xfe;
                        mMotionMaskNoSenseArray[7] &= 0x0f;
                    } else {
                        mMotionMaskNoSenseArray[1] |= 0x01;
                        mMotionMaskNoSenseArray[2] |= 0xf0;
                        mMotionMaskNoSenseArray[4] |= 0x1f;
                        mMotionMaskNoSenseArray[6] |= 0x01;
                        mMotionMaskNoSenseArray[7] |= 0xf0;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sense cells 4 to 7 are the low four bits of byte 0, 0x08 down to 0x01.
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x08) > 0) {
                        mMotionMaskArray[0] &= 0xf7;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x08);
                    }
                } else {
                    // Cell 4 is rows 3 to 5, columns 0 to 4. Row 3 starts at bit 60, inside byte
                    // 7, so its first five bits are byte 7 low nibble plus byte 8 top bit; row 4
                    // starts at bit 80, byte 10 (0xf8); row 5 starts at bit 100, byte 12 low
                    // nibble plus byte 13 top bit.
                    if ((mMotionMaskNoSenseArray[7] & 0x0f) > 0 ||
                            (mMotionMaskNoSenseArray[8] & 0x80) > 0 ||
                            (mMotionMaskNoSenseArray[10] & 0xf8) > 0 ||
                            (mMotionMaskNoSenseArray[12] & 0x0f) > 0 ||
                            (mMotionMaskNoSenseArray[13] & 0x80) > 0) {
                        mMotionMaskNoSenseArray[7] &= 0xf0;
                        mMotionMaskNoSenseArray[8] &= 0x7f;
                        mMotionMaskNoSenseArray[10] &= 0x07;
                        mMotionMaskNoSenseArray[12] &= 0xf0;
                        mMotionMaskNoSenseArray[13] &= 0x7f;
                    } else {
                        mMotionMaskNoSenseArray[7] |= 0x0f;
                        mMotionMaskNoSenseArray[8] |= 0x80;
                        mMotionMaskNoSenseArray[10] |= 0xf8;
                        mMotionMaskNoSenseArray[12] |= 0x0f;
                        mMotionMaskNoSenseArray[13] |= 0x80;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x04) > 0) {
                        mMotionMaskArray[0] &= 0xfb;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x04);
                    }
                } else {
                    // Cell 5 is rows 3 to 5, columns 5 to 9. Worked example for row 3: bits 65 to
                    // 69 are bits 1 to 5 of byte 8 (bits 64 to 71), counted from the top, giving
                    // 0x40 through 0x04 = 0x7c. Row 4 bits 85 to 89 span byte 10 (0x07) and byte
                    // 11 (0xc0); row 5 bits 105 to 109 are byte 13 mask 0x7c.
                    if ((mMotionMaskNoSenseArray[8] & 0x7c) > 0 ||
                            (mMotionMaskNoSenseArray[10] & 0x07) > 0 ||
                            (mMotionMaskNoSenseArray[11] & 0xc0) > 0 ||
                            (mMotionMaskNoSenseArray[13] & 0x7c) > 0) {
                        mMotionMaskNoSenseArray[8] &= 0x83;
                        mMotionMaskNoSenseArray[10] &= 0xf8;
                        mMotionMaskNoSenseArray[11] &= 0x3f;
                        mMotionMaskNoSenseArray[13] &= 0x83;
                    } else {
                        mMotionMaskNoSenseArray[8] |= 0x7c;
                        mMotionMaskNoSenseArray[10] |= 0x07;
                        mMotionMaskNoSenseArray[11] |= 0xc0;
                        mMotionMaskNoSenseArray[13] |= 0x7c;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x02) > 0) {
                        mMotionMaskArray[0] &= 0xfd;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x02);
                    }
                } else {
                    // Cell 6 is rows 3 to 5, columns 10 to 14: row 3 spans byte 8 (0x03) and byte
                    // 9 (0xe0), row 4 is byte 11 mask 0x3e, and row 5 spans byte 13 (0x03) and
                    // byte 14 (0xe0).
                    if ((mMotionMaskNoSenseArray[8] & 0x03) > 0 ||
                            (mMotionMaskNoSenseArray[9] & 0xe0) > 0 ||
                            (mMotionMaskNoSenseArray[11] & 0x3e) > 0 ||
                            (mMotionMaskNoSenseArray[13] & 0x03) > 0 ||
                            (mMotionMaskNoSenseArray[14] & 0xe0) > 0) {
                        mMotionMaskNoSenseArray[8] &= 0xfc;
                        mMotionMaskNoSenseArray[9] &= 0x1f;
                        mMotionMaskNoSenseArray[11] &= 0xc1;
                        mMotionMaskNoSenseArray[13] &= 0xfc;
                        mMotionMaskNoSenseArray[14] &= 0x1f;
                    } else {
                        mMotionMaskNoSenseArray[8] |= 0x03;
                        mMotionMaskNoSenseArray[9] |= 0xe0;
                        mMotionMaskNoSenseArray[11] |= 0x3e;
                        mMotionMaskNoSenseArray[13] |= 0x03;
                        mMotionMaskNoSenseArray[14] |= 0xe0;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[0] & 0x01) > 0) {
                        mMotionMaskArray[0] &= 0xfe;
                    } else {
                        mMotionMaskArray[0] = (byte) (mMotionMaskArray[0] | 0x01);
                    }
                } else {
                    // Cell 7 is rows 3 to 5, columns 15 to 19: row 3 is byte 9 mask 0x1f, row 4 is
                    // byte 11 bit 0x01 plus byte 12 high nibble, row 5 is byte 14 mask 0x1f.
                    if ((mMotionMaskNoSenseArray[9] & 0x1f) > 0 ||
                            (mMotionMaskNoSenseArray[11] & 0x01) > 0 ||
                            (mMotionMaskNoSenseArray[12] & 0xf0) > 0 ||
                            (mMotionMaskNoSenseArray[14] & 0x1f) > 0) {
                        mMotionMaskNoSenseArray[9] &= 0xe0;
                        mMotionMaskNoSenseArray[11] &= 0xfe;
                        mMotionMaskNoSenseArray[12] &= 0x0f;
                        mMotionMaskNoSenseArray[14] &= 0xe0;
                    } else {
                        mMotionMaskNoSenseArray[9] |= 0x1f;
                        mMotionMaskNoSenseArray[11] |= 0x01;
                        mMotionMaskNoSenseArray[12] |= 0xf0;
                        mMotionMaskNoSenseArray[14] |= 0x1f;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sense cells 8 to 15 use byte 1, from 0x80 for cell 8 down to 0x01 for cell 15.
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x80) > 0) {
                        mMotionMaskArray[1] &= 0x7f;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x80);
                    }
                } else {
                    // Cell 8 is rows 6 to 8, columns 0 to 4. Six rows are 120 bits, exactly 15
                    // bytes, so cells 8 to 15 use the masks of cells 0 to 7 with every byte index
                    // raised by 15: cell 0's bytes 0, 2, 3 and 5 become 15, 17, 18 and 20.
                    if ((mMotionMaskNoSenseArray[15] & 0xf8) > 0 ||
                            (mMotionMaskNoSenseArray[17] & 0x0f) > 0 ||
                            (mMotionMaskNoSenseArray[18] & 0x80) > 0 ||
                            (mMotionMaskNoSenseArray[20] & 0xf8) > 0) {
                        mMotionMaskNoSenseArray[15] &= 0x07;
                        mMotionMaskNoSenseArray[17] &= 0xf0;
                        mMotionMaskNoSenseArray[18] &= 0x7f;
                        mMotionMaskNoSenseArray[20] &= 0x07;
                    } else {
                        mMotionMaskNoSenseArray[15] |= 0xf8;
                        mMotionMaskNoSenseArray[17] |= 0x0f;
                        mMotionMaskNoSenseArray[18] |= 0x80;
                        mMotionMaskNoSenseArray[20] |= 0xf8;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x40) > 0) {
                        mMotionMaskArray[1] &= 0xbf;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x40);
                    }
                } else {
                    // Cell 9 uses cell 1's masks on bytes 15, 16, 18, 20 and 21 (rows 6 to 8,
                    // columns 5 to 9).
                    if ((mMotionMaskNoSenseArray[15] & 0x07) > 0 ||
                            (mMotionMaskNoSenseArray[16] & 0xc0) > 0 ||
                            (mMotionMaskNoSenseArray[18] & 0x7c) > 0 ||
                            (mMotionMaskNoSenseArray[20] & 0x07) > 0 ||
                            (mMotionMaskNoSenseArray[21] & 0xc0) > 0) {
                        mMotionMaskNoSenseArray[15] &= 0xf8;
                        mMotionMaskNoSenseArray[16] &= 0x3f;
                        mMotionMaskNoSenseArray[18] &= 0x83;
                        mMotionMaskNoSenseArray[20] &= 0xf8;
                        mMotionMaskNoSenseArray[21] &= 0x3f;
                    } else {
                        mMotionMaskNoSenseArray[15] |= 0x07;
                        mMotionMaskNoSenseArray[16] |= 0xc0;
                        mMotionMaskNoSenseArray[18] |= 0x7c;
                        mMotionMaskNoSenseArray[20] |= 0x07;
                        mMotionMaskNoSenseArray[21] |= 0xc0;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x20) > 0) {
                        mMotionMaskArray[1] &= 0xdf;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x20);
                    }
                } else {
                    // Cell 10 uses cell 2's masks on bytes 16, 18, 19 and 21 (rows 6 to 8, columns
                    // 10 to 14).
                    if ((mMotionMaskNoSenseArray[16] & 0x3e) > 0 ||
                            (mMotionMaskNoSenseArray[18] & 0x03) > 0 ||
                            (mMotionMaskNoSenseArray[19] & 0xe0) > 0 ||
                            (mMotionMaskNoSenseArray[21] & 0x3e) > 0) {
                        mMotionMaskNoSenseArray[16] &= 0xc1;
                        mMotionMaskNoSenseArray[18] &= 0xfc;
                        mMotionMaskNoSenseArray[19] &= 0x1f;
                        mMotionMaskNoSenseArray[21] &= 0xc1;
                    } else {
                        mMotionMaskNoSenseArray[16] |= 0x3e;
                        mMotionMaskNoSenseArray[18] |= 0x03;
                        mMotionMaskNoSenseArray[19] |= 0xe0;
                        mMotionMaskNoSenseArray[21] |= 0x3e;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x10) > 0) {
                        mMotionMaskArray[1] &= 0xef;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x10);
                    }
                } else {
                    // Cell 11 uses cell 3's masks on bytes 16, 17, 19, 21 and 22 (rows 6 to 8,
                    // columns 15 to 19).
                    if ((mMotionMaskNoSenseArray[16] & 0x01) > 0 ||
                            (mMotionMaskNoSenseArray[17] & 0xf0) > 0 ||
                            (mMotionMaskNoSenseArray[19] & 0x1f) > 0 ||
                            (mMotionMaskNoSenseArray[21] & 0x01) > 0 ||
                            (mMotionMaskNoSenseArray[22] & 0xf0) > 0) {
                        mMotionMaskNoSenseArray[16] &= 0xfe;
                        mMotionMaskNoSenseArray[17] &= 0x0f;
                        mMotionMaskNoSenseArray[19] &= 0xe0;
                        mMotionMaskNoSenseArray[21] &= 0xfe;
                        mMotionMaskNoSenseArray[22] &= 0x0f;
                    } else {
                        mMotionMaskNoSenseArray[16] |= 0x01;
                        mMotionMaskNoSenseArray[17] |= 0xf0;
                        mMotionMaskNoSenseArray[19] |= 0x1f;
                        mMotionMaskNoSenseArray[21] |= 0x01;
                        mMotionMaskNoSenseArray[22] |= 0xf0;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[12].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x08) > 0) {
                        mMotionMaskArray[1] &= 0xf7;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x08);
                    }
                } else {
                    // Cell 12 uses cell 4's masks on bytes 22, 23, 25, 27 and 28 (rows 9 to 11,
                    // columns 0 to 4).
                    if ((mMotionMaskNoSenseArray[22] & 0x0f) > 0 ||
                            (mMotionMaskNoSenseArray[23] & 0x80) > 0 ||
                            (mMotionMaskNoSenseArray[25] & 0xf8) > 0 ||
                            (mMotionMaskNoSenseArray[27] & 0x0f) > 0 ||
                            (mMotionMaskNoSenseArray[28] & 0x80) > 0) {
                        mMotionMaskNoSenseArray[22] &= 0xf0;
                        mMotionMaskNoSenseArray[23] &= 0x7f;
                        mMotionMaskNoSenseArray[25] &= 0x07;
                        mMotionMaskNoSenseArray[27] &= 0xf0;
                        mMotionMaskNoSenseArray[28] &= 0x7f;
                    } else {
                        mMotionMaskNoSenseArray[22] |= 0x0f;
                        mMotionMaskNoSenseArray[23] |= 0x80;
                        mMotionMaskNoSenseArray[25] |= 0xf8;
                        mMotionMaskNoSenseArray[27] |= 0x0f;
                        mMotionMaskNoSenseArray[28] |= 0x80;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[13].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x04) > 0) {
                        mMotionMaskArray[1] &= 0xfb;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x04);
                    }
                } else {
                    // Cell 13 uses cell 5's masks on bytes 23, 25, 26 and 28 (rows 9 to 11,
                    // columns 5 to 9).
                    if ((mMotionMaskNoSenseArray[23] & 0x7c) > 0 ||
                            (mMotionMaskNoSenseArray[25] & 0x07) > 0 ||
                            (mMotionMaskNoSenseArray[26] & 0xc0) > 0 ||
                            (mMotionMaskNoSenseArray[28] & 0x7c) > 0) {
                        mMotionMaskNoSenseArray[23] &= 0x83;
                        mMotionMaskNoSenseArray[25] &= 0xf8;
                        mMotionMaskNoSenseArray[26] &= 0x3f;
                        mMotionMaskNoSenseArray[28] &= 0x83;
                    } else {
                        mMotionMaskNoSenseArray[23] |= 0x7c;
                        mMotionMaskNoSenseArray[25] |= 0x07;
                        mMotionMaskNoSenseArray[26] |= 0xc0;
                        mMotionMaskNoSenseArray[28] |= 0x7c;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[14].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x02) > 0) {
                        mMotionMaskArray[1] &= 0xfd;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x02);
                    }
                } else {
                    // Cell 14 uses cell 6's masks on bytes 23, 24, 26, 28 and 29 (rows 9 to 11,
                    // columns 10 to 14).
                    if ((mMotionMaskNoSenseArray[23] & 0x03) > 0 ||
                            (mMotionMaskNoSenseArray[24] & 0xe0) > 0 ||
                            (mMotionMaskNoSenseArray[26] & 0x3e) > 0 ||
                            (mMotionMaskNoSenseArray[28] & 0x03) > 0 ||
                            (mMotionMaskNoSenseArray[29] & 0xe0) > 0) {
                        mMotionMaskNoSenseArray[23] &= 0xfc;
                        mMotionMaskNoSenseArray[24] &= 0x1f;
                        mMotionMaskNoSenseArray[26] &= 0xc1;
                        mMotionMaskNoSenseArray[28] &= 0xfc;
                        mMotionMaskNoSenseArray[29] &= 0x1f;
                    } else {
                        mMotionMaskNoSenseArray[23] |= 0x03;
                        mMotionMaskNoSenseArray[24] |= 0xe0;
                        mMotionMaskNoSenseArray[26] |= 0x3e;
                        mMotionMaskNoSenseArray[28] |= 0x03;
                        mMotionMaskNoSenseArray[29] |= 0xe0;
                    }
                }
                showMotionMask();
            }
        });

        mMotionMask[15].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSense) {
                    if ((mMotionMaskArray[1] & 0x01) > 0) {
                        mMotionMaskArray[1] &= 0xfe;
                    } else {
                        mMotionMaskArray[1] = (byte) (mMotionMaskArray[1] | 0x01);
                    }
                } else {
                    // Cell 15 uses cell 7's masks on bytes 24, 26, 27 and 29; byte 29 is the last
                    // byte any cell touches, matching the 30-byte loop in Set All and Clear.
                    if ((mMotionMaskNoSenseArray[24] & 0x1f) > 0 ||
                            (mMotionMaskNoSenseArray[26] & 0x01) > 0 ||
                            (mMotionMaskNoSenseArray[27] & 0xf0) > 0 ||
                            (mMotionMaskNoSenseArray[29] & 0x1f) > 0) {
                        mMotionMaskNoSenseArray[24] &= 0xe0;
                        mMotionMaskNoSenseArray[26] &= 0xfe;
                        mMotionMaskNoSenseArray[27] &= 0x0f;
                        mMotionMaskNoSenseArray[29] &= 0xe0;
                    } else {
                        mMotionMaskNoSenseArray[24] |= 0x1f;
                        mMotionMaskNoSenseArray[26] |= 0x01;
                        mMotionMaskNoSenseArray[27] |= 0xf0;
                        mMotionMaskNoSenseArray[29] |= 0x1f;
                    }
                }
                showMotionMask();
            }
        });
    }

    /**
     * Repaints all 16 views from the active array: a cell gets the select colour when its Sense
     * bit, or any of its grid bits, is set, and the deselect colour otherwise. The tests repeat
     * the toggle masks exactly, so a change to a cell's masks must be made in both places.
     * ContextCompat.getColor needs getActivity, so it runs only while attached.
     */
    private void showMotionMask() {

        // Logs the Sense array even for grid cameras, where it still holds its initial zeros or
        // the values Set All and Clear wrote.
        DBLog.d(TAG, "HexStringConverter:" + HexStringConverter.bytesToHex(mMotionMaskArray));
        if (mIsSense) {
            // Byte 0 bits from 0x80 down to 0x01 paint cells 0 to 7, the top two rows of the grid.
            if ((mMotionMaskArray[0] & 0x80) > 0) {
                mMotionMask[0].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[0].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[0] & 0x40) > 0) {
                mMotionMask[1].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[1].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[0] & 0x20) > 0) {
                mMotionMask[2].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[2].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[0] & 0x10) > 0) {
                mMotionMask[3].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[3].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[0] & 0x08) > 0) {
                mMotionMask[4].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[4].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[0] & 0x04) > 0) {
                mMotionMask[5].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[5].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[0] & 0x02) > 0) {
                mMotionMask[6].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[6].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[0] & 0x01) > 0) {
                mMotionMask[7].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[7].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // Byte 1 paints cells 8 to 15 the same way, cell i reading 0x80 >> (i − 8); for
            // example byte 1 = 0x05 selects cells 13 and 15.
            if ((mMotionMaskArray[1] & 0x80) > 0) {
                mMotionMask[8].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[8].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[1] & 0x40) > 0) {
                mMotionMask[9].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[9].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[1] & 0x20) > 0) {
                mMotionMask[10].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[10].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[1] & 0x10) > 0) {
                mMotionMask[11].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[11].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[1] & 0x08) > 0) {
                mMotionMask[12].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[12].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[1] & 0x04) > 0) {
                mMotionMask[13].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[13].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[1] & 0x02) > 0) {
                mMotionMask[14].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[14].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskArray[1] & 0x01) > 0) {
                mMotionMask[15].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[15].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }
        } else {
            // Any one bit is enough: byte 3 = 0x80 alone, a single pixel at row 1 column 0, paints
            // cell 0 as selected.
            if ((mMotionMaskNoSenseArray[0] & 0xf8) > 0 ||
                    (mMotionMaskNoSenseArray[2] & 0x0f) > 0 ||
                    (mMotionMaskNoSenseArray[3] & 0x80) > 0 ||
                    (mMotionMaskNoSenseArray[5] & 0xf8) > 0) {
                mMotionMask[0].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[0].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // Same test as the cell 1 toggle: rows 0 to 2, columns 5 to 9.
            if ((mMotionMaskNoSenseArray[0] & 0x07) > 0 ||
                    (mMotionMaskNoSenseArray[1] & 0xc0) > 0 ||
                    (mMotionMaskNoSenseArray[3] & 0x7c) > 0 ||
                    (mMotionMaskNoSenseArray[5] & 0x07) > 0 ||
                    (mMotionMaskNoSenseArray[6] & 0xc0) > 0) {
                mMotionMask[1].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[1].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // Rows 0 to 2, columns 10 to 14, as in the cell 2 toggle.
            if ((mMotionMaskNoSenseArray[1] & 0x3e) > 0 ||
                    (mMotionMaskNoSenseArray[3] & 0x03) > 0 ||
                    (mMotionMaskNoSenseArray[4] & 0xe0) > 0 ||
                    (mMotionMaskNoSenseArray[6] & 0x3e) > 0) {
                mMotionMask[2].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[2].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // Rows 0 to 2, columns 15 to 19, as in the cell 3 toggle.
            if ((mMotionMaskNoSenseArray[1] & 0x01) > 0 ||
                    (mMotionMaskNoSenseArray[2] & 0xf0) > 0 ||
                    (mMotionMaskNoSenseArray[4] & 0x1f) > 0 ||
                    (mMotionMaskNoSenseArray[6] & 0x01) > 0 ||
                    (mMotionMaskNoSenseArray[7] & 0xf0) > 0) {
                mMotionMask[3].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[3].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // Rows 3 to 5, columns 0 to 4; row 3 begins mid-byte, hence the low-nibble test on
            // byte 7.
            if ((mMotionMaskNoSenseArray[7] & 0x0f) > 0 ||
                    (mMotionMaskNoSenseArray[8] & 0x80) > 0 ||
                    (mMotionMaskNoSenseArray[10] & 0xf8) > 0 ||
                    (mMotionMaskNoSenseArray[12] & 0x0f) > 0 ||
                    (mMotionMaskNoSenseArray[13] & 0x80) > 0) {
                mMotionMask[4].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[4].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[8] & 0x7c) > 0 ||
                    (mMotionMaskNoSenseArray[10] & 0x07) > 0 ||
                    (mMotionMaskNoSenseArray[11] & 0xc0) > 0 ||
                    (mMotionMaskNoSenseArray[13] & 0x7c) > 0) {
                mMotionMask[5].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[5].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[8] & 0x03) > 0 ||
                    (mMotionMaskNoSenseArray[9] & 0xe0) > 0 ||
                    (mMotionMaskNoSenseArray[11] & 0x3e) > 0 ||
                    (mMotionMaskNoSenseArray[13] & 0x03) > 0 ||
                    (mMotionMaskNoSenseArray[14] & 0xe0) > 0) {
                mMotionMask[6].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[6].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[9] & 0x1f) > 0 ||
                    (mMotionMaskNoSenseArray[11] & 0x01) > 0 ||
                    (mMotionMaskNoSenseArray[12] & 0xf0) > 0 ||
                    (mMotionMaskNoSenseArray[14] & 0x1f) > 0) {
                mMotionMask[7].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[7].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // From here the tests are the cell 0 to 7 tests with byte indexes raised by 15,
            // covering rows 6 to 11.
            if ((mMotionMaskNoSenseArray[15] & 0xf8) > 0 ||
                    (mMotionMaskNoSenseArray[17] & 0x0f) > 0 ||
                    (mMotionMaskNoSenseArray[18] & 0x80) > 0 ||
                    (mMotionMaskNoSenseArray[20] & 0xf8) > 0) {
                mMotionMask[8].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[8].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[15] & 0x07) > 0 ||
                    (mMotionMaskNoSenseArray[16] & 0xc0) > 0 ||
                    (mMotionMaskNoSenseArray[18] & 0x7c) > 0 ||
                    (mMotionMaskNoSenseArray[20] & 0x07) > 0 ||
                    (mMotionMaskNoSenseArray[21] & 0xc0) > 0) {
                mMotionMask[9].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[9].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[16] & 0x3e) > 0 ||
                    (mMotionMaskNoSenseArray[18] & 0x03) > 0 ||
                    (mMotionMaskNoSenseArray[19] & 0xe0) > 0 ||
                    (mMotionMaskNoSenseArray[21] & 0x3e) > 0) {
                mMotionMask[10].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[10].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[16] & 0x01) > 0 ||
                    (mMotionMaskNoSenseArray[17] & 0xf0) > 0 ||
                    (mMotionMaskNoSenseArray[19] & 0x1f) > 0 ||
                    (mMotionMaskNoSenseArray[21] & 0x01) > 0 ||
                    (mMotionMaskNoSenseArray[22] & 0xf0) > 0) {
                mMotionMask[11].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[11].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // Rows 9 to 11, columns 0 to 4, as in the cell 12 toggle.
            if ((mMotionMaskNoSenseArray[22] & 0x0f) > 0 ||
                    (mMotionMaskNoSenseArray[23] & 0x80) > 0 ||
                    (mMotionMaskNoSenseArray[25] & 0xf8) > 0 ||
                    (mMotionMaskNoSenseArray[27] & 0x0f) > 0 ||
                    (mMotionMaskNoSenseArray[28] & 0x80) > 0) {
                mMotionMask[12].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[12].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[23] & 0x7c) > 0 ||
                    (mMotionMaskNoSenseArray[25] & 0x07) > 0 ||
                    (mMotionMaskNoSenseArray[26] & 0xc0) > 0 ||
                    (mMotionMaskNoSenseArray[28] & 0x7c) > 0) {
                mMotionMask[13].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[13].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            if ((mMotionMaskNoSenseArray[23] & 0x03) > 0 ||
                    (mMotionMaskNoSenseArray[24] & 0xe0) > 0 ||
                    (mMotionMaskNoSenseArray[26] & 0x3e) > 0 ||
                    (mMotionMaskNoSenseArray[28] & 0x03) > 0 ||
                    (mMotionMaskNoSenseArray[29] & 0xe0) > 0) {
                mMotionMask[14].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[14].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }

            // Last cell, rows 9 to 11, columns 15 to 19; bits past byte 29 never affect any
            // colour.
            if ((mMotionMaskNoSenseArray[24] & 0x1f) > 0 ||
                    (mMotionMaskNoSenseArray[26] & 0x01) > 0 ||
                    (mMotionMaskNoSenseArray[27] & 0xf0) > 0 ||
                    (mMotionMaskNoSenseArray[29] & 0x1f) > 0) {
                mMotionMask[15].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_select_color));
            } else {
                mMotionMask[15].setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.motion_mask_deselect_color));
            }
        }
    }
}
