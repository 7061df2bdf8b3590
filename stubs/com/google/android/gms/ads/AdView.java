/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves. It shows a
 * plain banner with the word "Ad" and loads nothing; a tap on it stands for an ad that the user
 * opened and closed again, so it calls the listener's onAdClosed().
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView implements View.OnClickListener {
	private AdRequest mRequest;
	private AdListener mListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(63, 81, 181));
		setOnClickListener(this);
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) mListener.onAdClosed();
	}
}
