/*
 * Subclass of TravelRecordService with no members, inheriting its binding behavior unchanged.
 */
package com.zalvavex.scooter.service;

public class TravelGoogleRecordService extends TravelRecordService {
}
