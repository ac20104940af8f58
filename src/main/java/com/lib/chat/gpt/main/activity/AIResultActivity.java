/*
 * Result screen for a single prompt. onCreate shows the subject, opens a loading dialog and starts
 * a remote-config fetch. When that fetch completes, send builds a one-message request with the
 * configured key and enqueues it, with this activity as the callback. onResponse or onFailure then
 * dismisses the dialog and fills the result text. The premium status is read from preferences once
 * in onCreate; it sets the token limit and decides whether a successful answer uses up a free
 * message.
 */
package com.lib.chat.gpt.main.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.app.blog.writer.R;
import com.lib.chat.gpt.main.model.request.ChatRequest;
import com.lib.chat.gpt.main.model.response.ChatMsgData;
import com.lib.chat.gpt.main.model.response.ChatResp;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import api.ApiClient;
import api.ErrorResponse;
import app.loading.LoadingDialog;
import data.PremiumStatus;
import json.JsonParser;
import prefs.PreferencesStore;
import remoteconfig.RemoteConfigManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the subject, sends the prompt ("msg") to the chat API as one user message and shows the
 * answer or the error; a non-premium user's free count drops by one for an answer.
 */
public class AIResultActivity extends AppCompatActivity implements Callback<ChatResp> {
    public AppCompatTextView resultText;
    public LoadingDialog loadingDialog;
    public PreferencesStore preferences;
    public PremiumStatus premiumStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_result);
        ((AppCompatTextView) findViewById(R.id.txtSubject)).setText(getIntent().getStringExtra("subject"));
        resultText = findViewById(R.id.txtResult);
        findViewById(R.id.imvClose).setOnClickListener(v -> finish());
        preferences = new PreferencesStore(this);
        // Relies on a stored profile, which ProfileLoader.load creates on first start; send and
        // onResponse both read isPremium from it.
        premiumStatus = JsonParser.fromJson(preferences.getPremiumStatusJson(), PremiumStatus.class);
        loadingDialog = new LoadingDialog(this);
        // The dialog cannot be cancelled by the user; it stays up until onResponse or onFailure
        // dismisses it.
        loadingDialog.show();

        // the same key as the chat screens: remote config with its default
        RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
        // The config key depends on the app name: a name containing "AI Chat" uses
        // user_of_param_ai_chat, and any other name uses use_of_params.
        String paramKey = getString(R.string.app_name).contains("AI Chat") ? "user_of_param_ai_chat" : "use_of_params";
        HashMap<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put(paramKey, "params_value");
        // The default is registered for the chosen key before the fetch starts.
        remoteConfig.setDefaults(defaultConfigMap);
        // send runs when the fetch completes, whatever its result; binding the listener to this
        // activity ties it to the activity's lifecycle.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, task -> send(remoteConfig.getString(paramKey)));
    }

    public void send(String apiKey) {
        ChatMsgData msg = new ChatMsgData();
        msg.role = "user";
        msg.content = getIntent().getStringExtra("msg");
        ChatRequest request = new ChatRequest();
        request.model = "gpt-3.5-turbo";
        request.temperature = 0.5;
        // Premium users get up to 500 answer tokens, everyone else 200.
        request.max_tokens = premiumStatus.isPremium ? 500L : 200L;
        request.messages = new ArrayList<>();
        request.messages.add(msg);
        // The api.base.url system property replaces this URL when set; callbacks arrive on the
        // main thread, so they may update views directly.
        ApiClient.getApi(this, "https://api.openai.com/v1/").createChatCompletion("Bearer " + apiKey, request).enqueue(this);
    }

    @Override
    public void onResponse(Call<ChatResp> call, Response<ChatResp> response) {
        loadingDialog.dismiss();
        // Only HTTP 200 with a parsed body counts as an answer, and only the first choice is
        // shown.
        if (response.body() != null && response.code() == 200) {
            resultText.setText(response.body().choices.get(0).message.content.trim());
            if (!premiumStatus.isPremium) {
                // Each successful answer costs one free message, e.g. 3 becomes 2.
                preferences.saveFreeMessageCount(preferences.getFreeMessageCount() - 1);
            }
        } else {
            // The error body is parsed as {"error": {...}}; when it is empty or has no error
            // object, the HTTP code is shown instead, e.g. "Error: 429".
            ErrorResponse error = JsonParser.fromJson(readError(response), ErrorResponse.class);
            resultText.setText("Error: " + (error != null && error.error != null ? error.error.message : response.code()));
        }
    }

    /**
     * Reads the whole error body as text in 1024-character chunks; any exception, including one
     * from a missing body, gives "", which the caller then parses to null.
     */
    public static String readError(Response<ChatResp> response) {
        StringBuilder body = new StringBuilder();
        try (InputStreamReader reader = new InputStreamReader(response.errorBody().byteStream())) {
            char[] buffer = new char[1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = reader.read(buffer)) > 0; ) body.append(buffer, 0, n);
        } catch (Exception e) {
            return "";
        }
        return body.toString();
    }

    @Override
    public void onFailure(Call<ChatResp> call, Throwable t) {
        loadingDialog.dismiss();
        // Called for network or conversion failures, where there is no HTTP response to read.
        resultText.setText("Error: " + t.getMessage() + "\nPlease retry");
    }
}
