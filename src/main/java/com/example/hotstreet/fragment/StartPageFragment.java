/*
 * Shows one start page: a full image plus a button that opens the login screen. The drawable and
 * the button's visibility are fixed when the fragment is built. They are applied each time its
 * view is created, so every page can share one layout.
 */
package com.example.hotstreet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.hotstreet.R;
import com.example.hotstreet.activity.LoginActivity;

public class StartPageFragment extends Fragment{

	private ImageView mImageView;
	private Button mButton;
	private int mDrawableID;
	private int mVisibility;
	
	/**
	 * drawableID must name a drawable resource. visibility goes straight to setVisibility, so it
	 * must be View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public StartPageFragment(int drawableID,int visibility) {
		this.mDrawableID=drawableID;
		this.mVisibility=visibility;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_start_page, container,false);
		mImageView = (ImageView) rootView.findViewById(R.id.start_fragment_image);
		mImageView.setImageDrawable(getResources().getDrawable(mDrawableID));
		mButton = (Button) rootView.findViewById(R.id.start_fragment_but);
		mButton.setVisibility(mVisibility);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launches LoginActivity on top of the host activity; the host is not finished
				// here.
				Intent intent=new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				
			}
		});
		return rootView;
	}
}
