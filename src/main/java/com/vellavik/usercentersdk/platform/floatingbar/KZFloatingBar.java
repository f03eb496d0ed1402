/*
 * Puts a small overlay into a game activity's content, pinned to the corner chosen at creation.
 * Four tagged views share one click handler. The toggle opens and closes the toolbar; each other
 * button collapses the toolbar first, then opens the user centre, the website screen or the close
 * dialog. The inflated view lives as long as this object, so show and hide attach and detach the
 * same view.
 */
package com.vellavik.usercentersdk.platform.floatingbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.platform.floatingbar.function.OfficialWebsiteActivity;
import com.vellavik.usercentersdk.util.FunctionConfig;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.widget.WrapperActivity;

/**
 * The floating bar over the game window, in one corner: a toggle that opens the toolbar with the
 * user centre, the official website and the close-floating-bar dialog. Created hidden.
 */
public class KZFloatingBar implements View.OnClickListener {

	public enum POSITION {
		LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
	}

	private final Activity mActivity;
	private final View mView;
	private final View mToolbar;
	private final int mGravity;

	private KZFloatingBar(Activity activity, POSITION position) {
		mActivity = activity;
		// For example, RIGHT_BOTTOM gives left false and top false, so mGravity becomes RIGHT |
		// BOTTOM. The same left flag also picks the toolbar background below.
		boolean left = position == POSITION.LEFT_TOP || position == POSITION.LEFT_BOTTOM;
		boolean top = position == POSITION.LEFT_TOP || position == POSITION.RIGHT_TOP;
		mGravity = (left ? Gravity.LEFT : Gravity.RIGHT) | (top ? Gravity.TOP : Gravity.BOTTOM);
		// The view is inflated with no parent, so nothing appears until show attaches it.
		mView = activity.getLayoutInflater().inflate(ResourceManager.floating_toolbar_layout, null);
		// Views are looked up by tag, not id, and onClick tells the buttons apart by these same
		// tag strings.
		mToolbar = mView.findViewWithTag("kz_sdk_floating_toolbar_layout");
		mToolbar.setBackgroundResource(left ? ResourceManager.floating_toolbar_bg_left
				: ResourceManager.floating_toolbar_bg_right);
		mView.findViewWithTag("kz_sdk_floating_toggle").setBackgroundResource(ResourceManager.floating_toggle_btn_bg);
		for (String tag : new String[] { "kz_sdk_floating_toggle", "kz_sdk_floating_user_center",
				"kz_sdk_floating_official_website", "kz_sdk_floating_hide" })
			mView.findViewWithTag(tag).setOnClickListener(this);
	}

	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public static KZFloatingBar create(Context context, POSITION position) {
		return new KZFloatingBar((Activity) context, position);
	}

	/**
	 * The bar counts as showing exactly when the view is attached to a parent.
	 */
	public boolean isShowing() {
		return mView.getParent() != null;
	}

	/**
	 * The guard keeps a second show from adding the view again; the view would already have a
	 * parent, which addView refuses.
	 */
	public void show() {
		if (!isShowing())
			mActivity.addContentView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ResourceManager.floating_bar_height, mGravity));
	}

	/**
	 * hide detaches the view from whatever parent holds it. The view is kept, so a later show can
	 * attach it again.
	 */
	public void hide() {
		if (isShowing())
			((ViewGroup) mView.getParent()).removeView(mView);
	}

	@Override
	public void onClick(View v) {
		if (v.getTag().equals("kz_sdk_floating_toggle")) {
			// The toggle only flips the toolbar between VISIBLE and GONE, and returns before the
			// other branches.
			mToolbar.setVisibility(mToolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		// Every other button first collapses the toolbar, so it is closed when the new screen or
		// dialog opens.
		mToolbar.setVisibility(View.GONE);
		if (v.getTag().equals("kz_sdk_floating_user_center")) {
			KZSdkPlatform.getInstance().userCenter(mActivity);
		}
		if (v.getTag().equals("kz_sdk_floating_official_website")) {
			mActivity.startActivity(new Intent(mActivity, OfficialWebsiteActivity.class));
		}
		if (v.getTag().equals("kz_sdk_floating_hide")) {
			mActivity.startActivity(new Intent(mActivity, WrapperActivity.class).putExtra(FunctionConfig.FUNCTION_CODE, FunctionConfig.FUNCTION_CODE_GOOGLE_CLOSEFLOATINGBARDIALOG));
		}
	}
}
