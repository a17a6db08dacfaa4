/*
 * Shows one camera preset slot as a row with add, delete and move buttons, and keeps that slot in
 * step with the camera through TestAPI calls. The slot index comes from the first PresetView
 * styleable attribute. It is zero-based inside the view and sent to the camera as index plus one.
 * Add opens a naming dialog, and Save there marks the slot filled and sends pstconfig with flag 0.
 * Delete sends pstconfig with flag 1 and empties the slot once the call completes. Move sends
 * gopst only while mName holds a name. Every request carries whatever mUid and mCid hold when it
 * is sent.
 */
package com.zendelix.shared.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.web.TestAPI;

public class PresetView extends LinearLayout {
    private ImageButton mPresetSave;
    private ImageButton mPresetDelete;
    private ImageButton mPresetAdd;
    private ImageButton mPresetMove;
    private Context mContext;
    private AttributeSet mAttrs;
    private String  mUid;
    private String mCid;
    private String mName;
    private int mStatus = 0;
    private EditText mEditText;
    /**
     * Zero-based slot index, default 0. Each half of mPresetImage has four entries, so the image
     * lookups reach only 0..3. For numero 2 the empty image is index 2, the filled image is index
     * 6, and the camera gets preset 3.
     */
    private int numero = 0;
    /**
     * The first four entries are the empty (disabled) looks and the last four the filled looks, so
     * a slot's image is numero or 4+numero.
     */
    private static final int mPresetImage[] = {R.drawable.btn_preset_1_dis, R.drawable.btn_preset_2_dis, R.drawable.btn_preset_3_dis, R.drawable.btn_preset_4_dis,
            R.drawable.btn_preset_1, R.drawable.btn_preset_2, R.drawable.btn_preset_3, R.drawable.btn_preset_4};

    private InputMethodManager imm;
    private AlertDialog.Builder builder;
    private EditText presetNameInput;
    /**
     * Built once in the constructor and reused for every Add press. presetNameInput keeps whatever
     * text was typed last time.
     */
    private AlertDialog d;

    public static enum Mode{
        ADD, DELETE, SAVE
    }

    public PresetView(Context context) {
        super(context);
        mContext = context;
    }

    public PresetView(final Context context, AttributeSet attrs) {
        super(context, attrs);
		mContext = context;
        mAttrs = attrs;
		TypedArray a = 
			context.getTheme().obtainStyledAttributes(
				attrs,
                R.styleable.PresetView,
				0, 
				0);
		try {
            // Index 0 is the first attribute declared in R.styleable.PresetView. If the attribute
            // is missing, the slot is 0.
            numero = a.getInteger(0, 0);
		} finally {
			// Done in finally so the TypedArray is recycled even if reading the attribute throws.
			a.recycle();
    }
    // In the layout editor preview nothing below runs, so no dialog, layout or listeners exist
    // there.
    if(!isInEditMode()) {

        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.builder = new AlertDialog.Builder(mContext);

        // The title ends in the one-based slot number, for example "...3" when numero is 2.
        this.builder.setTitle(getResources().getString(R.string.PTZ_Prest_Point) + (numero+1));
        this.presetNameInput = new EditText(mContext);

        // 1 is InputType.TYPE_CLASS_TEXT, a plain single-line text field.
        this.presetNameInput.setInputType(1);
        this.presetNameInput.setText(getResources().getString(R.string.PTZ_Prest_text)+(numero+1));
        this.builder.setView(presetNameInput);
        presetNameInput.requestFocus();
        presetNameInput.setCursorVisible(true);
        imm.showSoftInput(presetNameInput, InputMethodManager.SHOW_IMPLICIT);

        // The UI switches to the saved state before the request returns. A failed or refused save
        // turns the slot back to empty.
        this.builder.setPositiveButton(mContext.getString(R.string.AddCam15_Btn_Save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any text is accepted, empty included. With an empty name the slot still looks
                // filled, but the move button's check refuses to call gopst.
                mName = presetNameInput.getText().toString();
                mEditText.setText(mName);
                // 4+numero picks the filled image, and enabling the button lets the move listener
                // run.
                mPresetMove.setImageResource(mPresetImage[4+numero]);
                mPresetMove.setEnabled(true);
                mPresetDelete.setVisibility(View.VISIBLE);
                mPresetAdd.setVisibility(View.GONE);
                TestAPI testApi = new TestAPI();
                // The arguments are cid, uid, the name read back from mEditText (just set to
                // mName), the one-based slot and flag 0 for save; delete uses flag 1.
                testApi.pstconfig(mCid,
                        mUid,
                        mEditText.getText().toString(),
                        numero+1,
                        0, new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean obj) {
                                DBLog.d("testApi.remove", "onComplete "+obj);
                                // A false result is handled exactly like a transport failure,
                                // which reverts the optimistic UI change.
                                if (!obj) onFail();
                            }

                            @Override
                            public void onFail() {
                                DBLog.d("testApi.remove", "onFail");
                                // The slot goes back to empty, as a delete leaves it.
                                mPresetAdd.setVisibility(View.VISIBLE);
                                mPresetDelete.setVisibility(View.GONE);
                                mPresetMove.setImageResource(mPresetImage[numero]);
                                mEditText.setText("");
                                mName = null;
                            }
                        });
            }
        });

        this.builder.setNegativeButton(mContext.getString(R.string.Dialog_Btn_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                d.dismiss();
            }
        });
        d = this.builder.create();
        // ADJUST_RESIZE shrinks the dialog window to fit beside the soft keyboard rather than
        // letting the keyboard cover the input.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Inflating with this as the root attaches the row's children. The findViewById calls
        // below only work after this line.
        LayoutInflater.from(context).inflate(R.layout.preset_view,this);

        mPresetSave = (ImageButton)findViewById(R.id.sendSavePreset);
        mPresetDelete = (ImageButton)findViewById(R.id.sendDeletePreset);
        mPresetAdd = (ImageButton)findViewById(R.id.sendAddPreset);
        mEditText = (EditText)findViewById(R.id.preset_name);
        mPresetMove = (ImageButton)findViewById(R.id.sendMovePreset);
        // Every slot starts with its empty image; setText or isEmpty switches it later.
        mPresetMove.setImageResource(mPresetImage[numero]);

        mPresetMove.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only move to a preset that has been saved
                if(mName != null && !mName.isEmpty()) {
                        // Moves the camera to the one-based slot. The result is only logged and
                        // the UI does not change.
                        TestAPI testApi = new TestAPI();
                        testApi.gopst(mCid,
                                mUid,
                                numero + 1, new TestAPI.TestAPICallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean obj) {
                                        DBLog.d("testApi.gopst", "onComplete " + obj);
                                    }

                                    @Override
                                    public void onFail() {
                                        DBLog.d("testApi.gopst", "onFail");
                                    }
                                });
                    }
            }
        });
        mPresetAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opens the shared naming dialog; its Save button does the actual work.
            d.show();
            }
        });
        mPresetDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TestAPI testApi = new TestAPI();
                // An empty name with flag 1 clears the slot on the camera. Unlike save, the UI
                // changes only in onComplete and whatever the returned Boolean is; onFail leaves
                // the slot shown as filled.
                testApi.pstconfig(mCid,
                        mUid,
                        "",
                        numero+1,
                        1, new TestAPI.TestAPICallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean obj) {
                                DBLog.d("testApi.remove", "onComplete "+obj);
                                mPresetAdd.setVisibility(View.VISIBLE);
                                mPresetDelete.setVisibility(View.GONE);
                                mPresetMove.setImageResource(mPresetImage[numero]);
                                mEditText.setText("");
                                mName = null;
                            }

                            @Override
                            public void onFail() {
                                DBLog.d("testApi.remove", "onFail");
                            }
                        });
            }
        });
      }
    }

    public PresetView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not used; this goes through the two-argument path so the slot is read and
        // the buttons are wired.
        this(context,attrs);
    }

    public String getText() {
        // Null while the slot is empty, after a delete and after a refused save.
        return mName;
    }

    /**
     * true selects index numero and disables the move button. false selects index 4+numero and
     * enables the move button.
     */
    public void isEmpty(boolean empty) {
        // Worked case: empty false gives status 1, so the image index is 4*1+numero, 5 for numero
        // 1; empty true gives numero.
        int status = 0;
        if (!empty) {
            status = 1;
        }
        mPresetMove.setEnabled(!empty);
        mPresetMove.setImageResource(mPresetImage[4*status+numero]);
    }

    /**
     * 0 shows add; 1 and 2 both show delete. mPresetSave stays hidden in every branch, and any
     * other value changes nothing.
     */
    public void setStatus(int status) {
        if(status == 0) {
            mPresetAdd.setVisibility(View.VISIBLE);
            mPresetSave.setVisibility(View.GONE);
            mPresetDelete.setVisibility(View.GONE);
        }
        else if(status == 1) {
            mPresetAdd.setVisibility(View.GONE);
            mPresetSave.setVisibility(View.GONE);
            mPresetDelete.setVisibility(View.VISIBLE);
        }
        else if (status == 2){
            mPresetAdd.setVisibility(View.GONE);
            mPresetSave.setVisibility(View.GONE);
            mPresetDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored only; they are read each time a button sends a request.
     */
    public void setUCid(String uid, String cid) {
        mUid = uid;
        mCid = cid;
    }

    public void setText(String name) {
        // An empty name is ignored and leaves the current state. Only text, mName and image change
        // here; button visibility and whether move is enabled are left to setStatus and isEmpty.
        if (!name.isEmpty()) {
            mEditText.setText(name);
            mName = name;
            mPresetMove.setImageResource(mPresetImage[4 + numero]);
            DBLog.d("testApi.remove", "mPresetImage[4 + numero] " + mPresetImage[4 + numero] + " 4 + numero " + (4 + numero));
        }
    }

    public void setFilters(InputFilter[] filters) {
        // The filters apply to the row's name field, not to the dialog's presetNameInput.
        this.mEditText.setFilters(filters);
    }
}
