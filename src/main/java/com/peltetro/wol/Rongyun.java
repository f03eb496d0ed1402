/*
 * Bridges a Cocos2d-x Lua game to RongIMClient through static methods and static state.
 * init(activity) must run first: it stores the activity, builds the shared connect callback and
 * installs the receive and connection-status listeners. Lua then calls luaInit with an app key and
 * token, and every connect or reconnect result goes to the Lua function registered for the inited
 * event. Lua passes integer conversation-type codes, which are mapped to CHATROOM or PRIVATE.
 * Query methods return JSON array strings that Lua parses.
 */
package com.peltetro.wol;

import android.util.Log;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectCallback;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.OperationCallback;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class Rongyun{
	
	/**
	 * Stays null until init runs, and getInstance returns it as is.
	 */
	public static Rongyun instance = null;
	
	/**
	 * Set by init and used both to reach the application context and to run Lua callbacks on the
	 * GL thread.
	 */
	private static Cocos2dxActivity app = null;
	/**
	 * Lua function handles; -1 means nothing is registered.
	 */
	private static int connectListener = -1;
	private static int enterRoomListener = -1;
	private static int leaveRoomListener = -1;
	private static int sendMessageListener = -1;
	public static int receiveMessageListener = -1;
	private static int chatInitedListener = -1;
	private static int getHistoryMsgListener = -1;
	
	/**
	 * Event names Lua passes to addEventListener to choose which handle it sets.
	 */
	private static String CHAT_RECEIVE_MESSAGE_EVENT = "rongyun_event_on_message";
	private static String CHAT_CONNECT_EVENT = "rongyun_event_on_connected";
	private static String CHAT_DISCONNECT_EVENT = "rongyun_event_on_disconnected";
	private static String CHAT_INITED_EVENT = "rongyun_event_on_inited";
	private static String CHAT_ENTER_ROOM_EVENT = "rongyun_event_on_enterroom";
	private static String CHAT_LEAVE_ROOM_EVENT = "rongyun_event_on_leaveroom";
	
	/**
	 * Shared by connect and by the automatic reconnect, so both report to the same Lua function.
	 */
	private static ConnectCallback connectCallback = null;
	
	public static Rongyun getInstance(){
		return instance;
	}
	
	/**
	 * A repeat call keeps the same instance but replaces the activity, the callback and both
	 * client listeners.
	 */
	public static void init(Cocos2dxActivity activity){
		if (instance == null) {
			instance = new Rongyun();
		}
		app = activity;
		connectCallback = new ConnectCallback() {

			@Override
			public void onTokenIncorrect() {
				Log.d("RongIMClient","connect:onTokenIncorrect");
				// The handle is used only if positive, and the call is posted with runOnGLThread
				// so Lua runs on the Cocos2d-x GL thread; retaining and releasing around the call
				// leaves its reference count as before, so the handle stays valid for later
				// results.
				if (chatInitedListener > 0) {
					app.runOnGLThread(new Runnable(){
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.retainLuaFunction(chatInitedListener);
							// One Lua function gets "token error", the user id on success, or the
							// error message, so Lua can tell the outcome only from the string.
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(chatInitedListener, "token error");
							Cocos2dxLuaJavaBridge.releaseLuaFunction(chatInitedListener);
						}
					});
				}
				
			}

			@Override
			public void onSuccess(String userId) {
				Log.d("RongIMClient","connect:onSuccess"+ userId); 
				// Final copies let the anonymous Runnable capture the values.
				final String userid = userId;
				if (chatInitedListener > 0) {
					app.runOnGLThread(new Runnable(){
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.retainLuaFunction(chatInitedListener);
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(chatInitedListener, userid);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(chatInitedListener);
						}
					});
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
				Log.d("RongIMClient","connect:onError"+ errorCode.getMessage());
				if (chatInitedListener > 0) {
					final ErrorCode errorCode1 = errorCode;
					app.runOnGLThread(new Runnable(){
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.retainLuaFunction(chatInitedListener);
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(chatInitedListener, errorCode1.getMessage());
							Cocos2dxLuaJavaBridge.releaseLuaFunction(chatInitedListener);
						}
					});				
				}
			}
		};
		// Every incoming message is routed to this listener, which forwards it to
		// receiveMessageListener.
		RongIMClient.setOnReceiveMessageListener(new RongyunReceiveMessageListener(app));
		
		RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
		    @Override
		    public void onChanged(ConnectionStatus connectionStatus) {
		        // Only DISCONNECTED starts a reconnect, and it reuses connectCallback so Lua hears
		        // that result too.
		        if (connectionStatus == ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
		        	Log.d("rongyun", "融云连接状态监听--> " + connectionStatus.toString());
		        	RongIMClient.getInstance().reconnect(connectCallback);
		        }
		    }
		});
	}
	
	/**
	 * Needs init first, since app and connectCallback come from it; the client is initialized with
	 * the application context and then connects at once.
	 */
	public static void luaInit(String appKey, String token){
		RongIMClient.init(app.getApplicationContext(), appKey);
		connect(token);
	}
	
	public static void connect(String token){
	    RongIMClient.connect(token, connectCallback);
	}
	
	/**
	 * count is handed to joinChatRoom unchanged, and both callbacks ignore the outcome.
	 */
	public static void enterRoom(String roomId, int count){
	    final RongIMClient c = RongIMClient.getInstance();
	    c.joinChatRoom(roomId, count, new OperationCallback() {

				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onError(ErrorCode error) {
				}
			});
	}
	
	public static void leaveRoom(String roomId){
		// A null room id or a missing client instance returns quietly; otherwise the result is
		// only logged.
		if(null == roomId){
			return ;
		}
		
		RongIMClient c = RongIMClient.getInstance();
		if(null == c){
			return;
		}
		
		c.quitChatRoom(roomId, new OperationCallback(){
			
			@Override
			public void onError(ErrorCode errorCode) {
				Log.d("RongIMClient","leaveRoom:onError");
			}

			@Override
			public void onSuccess() {
				Log.d("RongIMClient","leaveRoom:onSuccess");
			}
		});
		
	}
	
	/**
	 * Only the PRIVATE code picks a private conversation; every other code, including unknown
	 * ones, sends to a chat room. The text goes as a TextMessage with null push content and data.
	 */
	public static void sendMessage(int type, String targetId, String msg){
		RongIMClient c = RongIMClient.getInstance();
		MessageContent content = new TextMessage(msg);   
		ConversationType cType = ConversationType.CHATROOM;
		if(type == ConversationType.PRIVATE.getValue())
			cType = ConversationType.PRIVATE;
		c.sendMessage(cType, targetId, content, null, null, new IRongCallback.ISendMediaMessageCallback() {

			@Override
			public void onCanceled(Message message) {
			}
			
			@Override
			public void onAttached(Message message) {
			}

			@Override
			public void onError(Message message, ErrorCode errorCode) {
			}

			@Override
			public void onProgress(Message message, int progress) {
			}

			@Override
			public void onSuccess(Message message) {
			}  
		});
	}
	
	/**
	 * Builds the same TextMessage and takes the same conversation-type choice and send path as
	 * sendMessage.
	 */
	public static void sendVoiceMessage(int type, String targetId, String msg){
		RongIMClient c = RongIMClient.getInstance();
		MessageContent content = new TextMessage(msg);   
		ConversationType cType = ConversationType.CHATROOM;
		if(type == ConversationType.PRIVATE.getValue())
			cType = ConversationType.PRIVATE;
		c.sendMessage(cType, targetId, content, null, null, new IRongCallback.ISendMediaMessageCallback() {

			@Override
			public void onCanceled(Message message) {
			}
			
			@Override
			public void onAttached(Message message) {
			}

			@Override
			public void onError(Message message, ErrorCode errorCode) {
			}

			@Override
			public void onProgress(Message message, int progress) {
			}

			@Override
			public void onSuccess(Message message) {
			}  
		});
	}
  
	// 获取未读的数量
	public static int getPrivateUnreadCount(int type){
		// CHATROOM and PRIVATE codes map to their types, and any other code leaves cType null and
		// passes it on as is; the methods below map types the same way.
		ConversationType cType = null;
		if(type == ConversationType.CHATROOM.getValue())
			cType = ConversationType.CHATROOM;
		else if(type == ConversationType.PRIVATE.getValue())
			cType = ConversationType.PRIVATE;
		int count = RongIMClient.getInstance().getUnreadCount(cType);
		return count;
	}
	
	// 获取对象未读的数量
	public static int getPrivateUnreadCountByConversation(int type, String targetId){
		ConversationType cType = null;
		if(type == ConversationType.CHATROOM.getValue())
			cType = ConversationType.CHATROOM;
		else if(type == ConversationType.PRIVATE.getValue())
			cType = ConversationType.PRIVATE;
		int count = RongIMClient.getInstance().getUnreadCount(cType, targetId);
		return count;
	}
	
	// 设置该会话所有消息为已读
	public static void clearMessagesUnreadStatus(int type, String targetId){
		ConversationType cType = null;
		if(type == ConversationType.CHATROOM.getValue())
			cType = ConversationType.CHATROOM;
		else if(type == ConversationType.PRIVATE.getValue())
			cType = ConversationType.PRIVATE;
		RongIMClient.getInstance().clearMessagesUnreadStatus(cType, targetId);
	}
	
	// 获取会话列表
	public static void getConversationList(){
		RongIMClient.getInstance().getConversationList(new ResultCallback<List<Conversation>>() {

			@Override
			public void onSuccess(List<Conversation> conversations) {
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}
			
		});
	}
	
	// 清空会话消息
	public static void clearConversationMsg(int type, String targetId){
		ConversationType cType = null;
		if(type == ConversationType.CHATROOM.getValue())
			cType = ConversationType.CHATROOM;
		else if(type == ConversationType.PRIVATE.getValue())
			cType = ConversationType.PRIVATE;
		RongIMClient.getInstance().clearMessages(cType, targetId);
	}
	
	// 删除会话
	public static void removeConversation(int type, String targetId){
		ConversationType cType = null;
		if(type == ConversationType.CHATROOM.getValue())
			cType = ConversationType.CHATROOM;
		else if(type == ConversationType.PRIVATE.getValue())
			cType = ConversationType.PRIVATE;
		// A null callback means the removal result is not observed.
		RongIMClient.getInstance().removeConversation(cType, targetId, null);
	}
	
	// 获取私聊会话列表（JSON 数组字符串）
	public static String getPrivateConversationList(){
		// Stays the string "null" if building the JSON throws.
		String result = "null";
		List<Conversation> list = RongIMClient.getInstance().getConversationList(ConversationType.PRIVATE);
		if(null == list) {
			JSONArray arr = new JSONArray();
			result = arr.toString();
			return result;
		}
		
		try {
			JSONArray arr = new JSONArray();
			for(Conversation item : list) {
				JSONObject obj = new JSONObject();
				obj.put("code", 1);
				obj.put("id", item.getTargetId()); // 最近聊天对象id		
				obj.put("targetId", item.getTargetId()); // 最近聊天对象id	
				int type = item.getConversationType().getValue();
				obj.put("chatType", type); // 聊天类型
				int msgId = item.getLatestMessageId();
				obj.put("messageId", msgId); // 消息id
				arr.put(obj);
			}
			result = arr.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	// 获取历史消息记录
	public static String getHistoryMessage(int chatType, String roomId, int chatId, int count){
		Log.i("getHistoryMessage", chatType+ " " + roomId + " " + chatId + " " + count);
		Conversation.ConversationType type = null;
		if(chatType == ConversationType.CHATROOM.getValue())
			 type = ConversationType.CHATROOM;
		else if(chatType == ConversationType.PRIVATE.getValue())
			type = ConversationType.PRIVATE;
		
		String result = "null";
		List<Message> historyMessages = RongIMClient.getInstance().getHistoryMessages(type, roomId, chatId, count);
		try {
			JSONArray arr = new JSONArray();
			for(Message item : historyMessages) {
				JSONObject obj = new JSONObject();
				obj.put("code", 1);
				obj.put("type", item.getConversationType().getValue()); // 会话类型	
				obj.put("messageId", item.getMessageId()); // 消息id	
				obj.put("targetId", item.getTargetId()); // 会话目标id
				obj.put("senderId", item.getSenderUserId()); // 发送消息的user id	
				TextMessage tm = (TextMessage)(item.getContent());
				obj.put("content", tm.getContent()); // 内容
				obj.put("timestamp", item.getSentTime()); // 消息时间戳记
				arr.put(obj);
			}
			result = arr.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * An unmatched type is ignored, and a later registration for the same type replaces the
	 * earlier handle.
	 */
	public static void addEventListener(String type, int callback){
		if(CHAT_RECEIVE_MESSAGE_EVENT.equals(type)){
			receiveMessageListener = callback;
		}else if(CHAT_INITED_EVENT.equals(type)){
			chatInitedListener = callback;
		}else if(CHAT_ENTER_ROOM_EVENT.equals(type)){
			enterRoomListener = callback;
		}else if(CHAT_LEAVE_ROOM_EVENT.equals(type)){
			leaveRoomListener = callback;
		}
	}
	
}
