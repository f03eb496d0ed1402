// Stand-in for the RongCloud IM client's conversation (an IM service that can't be reached here;
// see io.rong.imlib.RongIMClient).
package io.rong.imlib.model;

public class Conversation {

    /** The values are the ones the game's Lua side passes. */
    public enum ConversationType {
        /**
         * These are only two of the library's types, with the library's values.
         */
        PRIVATE(1), CHATROOM(4);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final int latestMessageId;

    public Conversation(ConversationType conversationType, String targetId, int latestMessageId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessageId = latestMessageId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getLatestMessageId() {
        return latestMessageId;
    }
}
