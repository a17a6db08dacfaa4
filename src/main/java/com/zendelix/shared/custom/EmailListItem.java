/*
 * Serializable entry pairing an email address with an enabled flag; the flag starts false and the
 * address null until set.
 */
package com.zendelix.shared.custom;

import java.io.Serializable;

public class EmailListItem implements Serializable {
    private boolean mEnable = false;
    private String mEmail;

    public boolean isEnable(){
        return mEnable;
    }

    public void setEnable(boolean enable){
        mEnable = enable;
    }

    public void setEmail(String email){
        mEmail = email;
    }

    public String getEmail(){
        return mEmail;
    }
}
