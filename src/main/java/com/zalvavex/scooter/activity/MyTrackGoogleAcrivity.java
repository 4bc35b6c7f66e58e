/*
 * Subclass of MyTrackActivity with no members, so it behaves exactly like it.
 */
package com.zalvavex.scooter.activity;

public class MyTrackGoogleAcrivity extends MyTrackActivity {
}
