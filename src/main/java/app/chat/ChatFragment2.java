/*
 * Runs a chat screen that sends the user's text to a chat-completion API and shows the replies. A
 * send tap goes through sendMessage, which checks premium status, plan credit and the free-message
 * counter before sending, possibly after an interstitial ad or a paywall. Once cleared, the user
 * bubble is appended and the request is queued, and onResponse or onFailure completes the
 * exchange. Premium status and plan credit arrive asynchronously through the loader callbacks,
 * with onResume and onPremiumLoaded starting the fetches. userMessage, pendingAction and
 * requestInProgress carry a deferred send or share across the ad, subscription and network
 * callbacks.
 */
package app.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blog.writer.R;
import com.billing.activity.SubscriptionActivity;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.lib.chat.gpt.main.model.request.ChatRequest;
import com.lib.chat.gpt.main.model.response.ChatData;
import com.lib.chat.gpt.main.model.response.ChatMsgData;
import com.lib.chat.gpt.main.model.response.ChatResp;

import adapter.ChatAdapter;
import aderror.InterstitialError;
import ads.AdCallbacks;
import ads.AdManager;
import analytics.Analytics;
import api.ApiClient;
import api.ErrorResponse;
import app.loading.LoadingDialog;
import data.CreditBalance;
import data.PremiumStatus;
import json.JsonParser;
import loader.ProfileLoader;
import loader.PurchaseLoader;
import prefs.PreferencesStore;

import retrofit2.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import remoteconfig.ConfigSettings;

/**
 * Acts as its own click listener, Retrofit callback, profile and purchase loader listener, and
 * listener for both ad interfaces, so every asynchronous result comes back to this instance's
 * fields.
 */
public class ChatFragment2 extends BaseFragment implements View.OnClickListener, retrofit2.Callback<ChatResp>, ProfileLoader.ProfileLoadListener, PurchaseLoader.PurchaseLoadListener, AdCallbacks.Listener, AdManager.AdListener {
    public String userMessage = "";
    /**
     * Messages left to send; seeded from preferences or plan credits only while it is 0, and
     * reduced by one for each successful reply.
     */
    public int freeMessagesLeft = 0;
    public PremiumStatus premiumInfo;
    public CreditBalance planCredit;
    /**
     * Set when a request is queued and cleared in onResponse and onFailure; onClick ignores both
     * send views while it is true, so only one request is outstanding at a time.
     */
    public boolean requestInProgress = false;
    public ProfileLoader premiumFetcher;
    public PurchaseLoader creditFetcher;
    public LoadingDialog progressDialog;
    public View rootView;
    /**
     * -1 means nothing is pending, 0 means share shareText when the fragment resumes, and 1 means
     * a send is waiting for an interstitial to close or fail.
     */
    public int pendingAction = -1;
    public LinearLayoutManager layoutManager;
    public PreferencesStore preferences;
    public RecyclerView chatList;
    public LinearLayoutCompat premiumHeader;

    public AppCompatTextView suggestion1;
    public AppCompatTextView suggestion2;
    public AppCompatTextView suggestion3;
    public AppCompatTextView suggestion4;
    public AppCompatTextView suggestion5;
    public AppCompatTextView suggestion6;

    public AppCompatTextView suggestion7;
    public AppCompatTextView suggestion8;
    public AppCompatTextView typingText;
    public AppCompatTextView freeMsgText;
    public AppCompatTextView buyPremiumText;
    public AppCompatTextView headerBuyPremiumText;
    public LinearLayoutCompat premiumOption;
    public LinearLayoutCompat chatSection;
    public EditText messageInput;
    public ImageView sendButton;
    public ImageView sendAudioButton;
    public LinearLayoutCompat sendLayout;

    public ErrorResponse errorResponse;
    /**
     * Null until the first message; the adapter holds this same list, so whenever a new list is
     * created chatAdapter is nulled and refreshChatList builds a new adapter around it.
     */
    public ArrayList<ChatData> messages;
    public ChatAdapter chatAdapter;
    public static final int defaultIndex = 0;
    public ChatRequest request;
    public ChatResp response;
    /**
     * Content of the row chosen for sharing, kept so onResume can share it after the subscription
     * screen returns.
     */
    public String shareText = "";
    /**
     * Share goes ahead at once only for premium users whose plan credit is not exhausted;
     * otherwise it sets pendingAction to 0, opens the subscription screen, and onResume shares the
     * text when the fragment comes back.
     */
    public ChatAdapter.Listener chatRowListener = new ChatAdapter.Listener() {
        @Override
        public void onChatRowAction(ChatData row, int action, int position) {
            switch (action) {
                case ChatAdapter.ACTION_SHARE:
                    // The adapter shows this same list, so the row position indexes messages
                    // directly.
                    shareText = messages.get(position).message.content;
                    if (premiumInfo.isPremium) {
                        if (!planCredit.exhausted) {
                            shareMessage();
                        } else {
                            pendingAction = 0;
                            Toast.makeText(getActivity(), "Plan credit completed, please re-subscribe", Toast.LENGTH_LONG).show();
                            openSubscription("event_app_chat_expired_premium_started");
                        }
                    } else {
                        pendingAction = 0;
                        openSubscription("event_app_chat_chat_row_share_premium_started");
                    }
                    break;
                case 0:
                    break;
                case ChatAdapter.ACTION_GO_PREMIUM:
                    openSubscription("event_app_chat_chat_row_go_premium_pressed");
                    return;
                default:
                    return;
            }

        }

    };


    /**
     * Reads the error body line by line, parses the joined text into errorResponse, and shows the
     * same toast in every case; any exception while reading or parsing still ends in that toast.
     */
    public final void parseErrorResponse(Response<ChatResp> response) {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
            String line;
            try {
                // Lines are joined without separators, which leaves JSON valid because line breaks
                // there are only whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            errorResponse = JsonParser.fromJson(sb.toString(), ErrorResponse.class);
            Toast.makeText(getActivity(), "Error, Please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error, Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty or whitespace-only input stops with a toast. Premium users send at once. Otherwise an
     * exhausted plan credit or a zero free counter opens the paywall instead, and once the counter
     * has fallen two or more below the default, an interstitial is shown first and the send is
     * left to the ad callbacks.
     */
    public final void sendMessage() {
        userMessage = messageInput.getText().toString().trim();
        Analytics.logEvent(0, userMessage, "", "event_app_chat_send_button_pressed");
        if (userMessage.length() == 0) {
            Toast.makeText(getActivity(), "Please enter some text", Toast.LENGTH_SHORT).show();
        } else {
            // If this resource were 10, counts of 10 and 9 would send directly, while 8 and below
            // would go through the interstitial branch.
            int freeMessageCount = getActivity().getResources().getInteger(R.integer.default_free_msg_count);
            if (!premiumInfo.isPremium) {
                if (planCredit != null) {
                    if (!planCredit.exhausted) {
                        return;
                    } else {
                        Toast.makeText(getActivity(), "Plan credit completed, please re-subscribe", Toast.LENGTH_LONG).show();
                        openSubscription("event_app_chat_expired_premium_started");

                    }
                } else if (freeMessagesLeft == 0) {
                    openSubscription("event_app_chat_premium_started");

                } else if (freeMessagesLeft <= freeMessageCount - 2) {
                    // Marks the send as pending and disables the button; onAdClosed,
                    // onInterstitialDismissed, onInterstitialFailed or the subscription result
                    // re-enables it and sends userMessage.
                    pendingAction = 1;
                    sendButton.setEnabled(false);
                    Analytics.logEvent(0, "", "", "event_app_chat_inter_ad_showing");
                    try {
                        AdManager.getInstance().showInterstitial(getActivity(), this);
                    } catch (Exception e) {
                        AdManager.getInstance().loadInterstitial(getActivity(), this);
                        e.printStackTrace();
                        Analytics.logEvent(0, "", "", "event_app_chat_inter_ad_dismiss_pressed");
                        sendButton.setEnabled(true);
                        appendUserMessage(userMessage);
                        requestChatCompletion();
                    }

                } else {
                    appendUserMessage(userMessage);
                    requestChatCompletion();
                }
            } else {
                appendUserMessage(userMessage);
                requestChatCompletion();
            }

        }
    }

    /**
     * Swaps the suggestion section for the chat list, shows the premium header only for
     * non-premium users when the app name lacks "Email", and adds the text as a "user" role entry.
     */
    public final void appendUserMessage(String text) {
        chatSection.setVisibility(View.GONE);
        premiumHeader.setVisibility(!getResources().getString(R.string.app_name).contains("Email")
                ? premiumInfo.isPremium ? View.GONE : View.VISIBLE : View.GONE);
        chatList.setVisibility(View.VISIBLE);
        ChatMsgData msg = new ChatMsgData();
        msg.content = text;
        msg.role = "user";
        ChatData data = new ChatData();
        data.message = msg;
        // A fresh list needs a fresh adapter, so the old one is dropped for refreshChatList to
        // rebuild.
        if (messages == null) {
            messages = new ArrayList<>();
            chatAdapter = null;
        }
        messages.add(data);
        refreshChatList();
    }

    @Override
    public void onAdError(AdError error) {
        if (getActivity().getResources().getBoolean(R.bool.premium_available)
                && getActivity().getResources().getBoolean(R.bool.show_paywall_at_send_click)) {
            Analytics.logEvent(0, "", "", "event_app_chat_inter_ad_show_failed");
            Intent iPremium = new Intent(getActivity(), SubscriptionActivity.class);
            iPremium.putExtra("startAsResult", true);
            subscriptionLauncher.launch(iPremium, null);
        } else {
            sendButton.setEnabled(true);
            appendUserMessage(userMessage);
            requestChatCompletion();
        }
    }


    @Override
    public void onCreditLoaded(long requestId, CreditBalance balance) {
        planCredit = balance;
        if (planCredit == null) {
            if (freeMessagesLeft == 0) {
                freeMessagesLeft = preferences.getFreeMessageCount();
            }
        } else {
            if (freeMessagesLeft == 0) {
                freeMessagesLeft = planCredit.credits;
            }
        }
        updateFreeMessageCount();
    }

    @Override
    public void onPremiumLoaded(long requestId, PremiumStatus premiumStatus) {
        premiumInfo = premiumStatus;
        updatePremiumViews();
        // onResume leaves the plan fetch to this point when it had no status
        if (planCredit == null) creditFetcher.new PurchaseFetchTask(premiumInfo.userId).execute();
    }

    /**
     * The closing lines hide premiumOption and buyPremiumText for everyone and show the counter
     * text; updateFreeMessageCount can show buyPremiumText again. For non-premium users the header
     * appears only once the suggestion section has been hidden by a first message.
     */
    public final void updatePremiumViews() {

        if (premiumInfo.isPremium) {
            premiumOption.setVisibility(View.GONE);
            buyPremiumText.setVisibility(View.GONE);
            premiumHeader.setVisibility(View.GONE);

        } else {
            premiumOption.setVisibility(View.VISIBLE);
            buyPremiumText.setVisibility(View.VISIBLE);
            if (chatSection.getVisibility() == View.GONE) {
                premiumHeader.setVisibility(View.VISIBLE);
            }
        }
        premiumOption.setVisibility(View.GONE);
        buyPremiumText.setVisibility(View.GONE);
        freeMsgText.setVisibility(View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.frag_essay, viewGroup, false);
        Analytics.logEvent(0, "", "", "event_app_chat_screen_shown");
        progressDialog = new LoadingDialog(getActivity());

        preferences = new PreferencesStore(getActivity());
        premiumInfo = JsonParser.fromJson(preferences.getPremiumStatusJson(), PremiumStatus.class);
        premiumFetcher = new ProfileLoader(getActivity(), this);
        creditFetcher = new PurchaseLoader(getActivity(), this);

        chatSection = rootView.findViewById(R.id.llChatSectionMain);
        suggestion1 = rootView.findViewById(R.id.txtWAE1);
        suggestion2 = rootView.findViewById(R.id.txtWAE2);
        suggestion3 = rootView.findViewById(R.id.txtWAE3);
        suggestion4 = rootView.findViewById(R.id.txtWAE4);
        suggestion5 = rootView.findViewById(R.id.txtWAE5);
        suggestion6 = rootView.findViewById(R.id.txtWAE6);

        suggestion7 = rootView.findViewById(R.id.txtWAE7);
        suggestion8 = rootView.findViewById(R.id.txtWAE8);

        chatList = rootView.findViewById(R.id.rvChat);
        typingText = rootView.findViewById(R.id.txtTyping);
        premiumOption = rootView.findViewById(R.id.llPremiumOption);
        freeMsgText = rootView.findViewById(R.id.txtTotalFreeMsg);
        buyPremiumText = rootView.findViewById(R.id.txtBuyPremium);
        messageInput = rootView.findViewById(R.id.eTextMsg);
        sendLayout = rootView.findViewById(R.id.llSend);
        sendButton = rootView.findViewById(R.id.imvSendMsg);
        sendAudioButton = rootView.findViewById(R.id.imvSendAudio);

        premiumHeader = rootView.findViewById(R.id.llHeaderPatti);
        AppCompatTextView headerPattiText = rootView.findViewById(R.id.txtHeaderPattiMsg);
        headerBuyPremiumText = rootView.findViewById(R.id.txtHeaderPattiBuyPremium);

        suggestion1.setOnClickListener(this);
        suggestion2.setOnClickListener(this);
        suggestion3.setOnClickListener(this);
        suggestion4.setOnClickListener(this);
        suggestion5.setOnClickListener(this);
        suggestion6.setOnClickListener(this);
        suggestion7.setOnClickListener(this);
        suggestion8.setOnClickListener(this);
        buyPremiumText.setOnClickListener(this);
        headerBuyPremiumText.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendAudioButton.setOnClickListener(this);
        messageInput.addTextChangedListener(new ChatTextWatcher(this));
        // Starts with the suggestions visible and the chat list hidden until the first message is
        // appended.
        chatSection.setVisibility(View.VISIBLE);
        chatList.setVisibility(View.GONE);
        // with no stored status yet, onPremiumLoaded updates them
        if (premiumInfo != null) updatePremiumViews();

        remoteconfig.RemoteConfigManager remoteConfig = remoteconfig.RemoteConfigManager.getInstance();
        ConfigSettings.Builder settingsBuilder = new ConfigSettings.Builder();
        // No minimum interval between fetches is requested, and the defaults key is chosen by
        // whether the app name contains "AI Chat".
        settingsBuilder.setMinimumFetchIntervalInSeconds(0L);
        ConfigSettings settings = settingsBuilder.build();
        com.google.android.gms.tasks.Tasks.call(remoteConfig.executor, new remoteconfig.ConfigSettingsTask(remoteConfig, settings));
        HashMap<String, Object> keys = new HashMap<>();
        if (getResources().getString(R.string.app_name).contains("AI Chat"))
            keys.put("user_of_param_ai_chat", "params_value");
        else
            keys.put("use_of_params", "params_value");
        remoteConfig.setDefaults(keys);

        // The completed fetch is passed to ApiKeyLoader along with this fragment.
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new ApiKeyLoader(this, remoteConfig));
        AdManager.getInstance().loadBanner(getActivity(), rootView.findViewById(R.id.banner_container), AdSize.BANNER_HEIGHT_50);
        return rootView;
    }

    @Override
    public void onResponse(retrofit2.Call<ChatResp> call, Response<ChatResp> response) {

        if (response.body() != null && response.code() == 200) {
            this.response = response.body();
            if (this.response != null) {

                Analytics.logEvent(0, "Prompt token = " + this.response.usage.prompt_tokens
                        + "\nCompletion Tokens = " + this.response.usage.completion_tokens + "\n" + " Total Tokens = " + this.response.usage.total_tokens, "", "event_app_chat_response_generated_successfully");
            }
            // Without a plan record the counter is saved to preferences, for example 5 becomes 4.
            // With a record, credits follow the counter, and reaching 0 marks it exhausted and
            // also runs the profile save task.
            freeMessagesLeft--;
            if (planCredit == null) {
                preferences.saveFreeMessageCount(freeMessagesLeft);
            } else {
                planCredit.credits = freeMessagesLeft;
                if (freeMessagesLeft == 0) {
                    planCredit.exhausted = true;
                    creditFetcher.new PurchaseSaveTask(true, freeMessagesLeft, planCredit.id).execute();
                    premiumFetcher.new ProfileSaveTask(false, true).execute();
                } else {
                    planCredit.exhausted = false;
                    creditFetcher.new PurchaseSaveTask(false, freeMessagesLeft, planCredit.id).execute();
                }
            }
            updateFreeMessageCount();

            if (messages == null) {
                messages = new ArrayList<>();
                chatAdapter = null;
            }

            // Choices are appended after the user bubble added before the request, so the reply
            // appears below its prompt.
            messages.addAll(this.response.choices);
            messageInput.setText("");
            refreshChatList();
            requestInProgress = false;

        } else {
            parseErrorResponse(response);
        }
        typingText.setVisibility(View.GONE);
        requestInProgress = false;

    }

    @Override
    public void onFailure(retrofit2.Call<ChatResp> call, Throwable th) {
        messages.remove(messages.size() - 1);
        refreshChatList();

        Analytics.logEvent(0, "", th.getMessage(), "event_app_chat_send_msg_error_occurred");
        Toast.makeText(getActivity(),
                "Error :- " + (th.getMessage()) + "\nPlease retry", Toast.LENGTH_SHORT).show();
        requestInProgress = false;
    }

    /**
     * The adapter is built on the first non-empty list and notified after that. A new
     * bottom-stacked layout manager is set on each call so the newest message stays in view.
     * Because the typing text is hidden here, requestChatCompletion shows it again afterwards.
     */
    public final void refreshChatList() {
        if (messages != null && messages.size() > 0) {
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(getActivity(), messages, chatRowListener);
                chatList.setAdapter(chatAdapter);
            } else {
                chatList.invalidate();
                chatAdapter.notifyDataSetChanged();
            }
        }
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);

        progressDialog.dismiss();
        typingText.setVisibility(View.GONE);
        ApiClient.hideKeyboard(getActivity());
    }

    /**
     * Only with connectivity: the request carries just the current userMessage as one user
     * message, without earlier turns, and allows 500 tokens for premium users or 200 otherwise.
     * Offline, only a toast appears and the bubble remains.
     */
    public final void requestChatCompletion() {
        if (ApiClient.isConnected(getActivity())) {
            messageInput.setText("");
            requestInProgress = true;
            typingText.setVisibility(View.VISIBLE);
            request = new ChatRequest();
            request.model = "gpt-3.5-turbo";
            request.temperature = 0.5;
            request.max_tokens = premiumInfo.isPremium ? 500L : 200L;
            ChatMsgData msg = new ChatMsgData();
            msg.content = userMessage;
            msg.role = "user";
            ArrayList<ChatMsgData> msgs = new ArrayList<>();
            msgs.add(msg);

            request.messages = msgs;
            // The Authorization header value is "Bearer " followed by the apiKey field.
            String completedKey = "Bearer " + apiKey;

            ApiClient.getApi(getActivity(), "https://api.openai.com/v1/")
                    .createChatCompletion(completedKey, request).enqueue(this);
        } else {
            Toast.makeText(getActivity(), "You are not connected to Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The buy-premium text is shown only below 10 messages and when premium_available is set, for
     * example 9 shows it and 10 hides it.
     */
    public final void updateFreeMessageCount() {

        Analytics.logEvent(0, String.valueOf(freeMessagesLeft), "", "event_app_chat_message_count_updated");
        String msgCount = "You have  " + freeMessagesLeft + " free messages left. ";
        freeMsgText.setText("" + msgCount);

        buyPremiumText.setVisibility(freeMessagesLeft < 10
                && getActivity().getResources().getBoolean(R.bool.premium_available)
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (premiumInfo == null) {
            premiumFetcher.new ProfileFetchTask().execute();
        }
        if (planCredit == null && premiumInfo != null) {
            creditFetcher.new PurchaseFetchTask(premiumInfo.userId).execute();
        }
        if (pendingAction == 0) {
            pendingAction = -1;
            shareMessage();
        }
    }

    /**
     * Logs the given event and starts the subscription screen with request code 100, separately
     * from subscriptionLauncher, whose OK result resumes a send.
     */
    public final void openSubscription(String eventName) {
        Analytics.logEvent(0, "", "", eventName);
        Intent iPremium = new Intent(getActivity(), SubscriptionActivity.class);
        startActivityForResult(iPremium, 100);
    }

    @Override
    public void onClick(View view) {
        String startText = "";
        if (view.getId() == R.id.txtWAE1) {
            startText = suggestion1.getText().toString().trim();
            // The event name embeds the suggestion text, so "Hello" logs
            // "event_app_chat_Hello_pressed".
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtWAE2) {
            startText = suggestion2.getText().toString().trim();
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtWAE3) {
            startText = suggestion3.getText().toString().trim();
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtWAE4) {
            startText = suggestion4.getText().toString().trim();
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtWAE5) {
            startText = suggestion5.getText().toString().trim();
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtWAE6) {
            startText = suggestion6.getText().toString().trim();
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtWAE7) {
            startText = suggestion7.getText().toString().trim();
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtWAE8) {
            startText = suggestion8.getText().toString().trim();
            Analytics.logEvent(0, "", "", "event_app_chat_" + startText + "_pressed");
            messageInput.setText("" + startText);

        } else if (view.getId() == R.id.txtBuyPremium) {
            openSubscription("event_app_chat_go_premium_pressed");

        } else if (view.getId() == R.id.txtHeaderPattiBuyPremium) {
            openSubscription("event_app_chat_header_patti_go_premium_pressed");

        } else if (view.getId() == R.id.llSend) {
            if (requestInProgress) return;
            sendMessage();

        } else if (view.getId() == R.id.imvSendMsg) {
            if (requestInProgress) return;
            sendMessage();

        } else if (view.getId() == R.id.imvSendAudio) {
            Analytics.logEvent(0, "", "", "event_app_chat_send_audio_button_pressed");
        }
    }

    public ChatFragment2() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdClosed() {
        if (pendingAction == 1) {
            Analytics.logEvent(0, "", "", "event_app_chat_inter_ad_dismiss_pressed");
            sendButton.setEnabled(true);
            appendUserMessage(userMessage);
            requestChatCompletion();
        }
    }

    @Override
    public void onInterstitialShown() {

    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onInterstitialDismissed() {

        Analytics.logEvent(0, "", "", "event_app_chat_inter_ad_dismiss_pressed");
        sendButton.setEnabled(true);
        appendUserMessage(userMessage);
        requestChatCompletion();
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onInterstitialFailed(InterstitialError interstitialError) {
        if (getActivity().getResources().getBoolean(R.bool.premium_available)
                && getActivity().getResources().getBoolean(R.bool.show_paywall_at_send_click)) {
            Analytics.logEvent(0, "", "", "event_app_chat_inter_ad_show_failed");
            Intent iPremium = new Intent(getActivity(), SubscriptionActivity.class);
            iPremium.putExtra("startAsResult", true);
            subscriptionLauncher.launch(iPremium, null);
        } else {
            if (pendingAction == 1) {
                sendButton.setEnabled(true);
                appendUserMessage(userMessage);
                requestChatCompletion();
            }
        }
    }

    @Override
    public void onAdCompleted() {

    }

    @Override
    public void onAdClicked() {

    }

    /**
     * Registered when the fragment is constructed, as AndroidX requires before creation. A
     * RESULT_OK return re-enables the button and sends the saved userMessage; any other result
     * does nothing.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> subscriptionLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Analytics.logEvent(0, "", "", "event_app_chat_callback_from_sub_class");

            sendButton.setEnabled(true);
            appendUserMessage(userMessage);
            requestChatCompletion();
        }
    });

    /**
     * Shares shareText as text/plain through a chooser titled with the app name.
     */
    public void shareMessage() {

        Analytics.logEvent(0, "", "", "event_app_chat_share_msg_pressed");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, this.shareText);
        startActivity(Intent.createChooser(shareIntent, this.getResources().getString(R.string.app_name)));

    }
}
