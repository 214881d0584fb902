/*
 * Single-method callback that implementers receive when a login attempt fails.
 */
package com.example.hotstreet.activity.inter;

public interface ILoginLister {

	void onLoginFailed();
}
