/*
 * Test screen that wires buttons to ReYun analytics calls: onCreate makes this activity the click
 * listener for fourteen views, onResume restarts the ReYunGame heartbeat, and onClick sends one
 * SDK call or call pair per view id. Game events go through ReYunGame and tracking events through
 * ReYunTrack, and each family has its own init button that passes the app key and channel id.
 * Account and order ids are random numbers from 1000000 to 1999999, so repeated clicks usually
 * report different accounts.
 */
package com.example.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.vellavik.android.w8.R;
import com.reyun.common.ReYunConst;
import com.reyun.sdk.ReYunGame;
import com.reyun.sdk.ReYunTrack;

public class MainActivity extends Activity implements View.OnClickListener
{
	private static final String ReYunAppKey = "YOUR_REYUN_APP_KEY";
	// 渠道ID
	private static final String ReYunChannelID = "320110";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the layout and before any SDK call, so every init that onClick triggers later
		// runs with debug mode already switched on.
		ReYunConst.DebugMode = true;
		this.setContentView(R.layout.ab__evaluation);
		// 初始化方法控件
		this.findViewById(com.peltetro.sdk.R.bool.abc_action_bar_embed_tabs).setOnClickListener(this);
		this.findViewById(com.peltetro.sdk.R.bool.abc_allow_stacked_button_bar).setOnClickListener(this);
		this.findViewById(com.peltetro.sdk.R.bool.abc_config_actionMenuItemAllCaps).setOnClickListener(this);
		this.findViewById(com.peltetro.sdk.R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent).setOnClickListener(this);
		this.findViewById(io.rong.imlib.R.bool.rc_typing_status).setOnClickListener(this);
		this.findViewById(com.peltetro.sdk.R.bool.abc_config_closeDialogWhenTouchOutside).setOnClickListener(this);
		this.findViewById(io.rong.imlib.R.bool.rc_extension_history).setOnClickListener(this);

		findViewById(R.id.Btn_Track_Init).setOnClickListener(this);
		findViewById(R.id.Btn_Track_Register).setOnClickListener(this);
		findViewById(R.id.Btn_Track_Login).setOnClickListener(this);
		findViewById(R.id.Btn_Track_Pay).setOnClickListener(this);
		findViewById(R.id.Btn_Track_Event).setOnClickListener(this);
		findViewById(R.id.Btn_Track_Exit).setOnClickListener(this);
		findViewById(R.id.Btn_Exit).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the heartbeat starts again whenever the
		// activity comes back to the foreground.
		ReYunGame.startHeartBeat(getApplicationContext());
	}

	public void onClick(View view)
	{
		// The switch handles the tracking buttons, the game init and the game exit. The other game
		// buttons match no case, fall to default, and are handled by the if checks after the
		// switch.
		switch (view.getId()){
		//初始化
		case com.peltetro.sdk.R.bool.abc_action_bar_embed_tabs:
			ReYunGame.initWithKeyAndChannelId(getApplicationContext(), ReYunAppKey, ReYunChannelID);
			break;

		case R.id.Btn_Track_Init:
			ReYunTrack.initWithKeyAndChannelId(getApplicationContext(), ReYunAppKey, ReYunChannelID);
			break;

		case R.id.Btn_Track_Register:
			double Random_reg = Math.random();
			// Math.random() is in [0,1), so 0.25 gives 0.25*1000000+1000000 = 1250000. The cast
			// truncates, so every id has seven digits, from 1000000 to 1999999.
			int accIDClash = (int)(Random_reg * 1000000 + 1000000 );
			ReYunTrack.setRegisterWithAccountID(String.valueOf(accIDClash));
			break;

		case R.id.Btn_Track_Login:
			double Random_log = Math.random();
			int accIDCLog = (int)(Random_log * 1000000 + 1000000 );
			ReYunTrack.setLoginSuccessBusiness(String.valueOf(accIDCLog));
			break;

		case R.id.Btn_Track_Pay:
			double Random_pay = Math.random();
			int payNum = (int)(Random_pay * 1000000 + 1000000 );
			// The amount is a float in [0,648). The same order id and amount go to both the start
			// and the completion call, so the two events describe one payment.
			float money = (float)Math.random() * 648;
			ReYunTrack.setPaymentStart(String.valueOf(payNum), "test", "test", money);
			ReYunTrack.setPayment(String.valueOf(payNum), "test", "test", money);
			break;

		case R.id.Btn_Track_Event:
			ReYunTrack.setEvent("test");
			break;

		case R.id.Btn_Track_Exit:
			ReYunTrack.exitSdk();
			break;

		case R.id.Btn_Exit:
			ReYunGame.exitSdk();
			break;

		default:
			break;
		}
		//游戏登录方法
		if (view.getId() == com.peltetro.sdk.R.bool.abc_allow_stacked_button_bar) {
			double rand1 = Math.random();
			int accIDCLog = (int)(rand1 * 1000000 + 1000000 );
			// The level is a whole number from 0 to 59, because Math.random()*60 stays below 60
			// and the cast truncates.
			int lev = (int)(Math.random()*60 );
			ReYunGame.setLoginWithAccountID(String.valueOf(accIDCLog),lev,"servid","name",ReYunGame.Gender.F,"18");
		}
		//注册方法
		if (view.getId() == com.peltetro.sdk.R.bool.abc_config_actionMenuItemAllCaps) {
			double rand2 = Math.random();
			int accIDClash = (int)(rand2 * 1000000 + 1000000 );
			ReYunGame.setRegisterWithAccountID(String.valueOf(accIDClash),"testType",ReYunGame.Gender.F,
					"18","test01","testName");
		}
		//付费方法
		if (view.getId() == com.peltetro.sdk.R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent) {
			double rand3 = Math.random();
			int payNum = (int)(rand3 * 1000000 + 1000000 );
			float money = (float)Math.random() * 648;
			// The float amount fills both amount arguments. Its truncated int, for example 123
			// from 123.7, fills the int arguments.
			ReYunGame.setPaymentStart(String.valueOf(payNum), "test", "test", money, money, "iapName", (int)money);//付费发起
			ReYunGame.setPayment(String.valueOf(payNum), "test", "test", money, money, "iapName", (int)money, (int)money);
		}
		//任务方法
		if (view.getId() == com.peltetro.sdk.R.bool.abc_config_closeDialogWhenTouchOutside) {
			// Quest id, status and type are fixed literals, so every click reports the same quest.
			ReYunGame.setQuest("3001", ReYunGame.QuestStatus.a, "daily");
		}

		//道具兑换方法
		if (view.getId() == io.rong.imlib.R.bool.rc_extension_history) {
			ReYunGame.setEconomy("testItem", 10, 200.0F);
		}
		//事件方法
		if (view.getId() == io.rong.imlib.R.bool.rc_typing_status) {
			ReYunGame.setEvent("testEvent", null);
		}
		
	}
	
}
