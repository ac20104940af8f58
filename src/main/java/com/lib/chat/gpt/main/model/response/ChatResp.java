/*
 * Response body of the chat call: the answer choices, each holding a message, and the token usage
 * counts.
 */
package com.lib.chat.gpt.main.model.response;

import java.util.ArrayList;

public class ChatResp {
    public ArrayList<ChatData> choices;
    public Usage usage;

    public static class Usage {
        public long prompt_tokens;
        public long completion_tokens;
        public long total_tokens;
    }
}
