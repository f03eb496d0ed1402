/*
 * Resolves the SDK's resource names to Android resource IDs and pixel sizes and caches them in
 * public static fields that other code reads directly. Every lookup goes through the host app's
 * package name, so the kz_sdk_ resources must be present in that package. init() first forces the
 * shared Resources configuration to the orientation reported by PublicToolUtil, then reads the IDs
 * and dimensions, so orientation-specific dimens come from the forced orientation. getReId()
 * repeats the same orientation step before a single lookup, getStringValue() fetches string text
 * by name, and setSystemInfo() separately records the default display's pixel size and density.
 * Until init() runs, the int fields stay 0.
 */
package com.vellavik.usercentersdk.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * 资源管理类 用户中心sdk资源id及其他一些资源管理
 * 
 * sdk中的资源名以kz_sdk_作为前缀，资源id在init()时统一获取，使用时直接读取即可。
 *
 */
public class ResourceManager {
	/**
	 * Tag for this class's Log calls; it is public and not final, so any code can replace it.
	 */
	public static String TAG = "ResouceManage"; // TAG log打印用的
	/**
	 * When true, init() skips every lookup and keeps the fields' current values.
	 */
	private static boolean kz_sdk_res_inited = false;
	/**
	 * Set only by setSystemInfo() from the default display; 0 until then.
	 */
	private static int kz_sdk_screen_height = 0; //屏高
	private static int kz_sdk_screen_width = 0; //屏宽
	/**
	 * Scale factor from DisplayMetrics, e.g. 2.0 at 320 dpi; 0.0 until setSystemInfo() runs.
	 */
	private static float kz_sdk_screen_density;// 屏幕密度
	/**
	 * Most of these hold IDs from getIdentifier(), where 0 means the name was not found or init()
	 * has not run yet. floating_bar_height, kz_sdk_dialog_layout_width, the two prompt widths and
	 * kz_sdk_hint_dialog_layout_width_orientation instead hold pixel sizes already resolved from
	 * dimens.
	 */
	public static int kz_sdk_dialog_style, kz_sdk_bg_xml, splash_page,
			floating_bar_height, floating_toolbar_layout,floating_toolbar_bg_left,floating_toolbar_bg_right,
			kz_sdk_dialog_layout_width,floating_toggle_btn_bg, kz_sdk_login_dialog_xml,
			kz_sdk_login_dialog_userlist_xml, kz_sdk_login_dialog_user_account,
			kz_sdk_remember_account_imagebutton,
			kz_sdk_unremember_account_imagebutton, kz_sdk_logining_dialog_xml,
			kz_sdk_overseas_register_dialog_xml,kz_sdk_mobile_register_dialog_xml,
			kz_sdk_modify_password_dialog1_xml,kz_sdk_modify_password_dialog2_xml,
			kz_sdk_modify_password_dialog3_xml,kz_sdk_overseas_binding_dialog_xml,
			kz_sdk_existing_account_binding_dialog_xml,kz_sdk_visitor_prompt_dialog_xml,
			kz_sdk_account_info_dialog_xml,kz_sdk_third_party_account_info_dialog_xml,kz_sdk_close_floating_toolbar_dialog_xml,
			kz_sdk_prompt_dialog_layout_width_portrait,kz_sdk_prompt_dialog_layout_width_landscape,
			kz_sdk_hint_dialog_layout_width_orientation,kz_sdk_network_hint,kz_sdk_net_expection,
			kz_sdk_confirm,kz_sdk_account_is_exist,kz_sdk_input_illegal_hint,kz_sdk_register_fail,
			kz_sdk_register_success,kz_sdk_username_input_illegal,kz_sdk_input_confirm_password_text,
			kz_sdk_password_atypism_text,kz_sdk_old_password_error_text,kz_sdk_email_format_error_text,
			kz_sdk_password_illegal,kz_sdk_username_illegal,kz_sdk_username_password_no_null,
			kz_sdk_observe_term,kz_sdk_phone_input_hint_string,kz_sdk_lkTerm_string,kz_sdk_email_no_null,
			kz_sdk_email_verification_code_no_null, kz_sdk_account_password_not_match, kz_sdk_account_no_exist,
			kz_sdk_login_fail,kz_sdk_login_success,kz_sdk_verification_code_no_null,kz_sdk_account_password_no_null,
			kz_sdk_get_valicode_fail_string,kz_sdk_get_valicode_string,kz_sdk_string_message_code_has_send,
			kz_sdk_verification_code_prompt_1, kz_sdk_verification_code_error,kz_sdk_verification_code_prompt_3,
			kz_sdk_verification_code_prompt_4,kz_sdk_verification_code_prompt_5,kz_sdk_verification_code_prompt_6,
			kz_sdk_input_hint_string,kz_sdk_verification_code_get_in_string,kz_sdk_message_hint_string,
			kz_sdk_modify_password_fail,kz_sdk_modify_password_fail_1,kz_sdk_modify_password_hint_string,
			kz_sdk_input_limit,kz_sdk_input_unsame,kz_sdk_password_no_null,kz_sdk_input_old_password_text,
			kz_sdk_input_new_passwordHint_text,kz_sdk_input_confirm_passwordHint,kz_sdk_bind_mobile_success_hint,
			kz_sdk_account_is_bind,kz_sdk_string_account_binding_prompt_3,kz_sdk_string_account_binding_prompt_4,kz_sdk_string_account_binding_prompt_5,
			kz_sdk_string_account_binding_prompt_6,kz_sdk_string_account_binding_prompt_7,kz_sdk_bind_hint_string;
	
	/**
	 * Fills the static fields from the context's Resources; callers must run it before reading any
	 * of them, or they read 0.
	 */
	public static void init(Context context) {
		if (!kz_sdk_res_inited) {
			// updateConfiguration below changes this Resources object in place, so the forced
			// orientation also applies to later reads through it, not just to this method.
			Resources res = context.getResources();
			
			//--------------------------初始化横竖屏-------------------------------
			Configuration con = res.getConfiguration();
			// A landscape result forces landscape and a portrait result forces portrait. Any other
			// value leaves the current orientation as it is.
			switch (PublicToolUtil.getScreenOritation(context)) {
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				con.orientation = Configuration.ORIENTATION_LANDSCAPE;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				con.orientation = Configuration.ORIENTATION_PORTRAIT;
				break;
			}
			// Must run before the dimension reads below: dimens can have land and port variants,
			// and the getDimension calls pick the variant from the current configuration. Without
			// this step the widths follow the device's actual rotation instead of the orientation
			// PublicToolUtil reports.
			res.updateConfiguration(con, res.getDisplayMetrics());
			// -------------------------------------------------------------------------------------

			String rcIdClassName = context.getPackageName();
			Log.i(TAG, "--------------初始化resourcemanager" + rcIdClassName);
			splash_page = res.getIdentifier("kz_sdk_splash_layout", "layout", rcIdClassName);
			// getIdentifier() returns 0 for a missing name, and getDimension(0) throws
			// Resources.NotFoundException, so a missing dimen aborts init() partway through. The
			// cast truncates the float: 40.7px becomes 40, whereas getDimensionPixelSize() on the
			// lines below would round it to 41.
			floating_bar_height = (int) res.getDimension(res.getIdentifier("kz_sdk_floating_bar_height", "dimen", rcIdClassName));	
			floating_toolbar_bg_left = res.getIdentifier("kz_sdk_floating_view_toolbar_bg_left", "drawable", rcIdClassName); 
			floating_toolbar_bg_right = res.getIdentifier("kz_sdk_floating_view_toolbar_bg_right", "drawable", rcIdClassName); 
			floating_toolbar_layout = res.getIdentifier("kz_sdk_floating_toolbar_layout", "layout", rcIdClassName);
			// A pixel size, not a resource ID; getDimensionPixelSize() rounds and gives at least
			// 1px for a non-zero dimen.
			kz_sdk_dialog_layout_width = res.getDimensionPixelSize(res.getIdentifier("kz_sdk_dialog_layout_width", "dimen", rcIdClassName));
			floating_toggle_btn_bg = res.getIdentifier("kz_sdk_floating_toggle_button", "drawable", rcIdClassName);
			kz_sdk_bg_xml = res.getIdentifier("kz_sdk_bg", "layout", rcIdClassName);
			kz_sdk_login_dialog_xml = res.getIdentifier("kz_sdk_login_dialog", "layout", rcIdClassName);
			kz_sdk_login_dialog_userlist_xml = res.getIdentifier("kz_sdk_user_list", "layout", rcIdClassName);
			// Type "id", so this names a view inside a layout rather than a layout file.
			kz_sdk_login_dialog_user_account = res.getIdentifier("kz_sdk_userAccount", "id", rcIdClassName);
			kz_sdk_remember_account_imagebutton = res.getIdentifier("kz_sdk_remember_account", "drawable", rcIdClassName);
			kz_sdk_unremember_account_imagebutton = res.getIdentifier("kz_sdk_unremember_account", "drawable", rcIdClassName);
			kz_sdk_logining_dialog_xml = res.getIdentifier("kz_sdk_logining_dialog", "layout", rcIdClassName);
			kz_sdk_mobile_register_dialog_xml =  res.getIdentifier("kz_sdk_mobile_register_dialog", "layout", rcIdClassName);
			// Field and resource names differ for the three password dialogs: they map to
			// kz_sdk_get_message_verification, kz_sdk_reset_password and kz_sdk_reset_password2.
			kz_sdk_modify_password_dialog1_xml = res.getIdentifier("kz_sdk_get_message_verification", "layout", rcIdClassName);
			kz_sdk_modify_password_dialog2_xml = res.getIdentifier("kz_sdk_reset_password", "layout", rcIdClassName);
			kz_sdk_modify_password_dialog3_xml = res.getIdentifier("kz_sdk_reset_password2", "layout", rcIdClassName);
			kz_sdk_overseas_register_dialog_xml = res.getIdentifier("kz_sdk_overseas_register_dialog", "layout", rcIdClassName);
			kz_sdk_hint_dialog_layout_width_orientation = res.getDimensionPixelSize(res.getIdentifier("kz_sdk_hint_dialog_layout_width_orientation", "dimen", rcIdClassName));
			kz_sdk_overseas_binding_dialog_xml = res.getIdentifier("kz_sdk_overseas_binding_dialog", "layout", rcIdClassName);
			// Maps to kz_sdk_overseas_binding2_dialog, not to a name matching the field.
			kz_sdk_existing_account_binding_dialog_xml = res.getIdentifier("kz_sdk_overseas_binding2_dialog", "layout", rcIdClassName);
			// This style name has no kz_sdk_ prefix, so it must exist as dialogAct in the app's
			// package.
			kz_sdk_dialog_style = res.getIdentifier("dialogAct", "style", rcIdClassName);
			kz_sdk_visitor_prompt_dialog_xml = res.getIdentifier("kz_sdk_visitor_prompt_dialog", "layout", rcIdClassName);
			kz_sdk_account_info_dialog_xml = res.getIdentifier("kz_sdk_account_info_dialog", "layout", rcIdClassName);
			kz_sdk_third_party_account_info_dialog_xml = res.getIdentifier("kz_sdk_third_party_account_info_dialog", "layout", rcIdClassName);
			kz_sdk_close_floating_toolbar_dialog_xml = res.getIdentifier("kz_sdk_close_floating_toolbar_dialog", "layout", rcIdClassName);
			// Portrait and landscape widths are both read here in pixels, whatever the forced
			// orientation; nothing in this method picks between them.
			kz_sdk_prompt_dialog_layout_width_portrait = res.getDimensionPixelSize(res.getIdentifier("kz_sdk_prompt_dialog_layout_width_portrait", "dimen", rcIdClassName));
			kz_sdk_prompt_dialog_layout_width_landscape = res.getDimensionPixelSize(res.getIdentifier("kz_sdk_prompt_dialog_layout_width_landscape", "dimen", rcIdClassName));
			// For strings only the ID is stored, so the text is resolved when a caller reads it
			// and reflects the configuration at that moment.
			kz_sdk_network_hint = res.getIdentifier("kz_sdk_network_hint", "string", rcIdClassName);
			kz_sdk_net_expection = res.getIdentifier("kz_sdk_net_expection", "string", rcIdClassName);
			kz_sdk_confirm = res.getIdentifier("kz_sdk_confirm", "string", rcIdClassName);
			kz_sdk_account_is_exist = res.getIdentifier("kz_sdk_account_is_exist", "string", rcIdClassName);
			kz_sdk_input_illegal_hint = res.getIdentifier("kz_sdk_input_illegal_hint", "string", rcIdClassName);
			kz_sdk_register_fail = res.getIdentifier("kz_sdk_register_fail", "string", rcIdClassName);
			kz_sdk_register_success = res.getIdentifier("kz_sdk_register_success", "string", rcIdClassName);
			kz_sdk_username_input_illegal = res.getIdentifier("kz_sdk_username_input_illegal", "string", rcIdClassName);
			kz_sdk_input_confirm_password_text = res.getIdentifier("kz_sdk_input_confirm_password_text", "string", rcIdClassName);
			kz_sdk_password_atypism_text = res.getIdentifier("kz_sdk_password_atypism_text", "string", rcIdClassName);
			kz_sdk_email_format_error_text = res.getIdentifier("kz_sdk_email_format_error_text", "string", rcIdClassName);
			kz_sdk_password_illegal = res.getIdentifier("kz_sdk_password_illegal", "string", rcIdClassName);
			kz_sdk_username_illegal = res.getIdentifier("kz_sdk_username_illegal", "string", rcIdClassName);
			kz_sdk_username_password_no_null = res.getIdentifier("kz_sdk_username_password_no_null", "string", rcIdClassName);
			kz_sdk_observe_term = res.getIdentifier("kz_sdk_observe_term", "string", rcIdClassName);
			kz_sdk_phone_input_hint_string = res.getIdentifier("kz_sdk_phone_input_hint_string", "string", rcIdClassName);
			// The resource name is kz_sdk_lkTerm, without the _string suffix the field carries.
			kz_sdk_lkTerm_string = res.getIdentifier("kz_sdk_lkTerm", "string", rcIdClassName);
			kz_sdk_email_no_null = res.getIdentifier("kz_sdk_email_no_null", "string", rcIdClassName);
			kz_sdk_verification_code_no_null = res.getIdentifier("kz_sdk_verification_code_no_null", "string", rcIdClassName);
			kz_sdk_email_verification_code_no_null = res.getIdentifier("kz_sdk_email_verification_code_no_null", "string", rcIdClassName);
			kz_sdk_account_password_not_match = res.getIdentifier("kz_sdk_account_password_not_match", "string", rcIdClassName);
			kz_sdk_account_no_exist = res.getIdentifier("kz_sdk_account_no_exist", "string", rcIdClassName);
			kz_sdk_login_fail = res.getIdentifier("kz_sdk_login_fail", "string", rcIdClassName);
			kz_sdk_login_success = res.getIdentifier("kz_sdk_login_success", "string", rcIdClassName);
			kz_sdk_account_password_no_null = res.getIdentifier("kz_sdk_account_password_no_null", "string", rcIdClassName);
			kz_sdk_get_valicode_fail_string = res.getIdentifier("kz_sdk_get_valicode_fail_string", "string", rcIdClassName);
			kz_sdk_get_valicode_string = res.getIdentifier("kz_sdk_get_valicode_string", "string", rcIdClassName);
			kz_sdk_string_message_code_has_send = res.getIdentifier("kz_sdk_string_message_code_has_send", "string", rcIdClassName);
			kz_sdk_verification_code_prompt_1 = res.getIdentifier("kz_sdk_verification_code_prompt_1", "string", rcIdClassName);
			kz_sdk_verification_code_error = res.getIdentifier("kz_sdk_verification_code_error", "string", rcIdClassName);
			kz_sdk_verification_code_prompt_3 = res.getIdentifier("kz_sdk_verification_code_prompt_3", "string", rcIdClassName);
			kz_sdk_verification_code_prompt_4 = res.getIdentifier("kz_sdk_verification_code_prompt_4", "string", rcIdClassName);
			kz_sdk_verification_code_prompt_5 = res.getIdentifier("kz_sdk_verification_code_prompt_5", "string", rcIdClassName);
			kz_sdk_verification_code_prompt_6 = res.getIdentifier("kz_sdk_verification_code_prompt_6", "string", rcIdClassName);
			kz_sdk_input_hint_string = res.getIdentifier("kz_sdk_input_hint_string", "string", rcIdClassName);
			kz_sdk_verification_code_get_in_string = res.getIdentifier("kz_sdk_verification_code_get_in_string", "string", rcIdClassName);
			kz_sdk_message_hint_string = res.getIdentifier("kz_sdk_message_hint_string", "string", rcIdClassName);
			kz_sdk_modify_password_fail = res.getIdentifier("kz_sdk_modify_password_fail", "string", rcIdClassName);
			kz_sdk_modify_password_fail_1 = res.getIdentifier("kz_sdk_modify_password_fail_1", "string", rcIdClassName);
			kz_sdk_modify_password_hint_string = res.getIdentifier("kz_sdk_modify_password_hint_string", "string", rcIdClassName);
			kz_sdk_input_limit = res.getIdentifier("kz_sdk_input_limit", "string", rcIdClassName);
			kz_sdk_input_unsame = res.getIdentifier("kz_sdk_input_unsame", "string", rcIdClassName);
			kz_sdk_password_no_null = res.getIdentifier("kz_sdk_password_no_null", "string", rcIdClassName);
			kz_sdk_input_old_password_text = res.getIdentifier("kz_sdk_input_old_password_text", "string", rcIdClassName);
			kz_sdk_input_new_passwordHint_text = res.getIdentifier("kz_sdk_input_new_passwordHint_text", "string", rcIdClassName);
			kz_sdk_input_confirm_passwordHint = res.getIdentifier("kz_sdk_input_confirm_passwordHint", "string", rcIdClassName);
			kz_sdk_old_password_error_text = res.getIdentifier("kz_sdk_old_password_error_text", "string", rcIdClassName);
			kz_sdk_bind_mobile_success_hint = res.getIdentifier("kz_sdk_bind_mobile_success_hint", "string", rcIdClassName);
			kz_sdk_account_is_bind = res.getIdentifier("kz_sdk_account_is_bind", "string", rcIdClassName);
			kz_sdk_string_account_binding_prompt_3 = res.getIdentifier("kz_sdk_string_account_binding_prompt_3", "string", rcIdClassName);
			kz_sdk_string_account_binding_prompt_4 = res.getIdentifier("kz_sdk_string_account_binding_prompt_4", "string", rcIdClassName);
			kz_sdk_string_account_binding_prompt_5 = res.getIdentifier("kz_sdk_string_account_binding_prompt_5", "string", rcIdClassName);
			kz_sdk_string_account_binding_prompt_6 = res.getIdentifier("kz_sdk_string_account_binding_prompt_6", "string", rcIdClassName);
			kz_sdk_string_account_binding_prompt_7 = res.getIdentifier("kz_sdk_string_account_binding_prompt_7", "string", rcIdClassName);
			kz_sdk_bind_hint_string = res.getIdentifier("kz_sdk_bind_hint_string", "string", rcIdClassName); 
			kz_sdk_verification_code_prompt_1 = res.getIdentifier("kz_sdk_verification_code_prompt_1", "string", rcIdClassName); 
		}
	}

	/**
	 * 根据string文件中的key值获取相应的value值
	 * 
	 * @param context
	 * @param stringId
	 * @return
	 */
	public static String getStringValue(Context context, String stringId) {
		Resources res = context.getResources();
		String rcIdClassName = context.getPackageName();

		// An unknown key makes getIdentifier() return 0, and getString(0) then throws
		// Resources.NotFoundException rather than returning null.
		int id = res.getIdentifier(stringId, "string", rcIdClassName);
		// Unlike init() and getReId(), this path leaves the configuration's orientation untouched.
		return res.getString(id);
	}
	
	/**
	 * 根据类型 名称获取资源id的简洁方法....名称不一定限定字符串
	 * @param context
	 * @param type     如drawable ,string ,id, layout ,style ...
	 * @param stringId
	 * @return
	 */
	public static int getReId(Context context, String type,String stringId) {
		Resources res = context.getResources();
		String rcIdClassName = context.getPackageName();

		// Same forced-orientation step as init(). Resource IDs do not depend on configuration, so
		// this leaves the returned value unchanged; it affects how later value reads from this
		// Resources object choose variants.
		Configuration con = res.getConfiguration();
		switch (PublicToolUtil.getScreenOritation(context)) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			con.orientation = Configuration.ORIENTATION_LANDSCAPE;
			break;
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
			con.orientation = Configuration.ORIENTATION_PORTRAIT;
			break;
		}
		res.updateConfiguration(con, res.getDisplayMetrics());

		// Returns 0 when no resource of that type and name exists; callers must check before
		// passing it to a Resources getter.
		return res.getIdentifier(stringId, type, rcIdClassName);
	}


	/**
	 * 初始化屏幕宽高与密度
	 * 
	 * @param context
	 */
	public static void setSystemInfo(Context context) {
		Display mDisplay;
		// Reads the default display through the application context's WindowManager.
		mDisplay = ((WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final DisplayMetrics dis_Metrics = new DisplayMetrics();
		// Width and height follow the current rotation: a 1080x1920 panel gives width 1080 and
		// height 1920 in portrait, and the reverse in landscape, so call this again after a
		// rotation to refresh the fields.
		mDisplay.getMetrics(dis_Metrics);
		kz_sdk_screen_height = dis_Metrics.heightPixels;
		kz_sdk_screen_width = dis_Metrics.widthPixels;
		kz_sdk_screen_density = dis_Metrics.density;
		// Logs height before width, e.g. Screen Size=(1920, 1080) 3.0.
		Log.v(TAG, "Screen Size=("+kz_sdk_screen_height + ", " + kz_sdk_screen_width+") "+kz_sdk_screen_density);
	}

}
