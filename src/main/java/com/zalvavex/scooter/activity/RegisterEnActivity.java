/*
 * Subclass of RegisterZhActivity with no members, inheriting everything unchanged.
 */
package com.zalvavex.scooter.activity;

public class RegisterEnActivity extends RegisterZhActivity {
}
