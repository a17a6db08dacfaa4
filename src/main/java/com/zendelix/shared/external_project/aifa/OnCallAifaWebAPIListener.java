/*
 * Host contract for running Aifa web API calls by type and device id, and for setting or removing
 * one status callback.
 */
package com.zendelix.shared.external_project.aifa;

import android.os.Bundle;

public interface OnCallAifaWebAPIListener {
    void callAifaWebAPI(int iAPIType, long DeviceDSID,
                        Bundle extras, AifaWebAPI.AifaWebAPICallback aifaWebAPICallback);

    void setStatusCallback(AifaWebAPI.AifaWebAPIStatusCallback aifaWebAPIStatusCallback);

    void removeStatusCallback();
}
