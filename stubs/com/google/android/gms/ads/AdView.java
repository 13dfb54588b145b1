// Stand-in for the Google Mobile Ads SDK's AdView: it contacts nothing. Once loadAd is called it
// shows a plain "ad" banner, yellow while running and grey while paused; destroy removes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Extends TextView, unlike the SDK's AdView, which is a ViewGroup.
 */
public class AdView extends TextView {
	private boolean loaded=false;

	public AdView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	public void loadAd(AdRequest request) {
		loaded=true;
		setTextColor(Color.BLACK);
		setText("ad");
		resume();
	}

	public void pause() {
		if(loaded) setBackgroundColor(Color.LTGRAY);
	}

	public void resume() {
		if(loaded) setBackgroundColor(Color.YELLOW);
	}

	public void destroy() {
		loaded=false;
		setText("");
		setBackgroundColor(Color.TRANSPARENT);
	}
}
