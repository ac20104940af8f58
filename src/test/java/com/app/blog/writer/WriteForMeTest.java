/*
 * Checks the write-for-me form in several app variants chosen through appName: each test starts on
 * the write screen with a topic and type, fills fields by id and asks CreateTest for the result.
 * An empty required field leaves that result null and sets an error on the field; a filled form
 * yields an intent whose msg extra holds the built prompt, with subject and type extras beside it.
 */
package com.app.blog.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.billing.activity.SubscriptionActivity;

import org.junit.Test;

import app.ai.create.AiWriteForMeFragment;

public class WriteForMeTest extends AppTest {

    /**
     * Reads the field's error as a String, or null when none is set, so it compares directly with
     * assertEquals.
     */
    public static String error(MainActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void mealFormShowsItsErrorsThenBuildsThePlan() {
        appName = "AI Meal Planner";
        MainActivity activity = start("write", "", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMealMain).getVisibility());
        // With both fields empty, write gives null and both the goal and the preferences field get
        // an error.
        assertNull(CreateTest.write(activity));
        assertEquals("Please enter your goal for meal planner", error(activity, R.id.eTextGoal));
        assertEquals("Please enter your preferences for meal planner", error(activity, R.id.eTextPreferences));

        CreateTest.type(activity, R.id.eTextGoal, "lose weight");
        CreateTest.type(activity, R.id.eTextAge, "30");
        CreateTest.type(activity, R.id.eTextHeight, "180 cm");
        CreateTest.type(activity, R.id.eTextPreferences, "vegetarian");
        Intent intent = CreateTest.write(activity);
        // The prompt puts age, height, goal and preferences into fixed text, and the goal also
        // becomes the subject extra.
        assertEquals("Plan Meals for me, my Age is 30 , Height is 180 cm and Goal is to lose weight and Eating preferences is vegetarian , also suggest me how many calories and protein I should be consuming.", intent.getStringExtra("msg"));
        assertEquals("lose weight", intent.getStringExtra("subject"));
    }

    @Test
    public void travelFormStartsFromTheTopic() {
        appName = "AI Travel Planner";
        // The topic and type given to start reappear in the travel prompt and in the subject and
        // type extras.
        MainActivity activity = start("write", "Rome", 2);
        assertEquals("Plan my trip", ((TextView) activity.findViewById(R.id.txtLabelWriteForMe)).getText().toString());
        assertNull(CreateTest.write(activity));
        assertEquals("Please enter your days for travel planner", error(activity, R.id.eTextNoOfDays));
        CreateTest.type(activity, R.id.eTextNoOfDays, "3");
        Intent intent = CreateTest.write(activity);
        assertEquals("Plan my trip for Rome for 3 days to experience and explore like local & add recommend names of hotels, shops etc wherever required", intent.getStringExtra("msg"));
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals("Rome", intent.getStringExtra("subject"));
    }

    @Test
    public void recreatedFormKeepsTopicAndTypeAndLoadsAMissingProfile() {
        appName = "AI Travel Planner";
        start("write", "Rome", 2);
        // After recreation with no stored profile, the form must again reach 5 credits and keep
        // Rome as subject and 2 as type.
        MainActivity activity = recreateWithoutProfile();
        waitFor(() -> ((AiWriteForMeFragment) screen(activity)).credits == 5);
        CreateTest.type(activity, R.id.eTextNoOfDays, "3");
        Intent intent = CreateTest.write(activity);
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals("Rome", intent.getStringExtra("subject"));
    }

    @Test
    public void recipeFormBuildsTheRecipePrompt() {
        appName = "AI Recipe Generator";
        MainActivity activity = start("write", "pasta", 0);
        CreateTest.type(activity, R.id.eTextNoOfAdults, "4");
        assertEquals("Give me a recipe for pasta that will feed 4. Include the price of each ingredient", CreateTest.prompt(activity));
    }

    @Test
    public void coverLetterUsesTheChosenToneAndOptionalResume() {
        appName = "AI Cover Letter";
        MainActivity activity = start("write", "Java developer", 0);
        assertNull(CreateTest.write(activity));
        assertEquals("Please enter company name", error(activity, R.id.eTextCompanyName));
        CreateTest.type(activity, R.id.eTextCompanyName, "Acme");
        // Formal is the tone when none is picked and the resume part is left out; the expected
        // text keeps two spaces before create.
        assertEquals("write a cover letter for job description Java developer & company name is Acme & keep the tone Formal &  create pointers wherever required of important things so its easly readable",
                CreateTest.write(activity).getStringExtra("msg"));

        ((ViewGroup) activity.findViewById(R.id.wlTones)).getChildAt(1).performClick();
        // The second tone chip is Friendly; the filled resume goes between the job description and
        // the company name.
        CreateTest.type(activity, R.id.eTextResume, "10 years");
        String msg = CreateTest.prompt(activity);
        assertTrue(msg, msg.startsWith("write a cover letter for job description Java developer & resume is 10 years & company name is Acme & keep the tone Friendly &"));
        CreateTest.assertNotLogged("10 years");
    }

    @Test
    public void noFreeCountGoesToSubscription() {
        // With the free count at zero, write returns an intent for SubscriptionActivity instead of
        // a prompt.
        store().saveFreeMessageCount(0);
        appName = "AI Recipe Generator";
        MainActivity activity = start("write", "pasta", 0);
        CreateTest.type(activity, R.id.eTextNoOfAdults, "4");
        assertEquals(SubscriptionActivity.class.getName(), CreateTest.write(activity).getComponent().getClassName());
    }
}
