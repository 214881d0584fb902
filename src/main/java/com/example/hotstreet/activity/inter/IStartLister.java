/*
 * No-argument callback, mStartActivity, fired when the page should move on.
 */
package com.example.hotstreet.activity.inter;

/* 
 * @FunctionDescription 监听页面切换接口
 */
public interface IStartLister {
	void mStartActivity();
}
