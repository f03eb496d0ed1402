/*
 * Drives the Rongyun bridge against RongCloudServer and checks what reaches Lua. Each Lua call is
 * read back from the Cocos2dx log lines that record callLuaFunctionWithString. startGame builds
 * the Wolo activity, registers handle 1 for init and handle 2 for messages, then clears the log.
 * lua() both reads and clears, so successive calls within a test see separate batches.
 */
package com.peltetro.wol;

import static org.junit.Assert.assertEquals;

import io.rong.imlib.RongCloudServer;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's Lua calls on Rongyun; Lua functions are the handles 1 (inited) and 2 (message). */
@RunWith(RobolectricTestRunner.class)
public class RongyunTest {

    @Before
    public void startGame() {
        Robolectric.buildActivity(Wolo.class).setup();
        Rongyun.addEventListener("rongyun_event_on_inited", 1);
        Rongyun.addEventListener("rongyun_event_on_message", 2);
        // Clearing here keeps log lines written while the activity started out of the first lua()
        // result.
        ShadowLog.clear();
    }

    /** What Lua was called with, as "handle value". */
    private static List<String> lua() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dx")) {
            // 26 is the length of "callLuaFunctionWithString " including its trailing space, so
            // what is kept is "handle value".
            if (item.msg.startsWith("callLuaFunctionWithString ")) calls.add(item.msg.substring(26));
        }
        ShadowLog.clear();
        return calls;
    }

    private static String json(Message m, String targetId, String content) {
        // The key order matches what the bridge sends, because tests compare whole strings; type
        // is the conversation type's numeric value.
        return String.format("{\"code\":1,\"type\":%d,\"messageId\":%d,\"targetId\":\"%s\",\"senderId\":\"%s\",\"content\":\"%s\",\"timestamp\":%d}",
                m.getConversationType().getValue(), m.getMessageId(), targetId, m.getSenderUserId(), content, m.getSentTime());
    }

    @Test
    public void chatsInRoomsAndPrivately() throws Exception {
        Rongyun.luaInit("appKey", RongCloudServer.getToken("alice"));
        assertEquals(List.of("1 alice"), lua());

        Rongyun.enterRoom("room1", 10);
        Rongyun.sendMessage(ConversationType.CHATROOM.getValue(), "room1", "hello room");
        Rongyun.sendMessage(ConversationType.PRIVATE.getValue(), "bob", "hi bob");
        Message fromBob = RongCloudServer.publish(ConversationType.PRIVATE, "bob", "alice", "hi alice");
        Message inRoom = RongCloudServer.publish(ConversationType.CHATROOM, "carol", "room1", "hello all");
        // This private message to dave must not reach alice, so only the two messages before it
        // appear, in publish order.
        RongCloudServer.publish(ConversationType.PRIVATE, "bob", "dave", "not for alice");
        assertEquals(List.of("2 " + json(fromBob, "bob", "hi alice"), "2 " + json(inRoom, "room1", "hello all")), lua());

        // Type 1 is private and 4 is chat room; the one unread private message is bob's, so
        // alice's own "hi bob" is not counted.
        assertEquals(1, Rongyun.getPrivateUnreadCount(1));
        assertEquals(1, Rongyun.getPrivateUnreadCountByConversation(4, "room1"));
        Rongyun.clearMessagesUnreadStatus(1, "bob");
        assertEquals(0, Rongyun.getPrivateUnreadCount(1));
        assertEquals("[{\"code\":1,\"id\":\"bob\",\"targetId\":\"bob\",\"chatType\":1,\"messageId\":" + fromBob.getMessageId() + "}]",
                Rongyun.getPrivateConversationList());
        JSONArray history = new JSONArray(Rongyun.getHistoryMessage(1, "bob", -1, 10));
        assertEquals(json(fromBob, "bob", "hi alice"), history.get(0).toString());
        JSONObject sent = history.getJSONObject(1);
        assertEquals("alice bob hi bob", sent.get("senderId") + " " + sent.get("targetId") + " " + sent.get("content"));

        Rongyun.leaveRoom("room1");
        RongCloudServer.publish(ConversationType.CHATROOM, "carol", "room1", "after alice left");
        assertEquals(List.of(), lua());

        // After the connection drops, Lua is told of init again with the same user, "1 alice".
        RongCloudServer.dropConnection();
        assertEquals(List.of("1 alice"), lua());
    }

    @Test
    public void unknownTokenIsReportedToLua() {
        Rongyun.luaInit("appKey", "no-such-token");
        assertEquals(List.of("1 token error"), lua());
    }
}
