/*
 * Checks a plain start of the main screen: the stored premium status must parse to a non-premium
 * profile, and the chat screen must settle on no plan credit and five free messages, with that
 * count shown in the header text.
 */
package com.app.blog.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;

import app.chat.ChatFragment;
import data.PremiumStatus;
import json.JsonParser;

public class StartTest extends AppTest {
    @Test
    public void startCreatesProfileAndShowsChatWithFreeCount() {
        MainActivity activity = start(null, null, 0);
        PremiumStatus profile = JsonParser.fromJson(store().getPremiumStatusJson(), PremiumStatus.class);
        assertFalse(profile.isPremium);
        ChatFragment chat = screen(activity);
        waitFor(() -> chat.planCredit == null && chat.freeMessagesLeft == 5);
        assertEquals("You have  5 free messages left. ", ((TextView) activity.findViewById(R.id.txtTotalFreeMsg)).getText().toString());
    }
}
