/*
 * One chat message: a role such as "user" and its text.
 */
package com.lib.chat.gpt.main.model.response;

public class ChatMsgData {
    public String role;
    public String content;
}
