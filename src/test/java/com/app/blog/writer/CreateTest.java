/*
 * Robolectric tests of the create form, which builds a prompt from its fields and option chips and
 * opens AIResultActivity with "msg", "subject" and "type" extras, then finishes itself. The type
 * extra passed to start, together with appName, picks the form variant: blog (0), email reply (1),
 * tweet reply (3), and character sketch (4). write() taps the button and returns the intent that
 * was started, or null. resultOf() then runs the result screen against the server so its answer
 * and the free count can be checked. Other tests cover validation errors, the redirect to fetch
 * plans when the free count is used up, chip selection, keeping the type after re-creation, and
 * that email text is not logged.
 */
package com.app.blog.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.billing.activity.FetchPlansActivity;
import com.billing.activity.SubscriptionActivity;
import com.lib.chat.gpt.main.activity.AIResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import app.ai.create.AiCreateFragment;
import billing.BillingManager;

public class CreateTest extends AppTest {

    public static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps Write for me; what it started, as the result screen's intent. */
    public static Intent write(MainActivity activity) {
        // Returns null when the tap started nothing, for example when validation failed.
        click(activity, R.id.rlWriteForMe);
        return nextStarted(activity);
    }

    public static String prompt(MainActivity activity) {
        Intent intent = write(activity);
        assertEquals(AIResultActivity.class.getName(), intent.getComponent().getClassName());
        // Asserts that a successful write also finishes the form.
        assertTrue(activity.isFinishing());
        return intent.getStringExtra("msg");
    }

    public static void assertNotLogged(String text) {
        // Each log item under the "Analytics" tag must not contain the text; a failure shows the
        // offending message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) assertFalse(item.msg, item.msg.contains(text));
    }

    public static String resultOf(Intent intent) {
        // Uses a separate AIResultActivity built from the form's intent, so the API call happens
        // here and not in the form.
        AIResultActivity result = Robolectric.buildActivity(AIResultActivity.class, intent).setup().get();
        TextView text = result.findViewById(R.id.txtResult);
        waitFor(() -> text.getText().length() > 0);
        return text.getText().toString();
    }

    @Test
    public void blogPromptOpensResultThatAnswersAndLowersFreeCount() {
        MainActivity activity = start("create", "", 0);
        type(activity, R.id.eTextWriteTopic, "Content Marketing");
        type(activity, R.id.eTextKeywords, "B2B");
        Intent intent = write(activity);
        String msg = intent.getStringExtra("msg");
        // With no chip tapped, the prompt uses Formal tone and Short length; keywords are added in
        // quotes.
        assertTrue(msg, msg.startsWith("Create a blog post about Content Marketing. Write it in a Formal tone. Use active voice. Keep the length Short."));
        assertTrue(msg, msg.contains("Include the following keywords: \"B2B\"."));
        assertEquals("Content Marketing", intent.getStringExtra("subject"));
        assertEquals(0, intent.getIntExtra("type", -1));

        assertEquals("You asked: " + msg, resultOf(intent));
        // Only a completed answer lowers the count, here from 5 to 4.
        assertEquals(4, store().getFreeMessageCount());
    }

    @Test
    public void resultShowsTheErrorAndKeepsFreeCount() {
        MainActivity activity = start("create", "Greeting", 0);
        type(activity, R.id.eTextKeywords, "hello");
        Intent intent = write(activity);
        // The bad URL is set after the form has built its intent, so only the result screen's call
        // fails.
        System.setProperty("api.base.url", "http://127.0.0.1:9/v1/");
        assertTrue(resultOf(intent).startsWith("Error: "));
        // After the error, the count is still 5.
        assertEquals(5, store().getFreeMessageCount());
    }

    @Test
    public void emptyVisibleInputsShowErrorsAndOpenNothing() {
        MainActivity activity = start("create", "", 0);
        // A null intent shows that nothing was started.
        assertNull(write(activity));
        assertEquals("Please provide Subject or Topic", ((EditText) activity.findViewById(R.id.eTextWriteTopic)).getError().toString());
        assertNotNull(((EditText) activity.findViewById(R.id.eTextKeywords)).getError());
        // Only the fields shown for type 0 are validated; the from-name field stays without an
        // error.
        assertNull(((EditText) activity.findViewById(R.id.eTextFromName)).getError());
    }

    @Test
    public void noFreeCountGoesToPlansFetchThenToSubscription() {
        store().saveFreeMessageCount(0);
        MainActivity activity = start("create", "AI", 0);
        type(activity, R.id.eTextKeywords, "news");
        // Clearing the loaded plans makes write go to FetchPlansActivity and not to the
        // subscription screen.
        BillingManager.getInstance().plans = null;
        assertEquals(FetchPlansActivity.class.getName(), write(activity).getComponent().getClassName());
        // queryProducts loads the plans again (the callback does nothing), so the next write goes
        // straight to SubscriptionActivity.
        BillingManager.getInstance().queryProducts(() -> { });
        assertEquals(SubscriptionActivity.class.getName(), write(activity).getComponent().getClassName());
    }

    @Test
    public void chipTapChangesThePrompt() {
        MainActivity activity = start("create", "Travel", 0);
        type(activity, R.id.eTextKeywords, "trips");
        ViewGroup tones = activity.findViewById(R.id.wlTones);
        // Tapping tone chip 1 selects it and deselects chip 0, so only one tone is selected at a
        // time.
        tones.getChildAt(1).performClick();
        ((ViewGroup) activity.findViewById(R.id.wlLength)).getChildAt(2).performClick();
        assertTrue(tones.getChildAt(1).isSelected());
        assertFalse(tones.getChildAt(0).isSelected());
        String msg = prompt(activity);
        // The topic extra "Travel" shows up lowercase in the prompt, together with the tapped
        // Friendly tone and Long length.
        assertTrue(msg, msg.startsWith("Create a blog post about travel. Write it in a Friendly tone. Use active voice. Keep the length Long."));
    }

    @Test
    public void emailReplyVariant() {
        // Set before start, so Variant's resources already give this app name while the form is
        // built.
        appName = "AI Email Reply";
        MainActivity activity = start("create", "", 1);
        assertEquals("Email Reply", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        type(activity, R.id.eTextFromName, "Ann");
        type(activity, R.id.eTextToName, "Bob");
        type(activity, R.id.eTextTypeEmail, "Can we meet?");
        type(activity, R.id.eTextWriteTopic, "the meeting");
        // The prompt is built from the email text, both names and the topic, with the default
        // Formal tone and Short length.
        assertEquals("Write a reply to this email Can we meet? to Bob from Ann regarding the meeting & keep the tone Formal & length Short", prompt(activity));
        // The email body typed by the user must not appear in any Analytics log line.
        assertNotLogged("Can we meet?");
    }

    @Test
    public void storyCharacterSketchVariant() {
        appName = "AI Story Writer";
        MainActivity activity = start("create", "", 4);
        // The character-sketch type hides the key-points section.
        assertEquals(View.GONE, activity.findViewById(R.id.llKeyPoints).getVisibility());
        type(activity, R.id.eTextCharName, "Arthur");
        type(activity, R.id.eTextCharDetails, "a brave king");
        Intent intent = write(activity);
        assertEquals("Develop a Character Sketch for the character a brave king & character name is Arthur", intent.getStringExtra("msg"));
        // The subject extra is the character details, not a topic.
        assertEquals("a brave king", intent.getStringExtra("subject"));
    }

    @Test
    public void recreatedFormKeepsItsTypeAndLoadsAMissingProfile() {
        appName = "AI Story Writer";
        start("create", "", 4);
        MainActivity activity = recreateWithoutProfile();
        // Key points are still hidden after re-creation, which shows the type 4 form survived it.
        assertEquals(View.GONE, activity.findViewById(R.id.llKeyPoints).getVisibility());
        // The held profile task has to run before credits reach 5; the prompt is built only after
        // that.
        waitFor(() -> ((AiCreateFragment) screen(activity)).credits == 5);
        type(activity, R.id.eTextCharName, "Arthur");
        type(activity, R.id.eTextCharDetails, "a brave king");
        assertEquals("Develop a Character Sketch for the character a brave king & character name is Arthur", prompt(activity));
    }

    @Test
    public void tweetReplyVariant() {
        appName = "AI Tweet Writer";
        MainActivity activity = start("create", "", 3);
        // For the tweet type, the key-points label asks for the tweet.
        assertEquals("Enter the tweet", ((TextView) activity.findViewById(R.id.txtKeyPoints)).getText().toString());
        type(activity, R.id.eTextWriteTopic, "Nice day!");
        assertEquals("Write a reply to this Nice day! & keep the tone Formal", prompt(activity));
    }

    @Test
    public void newsletterVariantAsksForTheTopic() {
        appName = "AI Newsletter Writer";
        MainActivity activity = start("create", "Write newsletter on AI Trends", 0);
        // The form fills the topic from the extra as " ai trends": lowercase, with a leading
        // space.
        assertEquals(" ai trends", ((EditText) activity.findViewById(R.id.eTextWriteTopic)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.llKeywords).getVisibility());
        // The newsletter prompt uses the topic and leaves out keywords, whose section is hidden.
        assertEquals("Write a Newsletter on ai trends and keep the tone Formal", prompt(activity));
    }

    @Test
    public void closeLeavesTheScreen() {
        MainActivity activity = start("create", "", 0);
        click(activity, R.id.imvClose);
        assertTrue(activity.isFinishing());
    }
}
