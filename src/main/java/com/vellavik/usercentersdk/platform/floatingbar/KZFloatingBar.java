package com.vellavik.usercentersdk.platform.floatingbar;

import android.content.Context;

/**
 * The floating bar over the game window, in one corner. Created hidden.
 */
public class KZFloatingBar {

	public enum POSITION {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	private final Context mContext;
	private final POSITION mPosition;
	private boolean mShowing = false;

	private KZFloatingBar(Context context, POSITION position) {
		mContext = context;
		mPosition = position;
	}

	public static KZFloatingBar create(Context context, POSITION position) {
		return new KZFloatingBar(context, position);
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void hide() {
		mShowing = false;
	}
}
