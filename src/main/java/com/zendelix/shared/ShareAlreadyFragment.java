/*
 * Declares a fragment that adds nothing to the base Fragment class.
 */
package com.zendelix.shared;

import androidx.fragment.app.Fragment;

public class ShareAlreadyFragment extends Fragment {
}
