/*
 * Builds one input form whose visible section, button label, checks and prompt all follow the
 * first keyword found in app_name, tested in the order Meal, Travel, Recipe, Cover. onCreateView
 * inflates the layout, restores the prefill and type from the arguments, parses the stored
 * profile, creates the two loaders and shows the matching section. onResume starts the profile
 * fetch or the purchase fetch, and the loader callbacks fill profile, subscription and credits. A
 * tap on the button reads and checks the fields, then either builds the prompt and opens the
 * result screen or sends the user to the premium flow. The input string fields are written in
 * onClick and read in launchAiResult, so a launch must follow a check.
 */
package app.ai.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import adapter.OptionAdapter;

import com.app.blog.writer.R;
import com.billing.activity.FetchPlansActivity;
import com.billing.activity.SubscriptionActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.lib.chat.gpt.main.activity.AIResultActivity;
import com.lib.chat.gpt.main.custom.WrapLayout;

import app.chat.BaseFragment;

import billing.BillingManager;

import analytics.Analytics;

import prefs.PreferencesStore;

import model.OptionItem;

import loader.ProfileLoader;
import loader.PurchaseLoader;

import json.JsonParser;

import data.CreditBalance;
import data.PremiumStatus;

import util.StringUtils;

import java.util.ArrayList;

/**
 * A single form screen whose fields, validation and prompt depend on which app variant app_name
 * names. It gates generation on premium status or the credits left and listens for profile and
 * purchase loads.
 */
public class AiWriteForMeFragment extends BaseFragment implements ProfileLoader.ProfileLoadListener, PurchaseLoader.PurchaseLoadListener, View.OnClickListener {

    /**
     * UI Variables
     */
    public View rootView;

    /**
     * Created in onCreateView from the activity; it supplies the stored premium-status JSON there
     * and the fallback free message count in onCreditLoaded.
     */
    public PreferencesStore preferencesStore;

    //goal
    public TextInputEditText goalInput, ageInput, heightInput, preferencesInput;


    public LinearLayoutCompat travelLayout;
    public TextInputEditText destinationInput, daysInput;

    public LinearLayoutCompat recipeLayout;
    public TextInputEditText recipeInput, adultsInput;

    public LinearLayoutCompat coverLetterLayout;
    public TextInputEditText jobDescInput, resumeInput, companyInput;

    public LinearLayoutCompat toneLayout;
    public WrapLayout tonesWrapLayout;
    /**
     * Filled only in the Cover branch of onCreateView and stays null otherwise, which refreshTones
     * checks before it builds an adapter.
     */
    public ArrayList<OptionItem> tones;

    //button
    public RelativeLayout writeForMeButton;
    public AppCompatTextView writeForMeLabel;

    /**
     * Keeps exactly one tone selected: a pick in section 0 clears every flag, marks the tapped
     * item and stores its title in selectedTone, which the Cover prompt uses. Other section ids do
     * nothing. Example: tapping item 2 of three tones leaves only item 2 selected and selectedTone
     * equal to its title.
     */
    public OptionAdapter.OptionSelectListener toneSelectListener = new OptionAdapter.OptionSelectListener() {
        @Override
        public void onOptionSelected(int pos, int sectionId) {

            if(sectionId == 0) {

                for (int i = 0; i < tones.size(); i++) {

                    tones.get(i).selected = false;
                }

                tones.get(pos).selected = true;

                selectedTone = tones.get(pos).title;
                refreshTones();
            }
        }
    };
    /**
     * Created on the first refreshTones call that finds tones; later calls reuse it and only
     * notify it of changed flags.
     */
    public OptionAdapter toneAdapter;

    /**
     * Not read by any check here; it is passed unchanged to the result screen as the "type" extra.
     */
    public int aiType = 0;
    public CreditBalance subscription;
    /**
     * Copied from the fields in onClick and read by launchAiResult, so they hold the last
     * submission that was checked. For the Travel, Recipe and Cover forms goal is never re-read,
     * so it keeps the prefill text and becomes the "subject" extra.
     */
    public String goal = "", age = "", height = "", preferences = "", destination = "", days = "", recipe = "", adults = "", jobDesc = "", resume = "", company = "";

    /**
     * Used when the framework re-creates the fragment; prefillText and aiType are then restored
     * from the arguments in onCreateView.
     */
    public AiWriteForMeFragment(){
    }

    /**
     * 0 means no credits are known yet. onCreditLoaded sets it once and never replaces a non-zero one.
     */
    public int credits = 0;
    public String prefillText = "";
    public String selectedTone = "";
    public PremiumStatus profile;
    public ProfileLoader profileFetcher;
    public PurchaseLoader subscriptionFetcher;
    /**
     * goal is seeded from the prefill so the "subject" extra has a value even when the visible
     * form has no goal field.
     */
    public AiWriteForMeFragment(String prefillText, int aiType){
        this.prefillText = prefillText;
        this.aiType = aiType;
        this.goal = prefillText;
        // kept as arguments too, so a fragment that the framework re-creates gets them back
        Bundle arguments = new Bundle();
        arguments.putString("topic", prefillText);
        arguments.putInt("type", aiType);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_ai_create_v2, container, false);
        Analytics.logEvent(0, "", "", "event_app_create_ai_shown");
        // The arguments win over the constructor fields; after a re-creation through the no-arg
        // constructor they are the only source of prefillText and aiType.
        if (getArguments() != null) {
            prefillText = getArguments().getString("topic");
            aiType = getArguments().getInt("type");
            goal = prefillText;
        }

        preferencesStore = new PreferencesStore(getActivity());
        // The profile comes from the stored JSON. When none is stored yet, onResume fetches it.
        profile = JsonParser.fromJson(preferencesStore.getPremiumStatusJson(), PremiumStatus.class);

        //loaders
        profileFetcher = new ProfileLoader(getActivity(), this);
        subscriptionFetcher = new PurchaseLoader(getActivity(), this);

        goalInput = rootView.findViewById(R.id.eTextGoal);

        ageInput = rootView.findViewById(R.id.eTextAge);

        heightInput = rootView.findViewById(R.id.eTextHeight);

        preferencesInput = rootView.findViewById(R.id.eTextPreferences);

        //TRAVEL inputs
        travelLayout = rootView.findViewById(R.id.llTravelMain);

        destinationInput = rootView.findViewById(R.id.eTextDestination);

        daysInput = rootView.findViewById(R.id.eTextNoOfDays);

        //RECIPE inputs
        recipeLayout = rootView.findViewById(R.id.llRecipeMain);

        recipeInput = rootView.findViewById(R.id.eTextRecipeFor);

        adultsInput = rootView.findViewById(R.id.eTextNoOfAdults);

        //COVERLETTER inputs
        coverLetterLayout = rootView.findViewById(R.id.llCoverLetterMain);

        jobDescInput = rootView.findViewById(R.id.eTextJobDesc);

        resumeInput = rootView.findViewById(R.id.eTextResume);

        companyInput = rootView.findViewById(R.id.eTextCompanyName);

        toneLayout = rootView.findViewById(R.id.llSelectTone);
        AppCompatTextView toneLabel = rootView.findViewById(R.id.txtLabelTone);

        tonesWrapLayout = rootView.findViewById(R.id.wlTones);

        writeForMeButton = rootView.findViewById(R.id.rlWriteForMe);
        writeForMeLabel = rootView.findViewById(R.id.txtLabelWriteForMe);

        writeForMeButton.setOnClickListener(this);

        // The same prefill goes into the first field of every section; only the section made
        // visible below is seen by the user.
        goalInput.setText("" + prefillText);
        destinationInput.setText("" + prefillText);
        recipeInput.setText("" + prefillText);
        jobDescInput.setText("" + prefillText);

        // The keywords are tested in a fixed order and the first match wins, so a name holding
        // both "Meal" and "Travel" shows only the meal section. With no match, no section is made
        // visible here and the button label is left as the layout sets it.
        if(getResources().getString(R.string.app_name).contains("Meal")){

            rootView.findViewById(R.id.llMealMain).setVisibility(View.VISIBLE);
        }else if(getResources().getString(R.string.app_name).contains("Travel")){

            travelLayout.setVisibility(View.VISIBLE);
            writeForMeLabel.setText("" + getResources().getString(R.string.label_plan_my_trip));

        }else if(getResources().getString(R.string.app_name).contains("Recipe")){

            recipeLayout.setVisibility(View.VISIBLE);
            writeForMeLabel.setText("" + getResources().getString(R.string.label_gen_recipe));

        }else if(getResources().getString(R.string.app_name).contains("Cover")){

            coverLetterLayout.setVisibility(View.VISIBLE);
            writeForMeLabel.setText("" + getResources().getString(R.string.label_gen_letter));

            // Builds the tone list from the string array with item 0 preselected, so selectedTone
            // is set before any tap. Example: with three tones, only item 0 is selected and
            // selectedTone is its title.
            tones = new ArrayList<>();

            String[] toneOptionList = getResources().getStringArray(R.array.ai_create_section_tone_list);
            for (int i = 0; i < toneOptionList.length; i++) {

                OptionItem item = new OptionItem();
                item.title = toneOptionList[i];

                if (i == 0) {

                    item.selected = true;
                    selectedTone = item.title;

                } else {

                    item.selected = false;
                }

                tones.add(item);
            }

            // Shows the tone section and attaches the adapter; it is reached here only for the
            // Cover variant.
            refreshTones();
        }

        return rootView;
    }



    /**
     * Validates the form of the current app variant, then opens the result screen or the premium flow
     */
    @Override
    public void onClick(View view){

        // Only the write button is handled, the one view that registers this fragment as its
        // listener.
        switch (view.getId()) {

            case R.id.rlWriteForMe:

                // Uses the same keyword order as onCreateView, so the fields checked match the
                // section shown. Every field is tested before any return, so each empty one gets
                // its error in the same tap.
                if (getResources().getString(R.string.app_name).contains("Meal")) {
                    goal = StringUtils.getText(goalInput);
                    age = StringUtils.getText(ageInput);
                    height = StringUtils.getText(heightInput);
                    preferences = StringUtils.getText(preferencesInput);

                    boolean validate = true;

                    if (goal.length() == 0) {

                        goalInput.setError("Please enter your goal for meal planner");
                        validate = false;
                    }

                    if (age.length() == 0) {

                        ageInput.setError("Please enter your age for meal planner");
                        validate = false;
                    }

                    if (height.length() == 0) {

                        heightInput.setError("Please enter your height for meal planner");
                        validate = false;
                    }

                    if (preferences.length() == 0) {

                        preferencesInput.setError("Please enter your preferences for meal planner");
                        validate = false;
                    }

                    // Reads profile, set from storage in onCreateView or later by onPremiumLoaded.
                    // Premium users launch at once. With no subscription loaded, credits of 0 go
                    // to checkPremiumAccess and any other count, say 3, launches. With a
                    // subscription loaded, credits of 0 go to checkPremiumAccess.
                    if (validate) {

                        // non-premium users without credits go to the premium flow
                        if (profile.isPremium) {

                            launchAiResult();

                        } else if (subscription != null) {

                            if(credits == 0) {

                                checkPremiumAccess();
                            }
                        } else if (credits == 0) {

                            checkPremiumAccess();

                        } else {

                            launchAiResult();
                        }
                    }
                } else if (getResources().getString(R.string.app_name).contains("Travel")) {

                    destination = StringUtils.getText(destinationInput);
                    days = StringUtils.getText(daysInput);

                    boolean validate = true;
                    if (destination.length() == 0) {

                        destinationInput.setError("Please enter your destination for meal planner");
                        validate = false;
                    }

                    if (days.length() == 0) {

                        daysInput.setError("Please enter your days for travel planner");
                        validate = false;
                    }

                    if (validate) {

                        // Same access rule as the Meal branch: premium goes straight to the
                        // result, otherwise credits are required.
                        if (profile.isPremium) {

                            launchAiResult();

                        } else if (subscription != null) {

                            if(credits == 0) {

                                checkPremiumAccess();
                            }
                        } else if (credits == 0) {

                            checkPremiumAccess();

                        } else {

                            launchAiResult();
                        }
                    }
                } else if (getResources().getString(R.string.app_name).contains("Recipe")) {

                    recipe = StringUtils.getText(recipeInput);
                    adults = StringUtils.getText(adultsInput);

                    boolean validate = true;
                    if (recipe.length() == 0) {

                        recipeInput.setError("Please enter recipe details");
                        validate = false;
                    }

                    if (adults.length() == 0) {

                        adultsInput.setError("Please enter number of adults you want to serve");
                        validate = false;
                    }

                    // The same access rule as the Meal and Travel branches applies to the recipe
                    // form.
                    if (validate) {

                        if (profile.isPremium) {

                            launchAiResult();

                        } else if (subscription != null) {

                            if(credits == 0) {

                                checkPremiumAccess();
                            }
                        } else if (credits == 0) {

                            checkPremiumAccess();

                        } else {

                            launchAiResult();
                        }
                    }
                } else if (getResources().getString(R.string.app_name).contains("Cover")) {

                    jobDesc = StringUtils.getText(jobDescInput);
                    resume = StringUtils.getText(resumeInput);
                    company = StringUtils.getText(companyInput);

                    // The resume field is not checked; launchAiResult leaves it out of the prompt
                    // when it is empty.
                    boolean validate = true;
                    if (jobDesc.length() == 0) {

                        jobDescInput.setError("Please enter job description");
                        validate = false;
                    }

                    if (company.length() == 0) {

                        companyInput.setError("Please enter company name");
                        validate = false;
                    }

                    if (validate) {

                        if (profile.isPremium) {

                            launchAiResult();

                        } else if (subscription != null) {

                            if(credits == 0) {

                                checkPremiumAccess();
                            }
                        } else if (credits == 0) {

                            checkPremiumAccess();

                        } else {

                            launchAiResult();
                        }
                    }
                }
                break;
        }
    }

    /**
     * The premium_available resource decides the route. When the billing manager holds no plans
     * yet, FetchPlansActivity is started without a result; otherwise the redirect is logged and
     * SubscriptionActivity is started for result with request code 100.
     */
    public final void checkPremiumAccess(){

        if (getResources().getBoolean(R.bool.premium_available)) {

            if(BillingManager.getInstance().plans == null){

                Intent fetchPlans = new Intent(getActivity(), FetchPlansActivity.class);
                getActivity().startActivity(fetchPlans);

            }else {
                Analytics.logEvent(0, "", "", "event_app_create_ai_write_for_me_premium_redirection");
                if (getResources().getBoolean(R.bool.premium_available)) {
                    Intent premiumIntent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivityForResult(premiumIntent, 100);
                }
            }
        } else {

            // With billing off only this toast is shown, and no prompt is built or sent.
            Toast.makeText(getActivity(), "Your count expired, Please buy premium, else wait for our update", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the values that onClick stored after its checks, so it must only run after a passing
     * check. The prompt follows the same keyword order; with no match the message stays empty but
     * the result screen still opens.
     */
    public final void launchAiResult(){

        String message = "";
        if(getResources().getString(R.string.app_name).contains("Meal")){

            message = "Plan Meals for me, my Age is " + age + " , Height is " + height + " and Goal is to " + goal + " and Eating preferences is " + preferences + " , also suggest me how many calories and protein I should be consuming.";
        }else if(getResources().getString(R.string.app_name).contains("Travel")){

            message = "Plan my trip for " + destination + " for " + days + " days to experience and explore like local & add recommend names of hotels, shops etc wherever required";
        }else if(getResources().getString(R.string.app_name).contains("Recipe")){

            message = "Give me a recipe for " + recipe + " that will feed " + adults + ". Include the price of each ingredient";
        }else if(getResources().getString(R.string.app_name).contains("Cover")){

            message = "write a cover letter for job description ";

            // Example: jobDesc "driver", resume empty and company "Blue" give "write a cover
            // letter for job description driver & company name is Blue & keep the tone " followed
            // by selectedTone and the closing instruction; a non-empty resume adds " & resume is "
            // and its text after the job description.
            if(resume.length() == 0) {

                message = message + jobDesc;
            }else{

                message = message + jobDesc + " & resume is " + resume;
            }

            message = message + " & company name is " + company;
            message = message + " & keep the tone " + selectedTone + " &  create pointers wherever required of important things so its easly readable";
        }

        // The prompt holds what the user typed (a resume, say), so it is not sent with the event.
        Analytics.logEvent(0, "", "", "event_app_create_ai_write_for_me_pressed");

        // The prompt, the type and the goal travel as extras; the intent is handed to
        // Analytics.openScreen, which opens the screen instead of this fragment starting it.
        Intent intent = new Intent(getActivity(), AIResultActivity.class);
        intent.putExtra("msg", message);
        intent.putExtra("type", aiType);
        intent.putExtra("subject", goal);
        Analytics.openScreen(getActivity(), intent, false, true);
    }

    @Override
    public void onPremiumLoaded( long id, PremiumStatus profile ) {

        // The loaded profile replaces the one parsed from storage, and its userId keys the
        // purchase fetch below.
        this.profile = profile;

        // onResume leaves the purchase fetch to this point when it had no profile
        if( subscription == null ) subscriptionFetcher.new PurchaseFetchTask( profile.userId ).execute();
    }

    @Override
    public void onCreditLoaded( long id, CreditBalance purchase ) {

        // Stored even when null, so onResume fetches the purchase again on the next resume while a
        // profile exists.
        this.subscription = purchase;
        
        // Once credits is non-zero it is kept, and later loads only refresh subscription. A
        // purchase's credits are preferred, with the stored count as the fallback when no purchase
        // is returned.
        if( credits != 0 ) return;

        // Example: a first load with a purchase of 5 credits sets credits to 5, and a later load
        // with 2 leaves it at 5. With no purchase and a stored free count of 0, credits stays 0,
        // so a later load may still set it.
        if( purchase != null )

            credits = purchase.credits;
        
        else

            credits = preferencesStore.getFreeMessageCount();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, so a fetch is retried each time until its result has been stored.
        // On a first show with no stored profile only the profile fetch starts, and the purchase
        // fetch follows from onPremiumLoaded.
        if( profile == null ) {

            profileFetcher.new ProfileFetchTask().execute();
        }

        if( subscription == null && profile != null ) {

            // Needs the profile; without one, onPremiumLoaded starts this fetch once it is in.
            subscriptionFetcher.new PurchaseFetchTask( profile.userId ).execute();
        }
    }

    /**
     * Builds the adapter once and hands it to the WrapLayout; later calls invalidate the layout
     * and notify the adapter so changed selection flags are redrawn.
     */
    public final void refreshTones() {

        if (tones != null && tones.size() > 0) {

            if (toneAdapter == null) {
                toneAdapter = new OptionAdapter(getActivity(), tones, toneSelectListener, 0);
                tonesWrapLayout.setAdapter(toneAdapter);

            } else {

                tonesWrapLayout.invalidate();
                toneAdapter.notifyDataSetChanged();
            }
        }

        // The tone section is made visible even when tones is null or empty, in which case it
        // shows no options.
        toneLayout.setVisibility(View.VISIBLE);
    }
}
