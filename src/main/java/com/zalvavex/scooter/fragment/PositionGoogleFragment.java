/*
 * Subclass of PositionFragment with no members, inheriting its behavior unchanged.
 */
package com.zalvavex.scooter.fragment;

public class PositionGoogleFragment extends PositionFragment {
}
