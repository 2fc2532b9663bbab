/*
 * Differs from WeChatShareHandler only by its label, so shares and failures report WeiChatSession.
 */
package com.teltano.share;

/**
 * Share handler for WeChat chats (WeiChatSession), the same stand-in as WeChatShareHandler.
 */
public class WeChatSessionShareHandler extends WeChatShareHandler {

    @Override
    public String getName() {
        return "WeiChatSession";
    }
}
