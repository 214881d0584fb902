/*
 * Shows a list of city names and returns the tapped one to the calling screen with result code 99.
 * The names come from one comma-separated string resource split into an array. The adapter and the
 * click handler both use that array, so a list position is the same array slot.
 */
package com.example.hotstreet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.hotstreet.R;

/** 选择城市，结果码 99，"lngCityName" 为所选城市 */
public class ActivitySelectCity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		// A resource of "A,B,C" gives three rows; the array is final so the anonymous click
		// listener can index it by position.
		final String[] citys = getString(R.string.citys).split(",");
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, R.id.name, citys));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("lngCityName", citys[position]);
				setResult(99, data);
				finish();
			}
		});
		// Going back this way finishes without calling setResult, so the caller gets the default
		// canceled result and no "lngCityName" extra.
		findViewById(R.id.imgback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
