// Stand-in for the RongCloud IM service (an IM service that can't be reached here), in memory, for
// the client in RongIMClient: it issues a token for a user id (as the game's server asks it for
// one), knows the user a token stands for, and posts text messages from one user to another or to a
// chat room with an id and a sent time, handing each on to the client connected here.
package io.rong.imlib;

import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RongCloudServer {
    private static final Map<String, String> userIds = new HashMap<>();
    private static int lastMessageId;

    public static synchronized String getToken(String userId) {
        String token = UUID.randomUUID().toString();
        userIds.put(token, userId);
        return token;
    }

    static synchronized String getUserId(String token) {
        return userIds.get(token);
    }

    /** A user's text message to another user (PRIVATE) or to a chat room (CHATROOM). */
    public static Message publish(ConversationType type, String fromUserId, String toId, String text) {
        return post(type, fromUserId, toId, new TextMessage(text));
    }

    static synchronized Message post(ConversationType type, String fromUserId, String toId, MessageContent content) {
        Message message = new Message(type, ++lastMessageId, toId, fromUserId, content, System.currentTimeMillis());
        if (RongIMClient.getInstance() != null) {
            RongIMClient.getInstance().receive(message);
        }
        return message;
    }

    /** The client's connection drops, as when the network goes. */
    public static void dropConnection() {
        RongIMClient.getInstance().drop();
    }
}
