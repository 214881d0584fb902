package com.example.hotstreet.activity;

import android.app.Activity;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {

}
