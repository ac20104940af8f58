/*
 * Runs a chat screen where text is typed or filled from a suggestion chip, checked against premium
 * status, plan credit and the free-message count, shown as a user row, and then sent as a
 * single-message chat completion request whose reply choices are added to the same list. Premium
 * status is read from preferences in onCreateView or loaded by ProfileLoader into onPremiumLoaded,
 * which starts the PurchaseLoader fetch whose onCreditLoaded fills the remaining count. Remote
 * config is fetched on create, and ApiKeyLoader stores the key on the fragment for
 * requestCompletion to send. The ad callbacks and the subscription result finish a deferred send
 * by calling addUserMessage and then requestCompletion, while pendingAction carries a share across
 * the subscription screen until onResume.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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

import com.google.android.gms.tasks.Task;
import adapter.ChatAdapter;
import analytics.Analytics;
import com.google.android.gms.tasks.Tasks;
import prefs.PreferencesStore;
import aderror.InterstitialError;
import ads.AdCallbacks;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ads.AdManager;
import api.ApiClient;
import api.ErrorResponse;
import loader.ProfileLoader;
import loader.PurchaseLoader;
import app.loading.LoadingDialog;
import json.JsonParser;
import data.CreditBalance;
import data.PremiumStatus;
import remoteconfig.ConfigSettingsTask;
import remoteconfig.ConfigSettings;
import remoteconfig.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for clicks, the Retrofit call, both loaders and two ad interfaces, so
 * every result lands in the shared fields below instead of being passed between methods.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, Callback<ChatResp>,
        ProfileLoader.ProfileLoadListener, PurchaseLoader.PurchaseLoadListener, AdCallbacks.Listener, AdManager.AdListener {

    public static final int emptyCode = 0;

    /**
     * Rows shown by chatAdapter. addUserMessage appends user rows, onResponse appends reply
     * choices, and onFailure drops the last row. The list is created lazily, and each creation
     * resets the adapter so refreshChatList binds a new one to the new list.
     */
    public ArrayList<ChatData> messages;
    public ChatAdapter chatAdapter;
    public View rootView;
    /**
     * Holds the last request sent and the last successful body; the body's usage counts are logged
     * and its choices become rows.
     */
    public ChatRequest request;
    public ChatResp response;
    /**
     * Set by readErrorBody from the error body; the user only sees a generic toast, whatever it
     * contains.
     */
    public ErrorResponse errorResponse;
    public LoadingDialog loadingDialog;

    public PreferencesStore preferences;
    public ProfileLoader userLoader;
    public PurchaseLoader planLoader;

    /**
     * Purchased credit balance from PurchaseLoader. It is null until onCreditLoaded runs, and null
     * after that means no plan, in which case the free count is saved through preferences instead.
     */
    public CreditBalance planCredit;
    /**
     * Null until it is parsed from preferences or loaded by ProfileLoader. sendMessage,
     * addUserMessage and requestCompletion dereference it, so it has to be set before any send.
     */
    public PremiumStatus subscriptionState;

    //Panels
    public LinearLayoutCompat chatSectionMain, premiumOptionLayout, sendLayout, headerPattiLayout;
    public RecyclerView chatRecycler;

    //TextView
    public AppCompatTextView buyPremiumText, typingIndicator, headerPattiBuyPremium, freeMsgText;
    public AppCompatTextView explainFirstText, explainSecondText, weFirstText, weSecondText, weThirdText,
            translateFirstText, grFirstText, dmFirstText;

    //EditText
    public EditText messageInput;

    //ImageView
    public ImageView sendButton, sendAudioButton;
    //Stack layout manager
    public LinearLayoutManager layoutManager;

    /**
     * Trimmed text of the message being sent. It is kept so ad and subscription callbacks can send
     * it later, and requestCompletion sends this value rather than reading the input box, which it
     * clears.
     */
    public String pendingMessage = "";
    /**
     * Text of the chat row chosen for sharing; shareChat sends it, both directly and when onResume
     * replays a share.
     */
    public String shareText = "";

    // this will hold the actions to be performed after launching subscription screen and returning back
    public int pendingAction = -1;

    /**
     * Messages the user can still send. onCreditLoaded fills it from plan credits or the stored
     * free count, and each successful reply lowers it by one. While it is 0, a non-premium user
     * without a credit record is sent to the subscription screen.
     */
    public int freeMessagesLeft = 0;
    /**
     * Set by requestCompletion and cleared by onResponse or onFailure; the send clicks return
     * early while it is true, so a second tap while waiting for a reply does nothing.
     */
    public boolean requestInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_chat, container, false);
        Analytics.logEvent(0L, "", "", "event_app_chat_screen_shown");
        loadingDialog = new LoadingDialog(getActivity());

        // get subscription and plan information here
        preferences = new PreferencesStore(getActivity());
        // The stored status JSON is parsed first so the views can be set without waiting for the
        // network; a null result leaves the profile fetch to onResume.
        subscriptionState = JsonParser.fromJson(
                preferences.getPremiumStatusJson(), PremiumStatus.class);

        // Both loaders report back to this fragment through onPremiumLoaded and onCreditLoaded.
        userLoader = new ProfileLoader(getActivity(), this);
        planLoader = new PurchaseLoader(getActivity(), this);

        chatSectionMain = rootView.findViewById(R.id.llChatSectionMain);

        explainFirstText = rootView.findViewById(R.id.txtExplainFirst);
        explainSecondText = rootView.findViewById(R.id.txtExplainSecond);
        weFirstText = rootView.findViewById(R.id.txtWEFirst);
        weSecondText = rootView.findViewById(R.id.txtWESecond);
        weThirdText = rootView.findViewById(R.id.txtWEThird);
        translateFirstText = rootView.findViewById(R.id.txtTranslateFirst);
        LinearLayoutCompat explain = rootView.findViewById(R.id.llExplain);
        LinearLayoutCompat writeEdit = rootView.findViewById(R.id.llWriteEdit);
        LinearLayoutCompat translate = rootView.findViewById(R.id.llTranslate);
        LinearLayoutCompat writeEmail = rootView.findViewById(R.id.llWriteAnEmail);
        LinearLayoutCompat getRecipe = rootView.findViewById(R.id.llGetRecipe);
        LinearLayoutCompat doMath = rootView.findViewById(R.id.llDoMath);
        grFirstText = rootView.findViewById(R.id.txtGRFirst);
        dmFirstText = rootView.findViewById(R.id.txtDMFirst);
        chatRecycler = rootView.findViewById(R.id.rvChat);
        typingIndicator = rootView.findViewById(R.id.txtTyping);
        premiumOptionLayout = rootView.findViewById(R.id.llPremiumOption);
        freeMsgText = rootView.findViewById(R.id.txtTotalFreeMsg);
        buyPremiumText = rootView.findViewById(R.id.txtBuyPremium);
        messageInput = rootView.findViewById(R.id.eTextMsg);
        sendLayout = rootView.findViewById(R.id.llSend);
        sendButton = rootView.findViewById(R.id.imvSendMsg);
        sendAudioButton = rootView.findViewById(R.id.imvSendAudio);
        headerPattiLayout = rootView.findViewById(R.id.llHeaderPatti);
        AppCompatTextView txtHeaderPattiMsg = rootView.findViewById(R.id.txtHeaderPattiMsg);
        headerPattiBuyPremium = rootView.findViewById(R.id.txtHeaderPattiBuyPremium);

        // Every suggestion text, premium link and send control goes to onClick, which branches on
        // the view id.
        explainFirstText.setOnClickListener(this);
        explainSecondText.setOnClickListener(this);
        weFirstText.setOnClickListener(this);
        weSecondText.setOnClickListener(this);
        weThirdText.setOnClickListener(this);
        translateFirstText.setOnClickListener(this);
        grFirstText.setOnClickListener(this);
        dmFirstText.setOnClickListener(this);
        buyPremiumText.setOnClickListener(this);
        headerPattiBuyPremium.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendAudioButton.setOnClickListener(this);

        messageInput.addTextChangedListener(new ChatTextWatcher(this));

        // The suggestion panel starts visible and the chat list hidden; addUserMessage swaps them
        // on the first send.
        chatSectionMain.setVisibility(View.VISIBLE);
        chatRecycler.setVisibility(View.GONE);

        // with no stored status yet, onPremiumLoaded updates them
        if (subscriptionState != null) updatePremiumViews();

        // Settings with a zero minimum fetch interval are applied on the config executor, so
        // fetchAndActivate below is not held back by a cached result's age.
        RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
        ConfigSettings.Builder settingsBuilder = new ConfigSettings.Builder();
        settingsBuilder.setMinimumFetchIntervalInSeconds(0L);
        ConfigSettings configSettings = settingsBuilder.build();
        Tasks.call(remoteConfig.executor, new ConfigSettingsTask(remoteConfig, configSettings));

        // set any default values here
        HashMap<String, Object> defaultConfigMap = new HashMap<>();
        // The parameter name depends on whether the app name contains "AI Chat", so an app named
        // "AI Chat Writer" uses user_of_param_ai_chat. ApiKeyLoader makes the same choice, so it
        // reads the key this default was set for.
        String paramKey = getResources().getString(R.string.app_name).contains("AI Chat") ? "user_of_param_ai_chat" : "use_of_params";
        defaultConfigMap.put(paramKey, "params_value");
        remoteConfig.setDefaults(defaultConfigMap);

        // fetch and activate remote config
        Task<Boolean> configResultTask = remoteConfig.fetchAndActivate();
        // The listener is bound to the activity's lifecycle. On success ApiKeyLoader writes
        // fragment.apiKey, which requestCompletion sends as the bearer token; on failure it only
        // shows a toast and leaves apiKey as it was.
        configResultTask.addOnCompleteListener(getActivity(), new ApiKeyLoader(this, remoteConfig));

        // Loads a 50-dp banner into the container from the inflated layout.
        AdManager.getInstance().loadBanner(getActivity(), rootView.findViewById(R.id.banner_container), AdSize.BANNER_HEIGHT_50);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no status, the profile fetch runs and onPremiumLoaded later starts the credit
        // fetch. With a status but no credit, the credit fetch starts here with the stored user
        // id.
        if (subscriptionState == null) userLoader.new ProfileFetchTask().execute();

        if (planCredit == null && subscriptionState != null) planLoader.new PurchaseFetchTask(subscriptionState.userId).execute();

        // The share action sets pendingAction to 0 when a subscription is needed. Returning here
        // after the subscription screen replays the share with the saved shareText, and the value
        // is cleared first so the share runs once.
        if (pendingAction == 0) {
            pendingAction = -1;
            shareChat();
        }
    }

    @Override
    public void onClick(View view) {
        // Each suggestion text is trimmed, logged with its text built into the event name, and
        // copied into the input box; nothing is sent until the user presses send.
        if (view.getId() == R.id.txtExplainFirst) {
            String content = explainFirstText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtExplainSecond) {
            String content = explainSecondText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtWEFirst) {
            String content = weFirstText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtWESecond) {
            String content = weSecondText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtWEThird) {
            String content = weThirdText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtTranslateFirst) {
            String content = translateFirstText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtGRFirst) {
            String content = grFirstText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtDMFirst) {
            String content = dmFirstText.getText().toString().trim();
            Analytics.logEvent(0L, "", "", "event_app_chat_" + content + "_pressed");
            messageInput.setText("" + content);
        } else if (view.getId() == R.id.txtBuyPremium) {
            // The two premium links open the same screen and differ only in the event tag they
            // log.
            openSubscription("event_app_chat_go_premium_pressed");
        } else if (view.getId() == R.id.txtHeaderPattiBuyPremium) {
            openSubscription("event_app_chat_header_patti_go_premium_pressed");
        } else if (view.getId() == R.id.llSend) {
            // Both send controls check requestInProgress before sending.
            if (requestInProgress) return;
            sendMessage();
        } else if (view.getId() == R.id.imvSendMsg) {
            if (requestInProgress) return;
            sendMessage();
        } else if (view.getId() == R.id.imvSendAudio) {
            // The audio button only logs an event.
            Analytics.logEvent(0L, "", "", "event_app_chat_send_audio_button_pressed");
        }
    }

    /**
     * Checks whether a send may go ahead. Empty text gets a toast, and premium users always pass.
     * Non-premium users with a credit record reach the subscription screen only when it is
     * exhausted, and those without one need freeMessagesLeft above zero. When the checks pass, the
     * text becomes a user row before the request is built.
     */
    public final void sendMessage() {
        pendingMessage = messageInput.getText().toString().trim();
        // The log entry is written before validation, so empty sends are logged too.
        Analytics.logEvent(0L, pendingMessage, "", "event_app_chat_send_button_pressed");

        if (pendingMessage.length() == 0) {
            Toast.makeText(getActivity(), "Please enter some text", Toast.LENGTH_SHORT).show();
            return;
        }

        int freeMsgCount = getActivity().getResources().getInteger(R.integer.default_free_msg_count);
        // subscriptionState has to be non-null here; it comes from preferences or from
        // onPremiumLoaded.
        boolean userHasPlan = subscriptionState.isPremium;
        if (!userHasPlan) {
            if (planCredit != null) {
                // a plan credit that is not used up does not send
                if (!planCredit.exhausted) return;
                Toast.makeText(getActivity(), "Plan credit completed, please re-subscribe", Toast.LENGTH_LONG).show();
                openSubscription("event_app_chat_expired_premium_started");
                return;
            }
            // A count of 0 also covers the time before onCreditLoaded has filled it, so an early
            // send opens the subscription screen.
            if (freeMessagesLeft == 0) {
                openSubscription("event_app_chat_premium_started");
                return;
            }
        }
        // The row is shown before the network call; onFailure removes this last row if the call
        // fails.
        addUserMessage(pendingMessage);
        requestCompletion();
    }


    /**
     * Shows the count, and shows the buy link only when fewer than 10 remain and the
     * premium_available flag is on. For example, 12 left hides the link and 9 left shows it.
     */
    public final void updateFreeMessageCount() {
        Analytics.logEvent(0L, String.valueOf(freeMessagesLeft), "", "event_app_chat_message_count_updated");
        String freeMsgToDisplay = "You have  " + freeMessagesLeft + " free messages left. ";
        freeMsgText.setText("" + freeMsgToDisplay);
        buyPremiumText.setVisibility(freeMessagesLeft < 10 && getActivity().getResources().getBoolean(R.bool.premium_available) ? View.VISIBLE : View.GONE);
    }

    /**
     * For premium users the premium prompts and header strip are hidden. For others the prompts
     * are shown, and the header strip appears once the chat list has replaced the suggestion
     * panel.
     */
    public final void updatePremiumViews() {
        if (subscriptionState.isPremium) {
            premiumOptionLayout.setVisibility(View.GONE);
            buyPremiumText.setVisibility(View.GONE);
            headerPattiLayout.setVisibility(View.GONE);
        } else {
            premiumOptionLayout.setVisibility(View.VISIBLE);
            buyPremiumText.setVisibility(View.VISIBLE);
            // update header visibility
            if (chatSectionMain.getVisibility() == View.GONE)
                headerPattiLayout.setVisibility(View.VISIBLE);
        }
        // These lines run after both branches, so premiumOptionLayout and buyPremiumText end up
        // hidden whatever the status; updateFreeMessageCount can show buyPremiumText again.
        premiumOptionLayout.setVisibility(View.GONE);
        buyPremiumText.setVisibility(View.GONE);
        freeMsgText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPremiumLoaded(long requestId, PremiumStatus subscriptionStatusResponseBody) {
        // The loaded status replaces any status read from preferences.
        subscriptionState = subscriptionStatusResponseBody;
        updatePremiumViews();
        // onResume leaves the plan fetch to this point when it had no status
        if (planCredit == null) planLoader.new PurchaseFetchTask(subscriptionState.userId).execute();
    }

    @Override
    public void onCreditLoaded(long requestId, CreditBalance balance) {
        // The balance is stored even when it is null, so a later onResume sees null again and
        // fetches once more. Either branch below fills freeMessagesLeft only when it is still 0,
        // so a later load does not overwrite a count already in use.
        planCredit = balance;
        // ok, now if credit is null and free messages left is also 0, lets load those from local store
        if (balance == null && freeMessagesLeft == 0) {
            freeMessagesLeft = preferences.getFreeMessageCount();
        } else if (freeMessagesLeft == 0) freeMessagesLeft = planCredit.credits;
        updateFreeMessageCount();
    }

    /**
     * Logs the given tag and opens the subscription screen with request code 100. A pending share
     * is replayed through onResume and pendingAction, not through this result.
     */
    public final void openSubscription(String tag) {
        Analytics.logEvent(0L, "", "", tag);
        startActivityForResult(new Intent(getActivity(), SubscriptionActivity.class), 100);
    }

    /**
     * Swaps the suggestion panel for the chat list. The header strip is shown only when the app
     * name lacks "Email" and the user is not premium. A user-role row is then appended and the
     * list refreshed.
     */
    public final void addUserMessage(String message) {
        chatSectionMain.setVisibility(View.GONE);
        if (getResources().getString(R.string.app_name).contains("Email") || subscriptionState.isPremium)
            headerPattiLayout.setVisibility(View.GONE);
        else
            headerPattiLayout.setVisibility(View.VISIBLE);
        chatRecycler.setVisibility(View.VISIBLE);

        // add user chat row
        ChatMsgData msg = new ChatMsgData();
        msg.content = message;
        msg.role = "user";
        ChatData chatRow = new ChatData();
        chatRow.message = msg;
        // When the list is first created the adapter is cleared, so refreshChatList binds a new
        // adapter to this list instead of keeping one that holds another list.
        if (messages == null) {
            messages = new ArrayList<>();
            chatAdapter = null;
        }
        messages.add(chatRow);

        refreshChatList();
    }

    @Override
    public void onInterstitialShown() {
    }

    @Override
    public void onAdCompleted() {
    }

    @Override
    public void onInterstitialDismissed() {
        // Once an interstitial is dismissed, the deferred send finishes with pendingMessage and
        // the send button is enabled again.
        Analytics.logEvent(0L, "", "", "event_app_chat_inter_ad_dismiss_pressed");
        sendButton.setEnabled(true);
        addUserMessage(pendingMessage);
        requestCompletion();
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onInterstitialFailed(InterstitialError interstitialError) {
        // When the premium_available and show_paywall_at_send_click flags are both on, a failed
        // interstitial opens the subscription screen through subscriptionLauncher, whose OK result
        // sends pendingMessage. Otherwise the send goes ahead only if pendingAction is 1.
        boolean showAtSendButtonClick = getActivity().getResources().getBoolean(R.bool.show_paywall_at_send_click);
        boolean premiumAvailable = getActivity().getResources().getBoolean(R.bool.premium_available);
        if (premiumAvailable && showAtSendButtonClick) {
            Analytics.logEvent(0L, "", "", "event_app_chat_inter_ad_show_failed");
            Intent i = new Intent(getActivity(), SubscriptionActivity.class);
            i.putExtra("startAsResult", true);
            subscriptionLauncher.launch(i, null);
        } else {
            if (pendingAction == 1) {
                sendButton.setEnabled(true);
                addUserMessage(pendingMessage);
                requestCompletion();
            }
        }
    }

    @Override
    public void onAdClosed() {
        // Like onInterstitialDismissed, but the deferred send happens only when pendingAction is
        // 1.
        if (pendingAction == 1) {
            Analytics.logEvent(0L, "", "", "event_app_chat_inter_ad_dismiss_pressed");
            sendButton.setEnabled(true);
            addUserMessage(pendingMessage);
            requestCompletion();
        }
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdError(AdError adError) {
        // Makes the same choice as onInterstitialFailed, except that the fallback sends without
        // checking pendingAction.
        boolean showAtSendButtonClick = getActivity().getResources().getBoolean(R.bool.show_paywall_at_send_click);
        boolean premiumAvailable = getActivity().getResources().getBoolean(R.bool.premium_available);
        if (premiumAvailable && showAtSendButtonClick) {
            Analytics.logEvent(0L, "", "", "event_app_chat_inter_ad_show_failed");
            Intent i = new Intent(getActivity(), SubscriptionActivity.class);
            i.putExtra("startAsResult", true);
            subscriptionLauncher.launch(i, null);
        } else {
            sendButton.setEnabled(true);
            addUserMessage(pendingMessage);
            requestCompletion();
        }
    }

    /**
     * Builds a request holding only the latest user message, so earlier rows are not sent with it.
     * Premium users get a 500-token cap and others 200, at temperature 0.5.
     */
    public final void requestCompletion() {
        if (ApiClient.isConnected(getActivity())) {
            // The input is cleared and the typing indicator shown before the call; refreshChatList
            // hides the indicator, so this has to run after addUserMessage, as every send path
            // here does.
            messageInput.setText("");
            requestInProgress = true;
            typingIndicator.setVisibility(View.VISIBLE);
            request = new ChatRequest();
            request.model = "gpt-3.5-turbo";
            request.temperature = 0.5;
            request.max_tokens = subscriptionState.isPremium ? 500L : 200L;

            ChatMsgData msg = new ChatMsgData();
            msg.content = pendingMessage;
            msg.role = "user";
            ArrayList<ChatMsgData> params = new ArrayList<>();
            params.add(msg);
            request.messages = params;

            // apiKey comes from ApiKeyLoader once remote config has completed successfully.
            String authorization = "Bearer " + apiKey;
            // enqueue runs the call asynchronously, and Retrofit reports to onResponse or
            // onFailure on this fragment on the main thread.
            ApiClient.getApi(getActivity(), "https://api.openai.com/v1/").createChatCompletion(authorization, request).enqueue(this);
        } else {
            // When offline, the user row already added by addUserMessage stays in the list, and no
            // count is spent.
            Toast.makeText(getActivity(), "You are not connected to Internet.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(Call<ChatResp> call,
                           Response<ChatResp> response) {

        // A missing body or any status other than 200 goes to readErrorBody; the user row stays,
        // and no count is spent.
        if (response.body() == null || response.code() != 200) {
            readErrorBody(response);
        } else {
            this.response = response.body();
            if (this.response != null) {
                // log usage stats
                Analytics.logEvent(0L, "Prompt token = " + this.response.usage.prompt_tokens +
                        "\n" + "Completion Tokens = " + this.response.usage.completion_tokens +
                        "\n" + " Total Tokens = " + this.response.usage.total_tokens, "", "event_app_chat_response_generated_successfully");
            }

            // reduce the remaining message count
            freeMessagesLeft--;
            // Every successful reply costs one message, premium or not, so 5 left becomes 4.
            // Without a plan the new count is saved to preferences. With a plan it is written to
            // the credit record, which is marked exhausted and saved at 0, and the profile is
            // updated.
            if (planCredit == null) {
                preferences.saveFreeMessageCount(freeMessagesLeft);
            } else {
                // Keeps the credit record in step with the shown count before it is saved.
                planCredit.credits = freeMessagesLeft;
                if (freeMessagesLeft == 0) {
                    // user's plan balance is finished
                    planCredit.exhausted = true;
                    (planLoader.new PurchaseSaveTask(true, freeMessagesLeft, planCredit.id)).execute();
                    (userLoader.new ProfileSaveTask(false, true)).execute();
                } else {
                    // A nonzero balance is saved with the exhausted flag cleared.
                    planCredit.exhausted = false;
                    (planLoader.new PurchaseSaveTask(false, freeMessagesLeft, planCredit.id)).execute();
                }
            }

            updateFreeMessageCount();

            // add chat row data to the list here
            if (messages == null) {
                messages = new ArrayList<>();
                chatAdapter = null;
            }
            // All returned choices are appended as rows after the user row they answer.
            messages.addAll(this.response.choices);
            messageInput.setText("");
            refreshChatList();

            requestInProgress = false;
        }
        // The indicator is hidden and the flag cleared on the error path as well, so the send
        // controls work again after readErrorBody.
        typingIndicator.setVisibility(View.GONE);
        requestInProgress = false;
    }

    @Override
    public void onFailure(Call<ChatResp> call,
                          Throwable t) {

        // Drops the last row, which is the user row added before the request, and leaves the
        // message count untouched.
        messages.remove(messages.size() - 1);
        refreshChatList();
        Analytics.logEvent(0L, "", t.getMessage(), "event_app_chat_send_msg_error_occurred");
        // The throwable's message is shown to the user and also logged with the error event.
        Toast.makeText(getActivity(), "Error :- " + t.getMessage() + "\n" + "Please retry", Toast.LENGTH_SHORT).show();
        requestInProgress = false;
    }

    /**
     * Creates the adapter once per list and otherwise signals a full data change. The layout
     * manager is replaced each time with stack-from-end, so the list opens at the newest row. It
     * also dismisses the loading dialog, hides the typing indicator and closes the keyboard.
     */
    public final void refreshChatList() {
        // set up the RecyclerView
        if (messages != null && messages.size() > 0) {
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(getActivity(), messages, chatAdapterListener);
                chatRecycler.setAdapter(chatAdapter);
            } else {
                chatRecycler.invalidate();
                chatAdapter.notifyDataSetChanged();
            }

        }
        //now reset the stack from end
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        chatRecycler.setLayoutManager(layoutManager);
        loadingDialog.dismiss();
        typingIndicator.setVisibility(View.GONE);
        ApiClient.hideKeyboard(getActivity());
    }

    /**
     * Reads the error body line by line into one string with no separators and parses it into
     * errorResponse. Any exception, such as a null error body on a 200 response with no body, ends
     * in the same toast.
     */
    public final void readErrorBody(Response<ChatResp> response) {
        try {
            StringBuilder responseBuilder = new StringBuilder();
            BufferedReader responseReader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
            String line;
            try {
                while ((line = responseReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            errorResponse = JsonParser.fromJson(responseBuilder.toString(), ErrorResponse.class);
            Toast.makeText(getActivity(), "Error, Please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error, Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registered as a field initializer, because the activity result API requires registration
     * before the fragment starts. An OK result adds pendingMessage and sends it; any other result
     * leaves it neither added nor sent.
     */
    public ActivityResultLauncher<Intent> subscriptionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Analytics.logEvent(0L, "", "", "event_app_chat_callback_from_sub_class");
                        sendButton.setEnabled(true);
                        addUserMessage(pendingMessage);
                        requestCompletion();
                    }
                }
            });

    /**
     * Shares shareText as plain text through a chooser titled with the app name.
     */
    public void shareChat() {
        Analytics.logEvent(0L, "", "", "event_app_chat_share_msg_pressed");
        Intent intent2 = new Intent();
        intent2.setAction(Intent.ACTION_SEND);
        intent2.setType("text/plain");
        intent2.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent2, getResources().getString(R.string.app_name)));
    }

    // Listener methods for Chat and Chat Row actions
    public ChatAdapter.Listener chatAdapterListener = new ChatAdapter.Listener() {
        // Rows report actions with their adapter position, which is used directly as the index
        // into messages.
        @Override
        public void onChatRowAction(final ChatData row, int action, int position) {
            switch (action) {
                // go premium clicked on a chat row
                case ChatAdapter.ACTION_GO_PREMIUM:
                    openSubscription("event_app_chat_chat_row_go_premium_pressed");
                    break;
                // share clicked on a chat row
                case ChatAdapter.ACTION_SHARE:
                    // The share text is taken before any check, so it is ready when onResume
                    // replays the share.
                    shareText = messages.get(position).message.content;
                    // Premium users share at once unless their credit is exhausted; planCredit is
                    // dereferenced here, so it has to be loaded by this point.
                    if (subscriptionState.isPremium) {
                        // ok, allow user to share full text
                        if (!planCredit.exhausted) shareChat();
                        else {
                            pendingAction = 0;
                            Toast.makeText(getActivity(), "Plan credit completed, please re-subscribe", Toast.LENGTH_LONG).show();
                            openSubscription("event_app_chat_expired_premium_started");
                        }
                    } else {
                        // Non-premium users go to the subscription screen first, and pendingAction
                        // 0 makes onResume share once they return, whatever the subscription
                        // result.
                        pendingAction = 0;
                        openSubscription("event_app_chat_chat_row_share_premium_started");
                    }
                    break;
            }
        }
    };
}
