package com.zendelix.shared.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendelix.R;
import com.zendelix.shared.DBLog;
import com.zendelix.shared.custom.ShareListData;

/**
 * Row widget that inflates extended_text_compound_view into itself. Checkbox, mRemoveButton and send-again
 * events go to the callback as a Bundle together with mPosition.
 */
public class ExtendedTextCompoundView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private String mHint;
    private TextView mTextView;

    private boolean mShowStatusImage;
    private int mStatusImageColor;

    private boolean mShowMoreButton;
    private boolean mShowRemoveButton;

    private int mBackgroundRef;
    private LinearLayout mLayout;  //the full top layout
    private ImageView mStatusImage;
    private ImageButton mMoreButton;
    private ImageButton mRemoveButton;
    private CheckBox mCheckBox;

    private ImageButton mSendAgainBtn;
    private RelativeLayout mLowerLayout;  //relative layout below the base

    private boolean mMoreExpanded;

    //callback object
    private ExtendedTextCompoundViewCallback mCallback;

    private int mPosition;
    private Context mContext;

    /**
     * Inflates nothing, so every child view field stays null. The setters below work only on views
     * built through the attribute constructor.
     */
    public ExtendedTextCompoundView(Context context) {
        super(context);
        mContext = context;
    }

    //called when inflating from xml layout
    public ExtendedTextCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Values are read by positional index into the ExtendedEditTextView styleable. Each index
        // must match where that attribute sits in the styleable, so reordering the declared
        // attributes changes which value lands in each field.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExtendedEditTextView, 0, 0);

        try {
            //get attributes from layout xml
            mShowStatusImage = a.getBoolean(5, false);
            mStatusImageColor = a.getInteger(7, 0);  //get int index
            mShowMoreButton = a.getBoolean(0, false);
            mShowRemoveButton = a.getBoolean(1, false);
            mHint = a.getString(4);
            mBackgroundRef = a.getResourceId(2, R.drawable.edittext_rectangle_background); //solid shape (default)
        } finally {
            // Recycling in finally returns the TypedArray to its pool even when a read throws.
            a.recycle();
        }


        //inflate the layout from code into the parent container view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children to this LinearLayout, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.extended_text_compound_view, this);

        //point references to the compound view objects
        mLayout = (LinearLayout) findViewById(R.id.extended_edittext_layout1);
        mLayout.setBackgroundResource(mBackgroundRef);
        mStatusImage = (ImageView) findViewById(R.id.statusImage1);
        mTextView = (TextView) findViewById(R.id.customTextView1);
        mMoreButton = (ImageButton) findViewById(R.id.bollV1);
        mRemoveButton = (ImageButton) findViewById(R.id.bollX1);
        mLowerLayout = (RelativeLayout) findViewById(R.id.lower_linear_layout1);
        mCheckBox = (CheckBox) findViewById(R.id.checkBox1);
        mSendAgainBtn = (ImageButton) findViewById(R.id.sendAgainBtn1);

        //set some behavior for the image buttons
        mMoreButton.setFocusable(false);
        // The buttons take no focus, so focus stays with the enclosing view while their click
        // listeners still fire.
        mMoreButton.setFocusableInTouchMode(false);
        mRemoveButton.setFocusable(false);
        mRemoveButton.setFocusableInTouchMode(false);

        //for the send again btn
        mSendAgainBtn.setFocusable(false);
        mSendAgainBtn.setFocusableInTouchMode(false);
        //for vbtn toggle
        mMoreExpanded = false;
        mCallback = null;
        // Starts collapsed, matching mMoreExpanded == false; the mMoreButton listener flips both together.
        mLowerLayout.setVisibility(GONE);

        if (mShowStatusImage) {
            // A color index of 0, or anything other than 1 or 2, shows the white dot.
            setStatusImageColor(mStatusImageColor); //set the color
            mStatusImage.setVisibility(View.VISIBLE);
        } else {
            mStatusImage.setVisibility(GONE);
        }
        if (mShowMoreButton) {
            mMoreButton.setImageResource(R.drawable.boll_v);
            mMoreButton.setVisibility(View.VISIBLE);
        } else {
            mMoreButton.setVisibility(GONE);
        }

        // mRemoveButton is only hidden here; when the flag is true it keeps the visibility set in the
        // inflated layout.
        if (!mShowRemoveButton) {
            mRemoveButton.setVisibility(GONE);
        }

        //set hint on text layout
        mTextView.setHint(mHint);

        //mRemoveButton click
        mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View currentView) {
                if (mCallback != null) {
                    Bundle bundle = new Bundle();
                    // The keys "fieldtext" and "checked" are the same in all three callbacks; the
                    // app reads them by these names.
                    bundle.putString("fieldtext", (String) mTextView.getText());
                    bundle.putBoolean("checked", mCheckBox.isChecked());
                    mCallback.onRemoveCallbackEvent(bundle, mPosition); //app level implementation
                }
            }
        });

        //mMoreButton click, internal only
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View currentView) {
                // Only toggles the lower panel and icon, with no callback. It works whether or not
                // mShowMoreButton was set.
                if (mMoreExpanded) {
                    mMoreButton.setImageResource(R.drawable.boll_v);
                    mLowerLayout.setVisibility(View.GONE);

                } else {
                    mMoreButton.setImageResource(R.drawable.boll_v_o);
                    mLowerLayout.setVisibility(View.VISIBLE);
                }
                mMoreExpanded = !mMoreExpanded;  //flag the state

            }
        });

        //send again button
        mSendAgainBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("fieldtext", (String) mTextView.getText());
                    bundle.putBoolean("checked", mCheckBox.isChecked());
                    mCallback.onSendAgainCallbackEvent(bundle, mPosition);
                }
            }
        });

        //set trigger to listen to change
        mCheckBox.setOnCheckedChangeListener(this);
    }

    //delegates to the two-argument constructor, the style is ignored
    public ExtendedTextCompoundView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }


    //CheckBox callback listener
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // This also fires when setCheckBox changes the state, so programmatic updates reach the
        // callback too.
        if (mCallback != null) {
            //send update to app
            Bundle bundle = new Bundle();
            bundle.putBoolean("checked", isChecked);
            bundle.putString("fieldtext", (String) mTextView.getText());
            mCallback.onCheckBoxCallback(bundle, mPosition);
        }
    }

    public void setCheckBox(boolean flag) {
        // If flag differs from the current state, onCheckedChanged runs and the callback is
        // notified.
        mCheckBox.setChecked(flag);
    }

    /**
     * 0 - white
     * 1 - red (blocked)
     * 2 - green (shared)
     */
    public void setStatusImageColor(int statusIndex) {
        ShareListData.ShareStatusEnum status;
        // Maps 1 to BLOCKED, 2 to SHARED, and every other value, including negatives, to NOTYET.
        switch (statusIndex) {
            case 1:
                status = ShareListData.ShareStatusEnum.BLOCKED;
                break;
            case 2:
                status = ShareListData.ShareStatusEnum.SHARED;
                break;
            case 0:
            default:
                status = ShareListData.ShareStatusEnum.NOTYET;
                break;
        }
        setStatusImageColor(status);
    }

    //set the status image, 1 of 3 colors
    public void setStatusImageColor(ShareListData.ShareStatusEnum status) {
        if (status == null) {
            DBLog.d(this.getClass().getName(), "status=" + status);
        }
        //update the internal index value var
        switch (status) {
            case NOTYET:
                // Keeps mStatusImageColor on the same 0/1/2 scale that the int overload accepts.
                mStatusImageColor = 0;
                mStatusImage.setImageResource(R.drawable.dot_w);
                break;
            case BLOCKED:
                mStatusImageColor = 1;
                mStatusImage.setImageResource(R.drawable.dot_r);
                break;
            case SHARED:
                mStatusImageColor = 2;
                mStatusImage.setImageResource(R.drawable.dot_g);
                break;
            default:
                break;
        }
    }

    public void setText(String value) {
        mTextView.setText(value);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    //custom callback interface definition from the compound view class to our app class for handling events
    public interface ExtendedTextCompoundViewCallback {
        //callback the checkbox event
        void onCheckBoxCallback(Bundle bundle, int position);

        //callback the mRemoveButton event
        void onRemoveCallbackEvent(Bundle bundle, int position);

        //send again method
        void onSendAgainCallbackEvent(Bundle bundle, int position);
    }

    /**
     * Passing null stops all three event reports; the listeners check for null first.
     */
    public void setCallback(ExtendedTextCompoundViewCallback callbackInterfaceObj) {
        this.mCallback = callbackInterfaceObj;
    }

    //set the position passed along with the callbacks
    public void setPosition(int pos) {
        // Sent unchanged with every callback. It is 0 until set.
        this.mPosition = pos;
    }

}
