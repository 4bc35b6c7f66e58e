/*
 * BaseFragment subclass with no overrides, so it creates no view of its own.
 */
package com.zalvavex.scooter.fragment;

public class PositionFragment extends BaseFragment {
}
