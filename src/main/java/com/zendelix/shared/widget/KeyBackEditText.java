package com.zendelix.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

//Custom Edittext class, use for capturing the back key.
public class KeyBackEditText extends AppCompatEditText {
    //callback assign to this object, (use java interface here)
    private KeyPressedInterface mKeyCallback;


    public KeyBackEditText(Context context) {
        super(context);
    }

    public KeyBackEditText(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    public KeyBackEditText(Context context, AttributeSet attribs, int defStyleID) {
        super(context, attribs, defStyleID);
    }

    //define java interface
    public interface KeyPressedInterface {
        public void onKeyBackPressed();
    }

    //method to set the callback
    public void setKeyCallback(KeyPressedInterface callbackObj) {
        // null restores default back handling.
        this.mKeyCallback = callbackObj;
    }

    //after the back key is pressed we consume the event to manage
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        // Runs before the IME sees the key, so back reaches the callback even while the soft
        // keyboard is open. Only the up event calls onKeyBackPressed, so one press runs it once.
        boolean ret = false;
        if (mKeyCallback != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mKeyCallback.onKeyBackPressed();
                }
                // Consumes the event, so the IME and the default back handling never receive it.
                ret = true;
            } else {
                ret = super.dispatchKeyEventPreIme(event);
            }
        } else {
            ret = super.dispatchKeyEventPreIme(event);
        }
        return ret;
    }
}
