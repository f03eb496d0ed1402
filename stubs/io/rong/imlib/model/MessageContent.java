// Stand-in for the RongCloud IM client's message content type (an IM service that can't be
// reached here; see io.rong.imlib.RongIMClient).
package io.rong.imlib.model;

public abstract class MessageContent {
}
