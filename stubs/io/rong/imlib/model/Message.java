// Stand-in for the RongCloud IM client's message (an IM service that can't be reached here; see
// io.rong.imlib.RongIMClient). The target is the conversation's: the other user of a private
// chat, or the chat room.
package io.rong.imlib.model;

import io.rong.imlib.model.Conversation.ConversationType;

public class Message {
    private final ConversationType conversationType;
    private final int messageId;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;

    public Message(ConversationType conversationType, int messageId, String targetId, String senderUserId,
            MessageContent content, long sentTime) {
        this.conversationType = conversationType;
        this.messageId = messageId;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
