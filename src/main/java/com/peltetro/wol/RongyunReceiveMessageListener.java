/*
 * Handles each incoming RongIMClient message by building a JSON object on the GL thread (type,
 * ids, sender, text and sent time) and passing its string to the Lua function in
 * Rongyun.receiveMessageListener.
 */
package com.peltetro.wol;

import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class RongyunReceiveMessageListener implements RongIMClient.OnReceiveMessageListener{
	private Cocos2dxActivity app = null;
	public RongyunReceiveMessageListener(Cocos2dxActivity activity){
		app = activity;
	}
	/**
	 * 收到消息的处理。
	 * @param message 收到的消息实体。
	 * @param left    剩余未拉取消息数目。
	 * @return 始终返回 true。
	 */
	@Override
	public boolean onReceived(Message message, int left) {
		final Message msg = message;
		// Conversion and the Lua call are deferred to the GL thread, so onReceived returns at once
		// without waiting for Lua.
		app.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				try {
					//type ---int 会话类型
					//messageId ---int 消息id
					//targetId ---string 会话目标id
					//senderId ---string 发送方（用户id）
					//content ---string 内容
					//timestamp ---long 消息发送时间戳
					JSONObject obj = new JSONObject();
					obj.put("code", 1);
					obj.put("type", msg.getConversationType().getValue());
					obj.put("messageId", msg.getMessageId());
					obj.put("targetId", msg.getTargetId());
					obj.put("senderId", msg.getSenderUserId());
					// Content that is not a TextMessage throws here; the catch prints it, and Lua
					// gets nothing for that message.
					TextMessage tm = (TextMessage)(msg.getContent());
					obj.put("content", tm.getContent());
					obj.put("timestamp", msg.getSentTime());
					Log.d("Rongyun","onReceived:onSuccess" + tm.getContent());
					// The handle is read when the Runnable runs, so it uses whatever Lua
					// registered last.
					Cocos2dxLuaJavaBridge.retainLuaFunction(Rongyun.receiveMessageListener);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Rongyun.receiveMessageListener, obj.toString());
					Cocos2dxLuaJavaBridge.releaseLuaFunction(Rongyun.receiveMessageListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return true;
	}
}
