/*
 * Wraps an EditText in an inflated layout with a status image and two image buttons, configured
 * from XML attributes read in the two-argument constructor. Flags hide the status image or either
 * button, and the X button clears the text. When mFocuser is true, a custom touch handler takes
 * over focus, keyboard display and cursor placement. The public methods forward to the inner
 * EditText, so they need the layout inflated by the attribute constructor.
 */
package com.zendelix.shared.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendelix.R;
import com.zendelix.shared.application.MySpotCamGlobalVariable;

public class ExtendedEditTextView extends LinearLayout {
    private Context mContext;
    private LinearLayout mLayout;
    private ImageView mStatusImage;
    private EditText mEditText;
    private ImageButton mBollV;
    private ImageButton mBollX;

    private boolean mShowStatusImage;
    private boolean mFocuser;
    private int mStatusImageColor;
    private boolean mShowBollV;
    private boolean mShowBollX;
    private String mHint;
    private boolean mSingleLine;
    private int mBackgroundRef;
    private AttributeSet mAttrs;
    private MySpotCamGlobalVariable mGlobalAppliction;

    /**
     * This constructor only stores the context: nothing is inflated, so mEditText and mLayout stay
     * null and the forwarding methods cannot be used.
     */
    public ExtendedEditTextView(Context context) {
        super(context);
        mContext = context;
    }

    public ExtendedEditTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
        mAttrs = attrs;
        // Attributes are read by raw index, so each index must match the attribute's position in
        // the ExtendedEditTextView styleable array; for example, index 2 feeds the background and
        // index 3 feeds mFocuser.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExtendedEditTextView, 0, 0);
        try {
            mShowStatusImage = a.getBoolean(5, false);
            mFocuser = a.getBoolean(3, true);
            mStatusImageColor = a.getInteger(7, 0);
            mShowBollV = a.getBoolean(0, false);
            mShowBollX = a.getBoolean(1, false);
            mHint = a.getString(4);
            mSingleLine = a.getBoolean(6, false);
            // When the attribute is absent, the rectangle drawable becomes the background.
            mBackgroundRef = a.getResourceId(2, R.drawable.edittext_rectangle_background);
        } finally {
            a.recycle();
        }
        // Passing this as the root attaches the inflated views to this layout, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.extended_edittext_view, this);
        mLayout = (LinearLayout) findViewById(R.id.extended_edittext_layout);
        mLayout.setBackgroundResource(mBackgroundRef);
        mStatusImage = (ImageView) findViewById(R.id.statusImage);
        mEditText = (EditText) findViewById(R.id.customEditText);
        mEditText.setSingleLine(mSingleLine);

        mBollV = (ImageButton) findViewById(R.id.bollV);
        mBollX = (ImageButton) findViewById(R.id.bollX);

        if(!mShowStatusImage) {
            mStatusImage.setVisibility(View.GONE);
        }

        if (!mShowBollV) {
            mBollV.setVisibility(View.GONE);
        }

        if(!mShowBollX) {
            mBollX.setVisibility(View.GONE);
        }

        mEditText.setHint(mHint);

        if (mFocuser) {

            mEditText.setOnTouchListener(new OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    final EditText edittext = (EditText) v;

                    // Posting defers focus and the soft keyboard until after this event is
                    // handled; a runnable is posted for every touch event, not only the first
                    // press.
                    edittext.post( new Runnable() {
                        public void run() {
                            edittext.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(edittext, 0);
                        }
                    });

                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // event coordinate with taping an offset
                        final Layout layout = edittext.getLayout();
                        float x = event.getX() + v.getScrollX();
                        // The y coordinate is moved into text space by removing the top padding
                        // and adding the scroll, then mapped to a line.
                        int line = layout.getLineForVertical((int) (event.getY() - edittext.getTotalPaddingTop() + v.getScrollY()));
                        int offset=layout.getOffsetForHorizontal(line, x);
                        // The else pairs with the inner if. With text abc, a touch past the end of
                        // the line gives offset 3 and selection 3, while a touch nearest offset 2
                        // inside the line gives selection 1. Offset 0 sets no selection.
                        if(offset>0)
                            if(x > layout.getLineMax(line))
                            edittext.setSelection(offset);   //touch was at end of text
                        else
                            edittext.setSelection(offset-1);
                    }
                    // Consuming every event stops the EditText's own touch handling, which is why
                    // focus and selection are done by hand above.
                    return true;

                }
            });

        } else {
            // mFocuser is false on this branch, so the field cannot take focus.
            mEditText.setFocusable(mFocuser);
        }

        mBollX.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing through setText notifies any added TextWatcher.
                mEditText.setText("");
            }
        });
    }

    public ExtendedEditTextView(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs);
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    public int getInputType() {
        return mEditText.getInputType();
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public String getHint() {
        return mHint;
    }

    /**
     * A background set in XML wins: resId is used only when the attribute at index 2 is absent.
     */
    public void setBackgroundResource(int resId) {
        TypedArray temp = mContext.getTheme().obtainStyledAttributes(mAttrs, R.styleable.ExtendedEditTextView, 0, 0);
        mBackgroundRef = temp.getResourceId(2, resId);
        temp.recycle();
        mLayout.setBackgroundResource(mBackgroundRef);
    }

    /**
     * Only the inner EditText changes state; the container and the image buttons keep theirs.
     */
    public void setEnabled(boolean enabled) {
        mEditText.setEnabled(enabled);
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }
    public void addTextChangedListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    /**
     * This returns the inner EditText's text direction; ld below returns its layout direction.
     */
    public int td() { return mEditText.getTextDirection(); };

    public int ld() { return mEditText.getLayoutDirection(); };
}
