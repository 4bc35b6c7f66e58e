/*
 * Subclass of RetrievePasswordZhActivity with no members, inheriting everything unchanged.
 */
package com.zalvavex.scooter.activity;

public class RetrievePasswordEnActivity extends RetrievePasswordZhActivity {
}
