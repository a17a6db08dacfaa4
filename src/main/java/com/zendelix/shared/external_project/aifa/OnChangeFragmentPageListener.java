/*
 * Host callback that switches flow pages; the fragments here pass the target as the int "page_id".
 */
package com.zendelix.shared.external_project.aifa;

import android.os.Bundle;

public interface OnChangeFragmentPageListener {
    void changePage(Bundle data);
}
