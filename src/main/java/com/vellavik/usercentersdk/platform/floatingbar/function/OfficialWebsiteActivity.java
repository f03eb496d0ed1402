/*
 * Shows a web page full screen inside the SDK's web view layout, and shows the floating bar again
 * once the page is gone. onCreate sets the orientation from the stored screen orientation and
 * stores the display size in the shared UserInforApplication singleton. It then inflates the
 * layout by resource name, sizes it to that stored size and passes it to showForumTab, which loads
 * the page and wires the close button. Closing calls finish, after which onDestroy asks
 * KZSdkPlatform to show the floating bar.
 */
package com.vellavik.usercentersdk.platform.floatingbar.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.ui.WebViewWrapper;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.UserInforApplication;

public class OfficialWebsiteActivity extends FragmentActivity
{
	private Activity mActivity;
	private View mCurrentContenView = null;

	public OfficialWebsiteActivity()
	{
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity = this;

		// Only in landscape may the Support_Rotate meta-data widen it to
		// sensor landscape, otherwise the stored value is applied unchanged.
		if (UserInforApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			// Sensor-driven landscape when rotation is enabled in the manifest meta-data
			if (Boolean.valueOf(PublicToolUtil.getMeteDataByKey(mActivity, "Support_Rotate")))
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				mActivity.setRequestedOrientation(UserInforApplication.getInstance().getmScreenOrientation());
		}
		else
		{
			mActivity.setRequestedOrientation(UserInforApplication.getInstance().getmScreenOrientation());
		}

		// The measured size is written back to the shared singleton, and the content view below is
		// sized from those stored values rather than from dm directly.
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		UserInforApplication.getInstance().setmScreenWidth(dm.widthPixels);
		UserInforApplication.getInstance().setmScreenHeight(dm.heightPixels);

		// The layout is found by name at run time, and getIdentifier returns 0 when the app
		// package has no layout of that name.
		int layoutID = mActivity.getResources().getIdentifier("kz_sdk_webview_layout", "layout",
				mActivity.getPackageName());

		View view = getLayoutInflater().inflate(layoutID, null);

		setContentView(view, new RelativeLayout.LayoutParams(UserInforApplication.getInstance().getmScreenWidth(),
				UserInforApplication.getInstance().getmScreenHeight()));

		showForumTab(view);
	}

	private void showForumTab(View view)
	{
		// URLUtil.isNetworkUrl accepts only http and https addresses, so any other string is
		// replaced by an empty one before loading.
		String url = "http://www.official-site.example";
		if (!URLUtil.isNetworkUrl(url))
			url = "";
		WebViewWrapper webViewContent = (WebViewWrapper) view
				.findViewWithTag("kz_sdk_webview_content");
		webViewContent.loadUrl(url);
		// Close only finishes the activity, and the floating bar is restored later in onDestroy.
		view.findViewWithTag("kz_sdk_webview_close_btn").setOnClickListener(v -> finish());
		setSelectedContentView(view);
	}

	/**
	 * Makes view the visible content and hides the one shown before it. Passing null or the view
	 * already current changes nothing, so a repeat call with the same view does nothing.
	 */
	private void setSelectedContentView(View view)
	{
		if ((view == null) || (view == this.mCurrentContenView))
			return;
		if (mCurrentContenView != null)
		{
			// The previous view keeps its layout space but is hidden.
			this.mCurrentContenView.setVisibility(View.INVISIBLE);
		}
		this.mCurrentContenView = view;
		this.mCurrentContenView.setVisibility(View.VISIBLE);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// This runs however the activity ended (close button, back or the system), so the floating
		// bar comes back in each of these cases.
		KZSdkPlatform.getInstance().showFloatingBar();
	}
}
