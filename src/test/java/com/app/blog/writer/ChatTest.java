/*
 * Robolectric tests of the chat and essay screens: sending a message, the free-message count,
 * opening the subscription screen, error toasts, sharing an answer, and spending plan credits.
 * Each test opens a screen with ready(), which waits for the api key and the free-count label,
 * then sends through the input field and the send button. The tests read the results from the
 * RecyclerView row count, the fragment's messages list, toasts, started intents and the values in
 * PreferencesStore. The answers asserted are the server's replies, "You asked: " followed by the
 * question, and a fresh store starts at 5 free messages.
 */
package com.app.blog.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.billing.activity.SubscriptionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.chat.BaseFragment;
import app.chat.ChatFragment;
import data.CreditBalance;
import data.PremiumStatus;
import json.JsonParser;
import prefs.PreferencesStore;

public class ChatTest extends AppTest {

    /** The screen once its api key and its free count are in. */
    public static MainActivity ready(String screen) {
        MainActivity activity = start(screen, null, 0);
        BaseFragment chat = screen(activity);
        // Both values load asynchronously; waiting for them means a test that overwrites apiKey or
        // sends right away is not undone or blocked by a later load.
        waitFor(() -> "params_value".equals(chat.apiKey) && freeText(activity).length() > 0);
        return activity;
    }

    public static String freeText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtTotalFreeMsg)).getText().toString();
    }

    public static RecyclerView rows(MainActivity activity) {
        return activity.findViewById(R.id.rvChat);
    }

    public static int rowCount(MainActivity activity) {
        // The adapter can be missing before the first message, which counts as zero rows.
        return rows(activity).getAdapter() == null ? 0 : rows(activity).getAdapter().getItemCount();
    }

    public static void send(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.eTextMsg)).setText(text);
        click(activity, R.id.imvSendMsg);
    }

    public static void clickShare(MainActivity activity, int position) {
        RecyclerView list = rows(activity);
        // The list gets an explicit 1080x1920 measure and layout so it binds view holders; without
        // that, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtShare).performClick();
    }

    /**
     * Saves a premium profile as JSON and sets the balance to the given credits through
     * SubscriptionTest.storeBalance, before the screen starts.
     */
    public static void givePlan(int credits) {
        PremiumStatus profile = new PremiumStatus();
        profile.isPremium = true;
        store().saveJson(PreferencesStore.PREMIUM_STATUS, JsonParser.toJson(profile));
        SubscriptionTest.storeBalance(credits);
    }

    @Test
    public void suggestionThenSendAddsAnswerAndStoresFreeCount() {
        MainActivity activity = ready(null);
        click(activity, R.id.txtExplainFirst);
        String suggestion = activity.getString(R.string.suggestion_explain_1);
        assertEquals(suggestion, ((EditText) activity.findViewById(R.id.eTextMsg)).getText().toString());
        // Once the input has text, the send icon is shown and the audio icon is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imvSendMsg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imvSendAudio).getVisibility());

        click(activity, R.id.imvSendMsg);
        // Two rows are expected: the question and the answer.
        waitFor(() -> rowCount(activity) == 2);
        ChatFragment chat = screen(activity);
        assertEquals("You asked: " + suggestion, chat.messages.get(1).message.content);
        assertEquals(4, store().getFreeMessageCount());
        // The label text is compared exactly, including the double space after "have".
        assertEquals("You have  4 free messages left. ", freeText(activity));
    }

    @Test
    public void essayInterstitialFailsAndStillSends() {
        // Starting from 3, a single send should leave 2, which shows the count drops by one from
        // any starting value.
        store().saveFreeMessageCount(3);
        MainActivity activity = ready("essay");
        click(activity, R.id.txtWAE2);
        click(activity, R.id.imvSendMsg);
        waitFor(() -> rowCount(activity) == 2);
        assertEquals(2, store().getFreeMessageCount());
        // The send button must be enabled again after the exchange.
        assertTrue(activity.findViewById(R.id.imvSendMsg).isEnabled());
    }

    @Test
    public void recreatedWithoutProfileLoadsItThenTheFreeCount() {
        for (String screen : new String[]{"chat", "essay"}) {
            start(screen, null, 0);
            MainActivity activity = recreateWithoutProfile();
            // The re-created screen must still show the default count of 5 once the held profile
            // task runs.
            waitFor(() -> freeText(activity).equals("You have  5 free messages left. "));
        }
    }

    @Test
    public void emptyInputToastsAndSendsNothing() {
        MainActivity activity = ready(null);
        // Whitespace-only input counts as empty, so the toast is shown at once and no row is
        // added.
        send(activity, "   ");
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowCount(activity));
    }

    @Test
    public void noFreeMessagesLeftOpensSubscription() {
        for (String screen : new String[]{"chat", "essay"}) {
            // The count is set to 0 again on each pass, so both screens start with no free
            // messages.
            store().saveFreeMessageCount(0);
            MainActivity activity = ready(screen);
            send(activity, "Hello");
            assertEquals(SubscriptionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
            assertEquals(0, rowCount(activity));
        }
    }

    @Test
    public void errorAnswerToastsAndKeepsCount() {
        for (String screen : new String[]{"chat", "essay"}) {
            MainActivity activity = ready(screen);
            ((BaseFragment) screen(activity)).apiKey = "";
            // Clears toasts from the earlier pass so the wait can only match this send's error.
            ShadowToast.reset();
            send(activity, "Hello");
            waitFor(() -> "Error, Please try again".equals(ShadowToast.getTextOfLatestToast()));
            // The count stays at the default of 5 because a failed answer uses up no free message.
            assertEquals(5, store().getFreeMessageCount());
        }
    }

    @Test
    public void failedCallToastsAndRemovesRow() {
        MainActivity activity = ready(null);
        // The URL is changed after the screen is ready, so only the send uses the address where
        // the call fails.
        System.setProperty("api.base.url", "http://127.0.0.1:9/v1/");
        send(activity, "Hello");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Error :- "));
        // The row for the failed question is removed, leaving the messages list empty.
        assertEquals(0, ((ChatFragment) screen(activity)).messages.size());
    }

    @Test
    public void noConnectionToasts() {
        MainActivity activity = ready(null);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(activity, "Hello");
        // Checked without waitFor: with no active network, the toast appears during the click
        // itself.
        assertEquals("You are not connected to Internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensSubscriptionForFreeUserAndSharesOnReturn() {
        MainActivity activity = ready(null);
        send(activity, "Hello");
        waitFor(() -> rowCount(activity) == 2);
        clickShare(activity, 1);
        assertEquals(SubscriptionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Pausing and resuming stands in for coming back from the subscription screen, which is
        // when the share goes ahead.
        controller.pause().resume();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the answer row.
        assertEquals("You asked: Hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void premiumUserSpendsPlanCreditAndShares() {
        givePlan(10);
        MainActivity activity = ready(null);
        send(activity, "Hello");
        waitFor(() -> rowCount(activity) == 2);
        // One send spends one of the 10 plan credits, and the stored balance should show 9.
        waitFor(() -> JsonParser.fromJson(store().getCreditBalanceJson(), CreditBalance.class).credits == 9);
        clickShare(activity, 1);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(activity).getAction());
    }

    @Test
    public void lastPlanCreditEndsThePlan() {
        givePlan(1);
        MainActivity activity = ready(null);
        send(activity, "Hello");
        // Spending the only credit clears the premium flag and marks the stored balance exhausted
        // at 0.
        waitFor(() -> !JsonParser.fromJson(store().getPremiumStatusJson(), PremiumStatus.class).isPremium);
        CreditBalance balance = JsonParser.fromJson(store().getCreditBalanceJson(), CreditBalance.class);
        assertTrue(balance.exhausted);
        assertEquals(0, balance.credits);
    }
}
