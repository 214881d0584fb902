/*
 * Reports a network call's outcome: response text, or an int failure code.
 */
package com.example.hotstreet.utils;

/* 
 * @FunctionDescription 访问网络返回数据接口
 */
public interface DataCallBack {
	void onSuccessful(String result);

	void onFailure(int code);
}
