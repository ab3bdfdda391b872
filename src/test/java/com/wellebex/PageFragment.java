package com.wellebex;

import android.support.v4.app.Fragment;

/** The "page" template of the tests' template.xml. */
public class PageFragment extends Fragment {
}
