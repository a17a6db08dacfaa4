/*
 * Declares an empty fragment that adds nothing to the base Fragment class.
 */
package com.zendelix.pad;

import androidx.fragment.app.Fragment;

public class EventTimeWidgetFragment extends Fragment {
}
