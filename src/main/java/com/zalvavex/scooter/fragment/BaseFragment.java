/*
 * Fragment subclass with no members, the common parent of ChatRoomFragment, MineFragment and
 * PositionFragment.
 */
package com.zalvavex.scooter.fragment;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
