package com.lib.chat.gpt.main.model.response;

/**
 * One chat row: a message the user sent, or a choice of the API's answer.
 */
public class ChatData {
    public ChatMsgData message;
}
