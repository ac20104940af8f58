/*
 * Stand-in for the AI chat API server: serves POST <base>/chat/completions on 127.0.0.1 with the
 * JSON that ChatRequest and ChatResp describe. An empty bearer key gets 401 with an error body;
 * otherwise the answer is one assistant message made from the last user message, cut to
 * max_tokens words, with word counts as token usage.
 * Run: see README.md (default port 8089).
 */
package chatapi;

import com.google.gson.Gson;
import com.lib.chat.gpt.main.model.request.ChatRequest;
import com.lib.chat.gpt.main.model.response.ChatData;
import com.lib.chat.gpt.main.model.response.ChatMsgData;
import com.lib.chat.gpt.main.model.response.ChatResp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class ChatApiServer {
    public final HttpServer server;
    public final Gson gson = new Gson();

    public ChatApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/chat/completions", this::handle);
        server.start();
    }

    // the base URL that ApiClient's setting api.base.url takes
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String key = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^(null|Bearer)", "").trim();
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "{\"error\":{\"message\":\"Use POST\",\"type\":\"invalid_request_error\"}}");
        } else if (key.isEmpty()) {
            send(exchange, 401, "{\"error\":{\"message\":\"You didn't provide an API key.\",\"type\":\"invalid_request_error\"}}");
        } else {
            ChatRequest request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), ChatRequest.class);
            send(exchange, 200, gson.toJson(answer(request)));
        }
    }

    /**
     * Unlike the real service, no model answers: the reply is the last user message after You
     * asked:, kept to max_tokens words (at least one), and usage counts words, not tokens; hello
     * there with max_tokens 2 gives You asked:, usage 2+2=4.
     */
    public static ChatResp answer(ChatRequest request) {
        String asked = "";
        for (ChatMsgData message : request.messages) {
            if ("user".equals(message.role)) asked = message.content;
        }
        String[] words = ("You asked: " + asked).trim().split("\\s+");
        int kept = (int) Math.min(words.length, Math.max(request.max_tokens, 1));
        ChatMsgData reply = new ChatMsgData();
        reply.role = "assistant";
        reply.content = String.join(" ", Arrays.copyOf(words, kept));
        ChatData choice = new ChatData();
        choice.message = reply;
        ChatResp resp = new ChatResp();
        resp.choices = new ArrayList<>();
        resp.choices.add(choice);
        resp.usage = new ChatResp.Usage();
        resp.usage.prompt_tokens = asked.trim().isEmpty() ? 0 : asked.trim().split("\\s+").length;
        resp.usage.completion_tokens = kept;
        resp.usage.total_tokens = resp.usage.prompt_tokens + kept;
        return resp;
    }

    public static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ChatApiServer server = new ChatApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Chat API stand-in at " + server.baseUrl());
    }
}
