/*
 * Schedules local notifications and shows them when their alarms fire. addNotification stores each
 * NotifiVO record, serialized, in the "notifiVO" preferences under its id, and sets an RTC alarm
 * whose broadcast returns that id to this receiver. On delivery, onReceive passes the id to
 * notification, which reloads the record and either posts it or cancels the alarm and deletes the
 * record. A record must already be stored under the id when the alarm fires, or nothing happens.
 */
package com.peltetro.wol;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver{
	public static String PushAction = "com.peltetro.wol.PushAction";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only broadcasts carrying PushAction are handled, and any exception while handling one is
		// printed rather than thrown, so a bad stored record cannot crash the receiver.
		if (intent.getAction().equals(PushAction)) {
			try {
				String id = intent.getStringExtra("id");
				notification(context,id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void notification(Context context,String id) {
		// A missing id or an id with no stored record ends handling without posting anything.
		if (id == null) {
			return;
		}
		NotifiVO vo = getStoreNofiticationVoById(context,id);
		if (vo == null) {
			return;
		}
		long ct = System.currentTimeMillis();
		Log.d("notification", String.valueOf(ct));
		Log.d("notification", String.valueOf(vo.getEndTime()));
		// A one-shot record (end time -1) or one inside its end time posts a notification; once past
		// it the alarm is cancelled and the stored record removed, so a stale alarm stops after one
		// late firing.
		if (vo.getEndTime() == -1 || ct <= vo.getEndTime()) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			int smallIconId = context.getApplicationInfo().icon;
			String info = vo.getMsg();
			Intent intent = new Intent(context, Wolo.class);
			builder.setSmallIcon(smallIconId).setContentTitle(vo.getTitle()).setContentText(info)
        	.setTicker(info).setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
			// Every posting uses notification id 1, so a new one replaces whatever this receiver
			// posted before.
			nm.notify(1, builder.getNotification());
		}else{
			removeNotification(context,vo);
			return;
		}
	}
	
	public static void addNotification(Context context,NotifiVO nvo){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent sender = getAlarmPendingIntent(context,nvo);
		// A record with an end time repeats from its notification time every interval, while end
		// time -1 sets a single alarm.
		if (nvo.getEndTime() != -1) {
			alarm.setRepeating(AlarmManager.RTC, nvo.getNotificationTime(), nvo.getIntervalTime(), sender);
		}else{
			alarm.set(AlarmManager.RTC, nvo.getIntervalTime(), sender);
		}
		
		storeNotificationVo(context,nvo);
	}
	
	public static void removeNotification(Context context,NotifiVO nvo){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling works because getAlarmPendingIntent rebuilds an intent that matches the one
		// the alarm was set with.
		alarm.cancel(getAlarmPendingIntent(context,nvo));
		SharedPreferences sp = context.getSharedPreferences("notifiVO", Context.MODE_APPEND);
		SharedPreferences.Editor spe = sp.edit();
		spe.remove(nvo.getId());
		spe.commit();
	}
	
	private static void storeNotificationVo(Context context,NotifiVO nvo){
		SharedPreferences sp = context.getSharedPreferences("notifiVO", Context.MODE_APPEND);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(nvo.getId(), SerializeObjUtils.getSerializeString(nvo));
		spe.commit();
	}
	
	private static NotifiVO getStoreNofiticationVoById(Context context,String id){
		SharedPreferences sp = context.getSharedPreferences("notifiVO", Context.MODE_APPEND);
		// An absent key yields the "defaultValue" sentinel, which leaves vo null; any other value
		// is deserialized and cast to NotifiVO.
		String vos = sp.getString(id, "defaultValue");
		NotifiVO vo = null;
		if (vos != "defaultValue") {
			vo = (NotifiVO)SerializeObjUtils.unSerializeString(vos);
		}
		return vo;
	}
	
	private static PendingIntent getAlarmPendingIntent(Context context,NotifiVO nvo){
		Intent intent=new Intent(context,NotificationReceiver.class);  
		intent.setAction(PushAction);
		// The data URI carries the id, so records that all share request code 100 still get
		// distinct PendingIntents, because intent matching compares data but not extras.
		intent.setData(Uri.parse("content://calendar/calendar_alerts/" + nvo.getId()));
		intent.putExtra("id", nvo.getId());
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for the same record, so the new one
        // carries current extras.
        PendingIntent sender = PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return sender;
	}
}
