package com.pelderen;

import android.support.v4.app.Fragment;

/**
 * The tab that the main screen adds when the user's rights leave it no other tab. This version
 * keeps no messages, so the page is empty.
 */
public class MessageFragment extends Fragment {
}
