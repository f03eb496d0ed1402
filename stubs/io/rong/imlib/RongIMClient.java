// Stand-in for the RongCloud IM client (an IM service that can't be reached here): a small working
// replacement, in memory, talking to RongCloudServer. connect takes a token the service issued;
// the connected user's messages, sent and received, are kept here with their unread marks and
// conversations (the latest first); a message the service has for that user, or for a chat room
// the user is in, goes to the receive listener; connection changes go to the status listener.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Everything runs on the caller's thread, unlike the real asynchronous client: connect,
 * sendMessage and delivery call their callbacks and listeners before returning. init ignores its
 * context and app key, and a second init swaps in an empty instance, dropping stored messages and
 * chat rooms while the static listeners stay.
 */
public class RongIMClient {
    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;

    private String token;
    private String userId;
    private final Set<String> chatRooms = new HashSet<>();
    private final List<Message> messages = new ArrayList<>();
    private final Set<Integer> unreadIds = new HashSet<>();
    private final List<Conversation> conversations = new ArrayList<>();

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, DISCONNECTED }

        void onChanged(ConnectionStatus status);
    }

    public enum ErrorCode {
        NOT_CONNECTED;

        public String getMessage() {
            return "not connected";
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static void init(Context context, String appKey) {
        instance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /**
     * The callback runs before connect returns, and CONNECTED reaches the status listener before
     * onSuccess, so that listener must be set first.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        instance.token = token;
        instance.userId = RongCloudServer.getUserId(token);
        if (instance.userId == null) {
            callback.onTokenIncorrect();
        } else {
            statusListener.onChanged(ConnectionStatus.CONNECTED);
            callback.onSuccess(instance.userId);
        }
        return instance;
    }

    public void reconnect(ConnectCallback callback) {
        connect(token, callback);
    }

    void drop() {
        userId = null;
        statusListener.onChanged(ConnectionStatus.DISCONNECTED);
    }

    public void joinChatRoom(String roomId, int count, OperationCallback callback) {
        if (userId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        chatRooms.add(roomId);
        callback.onSuccess();
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        chatRooms.remove(roomId);
        callback.onSuccess();
    }

    /**
     * pushContent and pushData are ignored, and onError, onProgress and onCanceled are never
     * called, even when no user is connected.
     */
    public void sendMessage(ConversationType type, String targetId, MessageContent content, String pushContent,
            String pushData, IRongCallback.ISendMediaMessageCallback callback) {
        Message message = RongCloudServer.post(type, userId, targetId, content);
        store(message, false);
        callback.onAttached(message);
        callback.onSuccess(message);
    }

    /** From the service: a message to the connected user or to a chat room the user is in. */
    void receive(Message message) {
        if (userId == null || userId.equals(message.getSenderUserId())) {
            return;
        }
        if (message.getConversationType() == ConversationType.PRIVATE) {
            if (!userId.equals(message.getTargetId())) {
                return;
            }
            // the receiver's side of a private chat has the sender as its target
            message = new Message(ConversationType.PRIVATE, message.getMessageId(), message.getSenderUserId(),
                    message.getSenderUserId(), message.getContent(), message.getSentTime());
        } else if (!chatRooms.contains(message.getTargetId())) {
            return;
        }
        store(message, true);
        // left is always 0, as each message is delivered alone when posted.
        receiveListener.onReceived(message, 0);
    }

    private void store(Message message, boolean unread) {
        messages.add(message);
        if (unread) {
            unreadIds.add(message.getMessageId());
        }
        removeConversation(message.getConversationType(), message.getTargetId(), null);
        conversations.add(0, new Conversation(message.getConversationType(), message.getTargetId(), message.getMessageId()));
    }

    private static boolean in(Message message, ConversationType type, String targetId) {
        return message.getConversationType() == type && (targetId == null || targetId.equals(message.getTargetId()));
    }

    public int getUnreadCount(ConversationType type) {
        return getUnreadCount(type, null);
    }

    public int getUnreadCount(ConversationType type, String targetId) {
        int count = 0;
        for (Message message : messages) {
            if (unreadIds.contains(message.getMessageId()) && in(message, type, targetId)) {
                count++;
            }
        }
        return count;
    }

    public boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
        for (Message message : messages) {
            if (in(message, type, targetId)) {
                unreadIds.remove(message.getMessageId());
            }
        }
        return true;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        callback.onSuccess(new ArrayList<>(conversations));
    }

    public List<Conversation> getConversationList(ConversationType type) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation.getConversationType() == type) {
                list.add(conversation);
            }
        }
        return list;
    }

    public boolean clearMessages(ConversationType type, String targetId) {
        messages.removeIf(message -> in(message, type, targetId));
        return true;
    }

    public void removeConversation(ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        conversations.removeIf(c -> c.getConversationType() == type && c.getTargetId().equals(targetId));
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /** The latest count messages before oldestMessageId (-1: from the latest), the latest first. */
    public List<Message> getHistoryMessages(ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message message = messages.get(i);
            if (in(message, type, targetId) && (oldestMessageId < 0 || message.getMessageId() < oldestMessageId)) {
                list.add(message);
            }
        }
        return list;
    }
}
