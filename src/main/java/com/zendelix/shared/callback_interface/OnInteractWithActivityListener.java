/*
 * Single-method callback contract for passing a Bundle of data to whatever implements it.
 */
package com.zendelix.shared.callback_interface;

import android.os.Bundle;

public interface OnInteractWithActivityListener {
    public void sendData(Bundle data);
}
