/*
 * Single-method callback telling the implementer to refresh its list view.
 */
package com.example.hotstreet.activity.inter;

public interface INotifyListener {
	void notifyListView();
}
