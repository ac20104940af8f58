/*
 * Request body for the chat-completions call; Gson writes the field names as they are, hence
 * max_tokens.
 */
package com.lib.chat.gpt.main.model.request;

import com.lib.chat.gpt.main.model.response.ChatMsgData;

import java.util.ArrayList;

public class ChatRequest {
    public String model;
    public double temperature;
    public long max_tokens;
    public ArrayList<ChatMsgData> messages;
}
