/*
 * Paired callbacks that bracket a load: mStartLoading at the start, mStopLoading when it ends.
 */
package com.example.hotstreet.utils;

public interface IWebLoadingListener {

	void mStartLoading();

	void mStopLoading();
}
