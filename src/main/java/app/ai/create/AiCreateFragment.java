/*
 * Shows a form for describing a piece of AI-written content, checks the input, and hands a built
 * prompt to a result screen. onCreateView reads topic and contentType, then chooses which inputs
 * and option groups to show by testing the app_name string for words such as Email, Story or Blog.
 * The setup methods fill option lists whose first entry starts selected, and store that entry's
 * title in tone, style, essayType or citationStyle; optionListener keeps one selection per group
 * after that. On the write button, onClick checks only the visible fields and sends a non-premium
 * user with zero credits to openPremiumFlow; otherwise startGeneration builds the prompt from the
 * same app_name test and opens AIResultActivity. onResume and the two loader callbacks fill
 * premiumStatus, creditBalance and credits, which the credit check reads.
 */
package app.ai.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import adapter.OptionAdapter;

import ads.AdManager;

import app.chat.BaseFragment;

import billing.BillingManager;

import com.app.blog.writer.R;
import com.billing.activity.FetchPlansActivity;
import com.billing.activity.SubscriptionActivity;
import com.facebook.ads.AdError;
import com.lib.chat.gpt.main.activity.AIResultActivity;
import com.lib.chat.gpt.main.custom.WrapLayout;

import analytics.Analytics;
import data.CreditBalance;
import data.PremiumStatus;
import json.JsonParser;
import loader.ProfileLoader;
import loader.PurchaseLoader;
import model.OptionItem;
import prefs.PreferencesStore;

import java.util.ArrayList;

/**
 * The fragment is its own click listener, loader listener and ad listener, so every callback below
 * runs against the shared fields of this one instance.
 */
public class AiCreateFragment extends BaseFragment implements View.OnClickListener, ProfileLoader.ProfileLoadListener, PurchaseLoader.PurchaseLoadListener, AdManager.AdListener {
    /**
     * These strings collect the user's input and chosen options; onClick and the option listener
     * fill them, and startGeneration joins them into the prompt.
     */
    public String fromName = "";
    public String toName = "";
    public String replyEmail = "";
    public String topic = "";
    public String keywords = "";
    public String tone = "";
    public String style = "";
    public String essayType = "";
    public String citationStyle = "";

    /**
     * topic and contentType are kept as fragment arguments too, so a fragment re-created by the
     * framework through the empty constructor gets them back in onCreateView.
     */
    public AiCreateFragment(String add,int type) {
        // The fields are set directly as well as stored in the arguments, so they are usable
        // before onCreateView runs.
        topic = add;
        contentType = type;
        Bundle arguments = new Bundle();
        arguments.putString("topic", add);
        arguments.putInt("type", type);
        setArguments(arguments);
    }

    /**
     * Used when the framework re-creates the fragment; topic and contentType then come only from
     * the arguments saved by the other constructor.
     */
    public AiCreateFragment() { }
    public PreferencesStore preferences;
    public ProfileLoader profileLoader;
    public PremiumStatus premiumStatus;

    public PurchaseLoader purchaseLoader;
    public CreditBalance creditBalance;
    /**
     * Stays 0 until onCreditLoaded fills it, and onClick blocks a non-premium user while it is 0.
     */
    public int credits = 0;
    /**
     * Picks a variant within one app_name branch; for example 1 means an email reply, 4 a
     * character sketch, and 3 a tweet reply.
     */
    public int contentType = 0;

    public Toolbar toolbar;
    public ImageView closeButton;
    public RelativeLayout writeForMeButton;

    public LinearLayoutCompat fromNameLayout;
    public EditText fromNameInput;
    public LinearLayoutCompat toNameLayout;
    public EditText toNameInput;
    public LinearLayoutCompat replyEmailLayout;
    public EditText replyEmailInput;
    public LinearLayoutCompat keyPointsLayout;
    public EditText topicInput;
    public AppCompatTextView keyPointsLabel;
    public LinearLayoutCompat keywordsLayout;
    public EditText keywordsInput;
    public LinearLayoutCompat toneSelectLayout;
    public LinearLayoutCompat lengthSelectLayout;

    public LinearLayoutCompat typeSelectLayout;
    public LinearLayoutCompat citationSelectLayout;
    public AppCompatTextView genreLabel;
    /**
     * Holds either genres or tones depending on which setup method ran last; both lists share this
     * field and genreAdapter under group id 0.
     */
    public ArrayList<OptionItem> genreOptions;
    public OptionAdapter genreAdapter;
    public WrapLayout genreWrap;

    public AppCompatTextView lengthLabel;
    public ArrayList<OptionItem> lengthOptions;
    public OptionAdapter lengthAdapter;
    public WrapLayout lengthWrap;

    public ArrayList<OptionItem> typeOptions;
    public OptionAdapter typeAdapter;
    public WrapLayout typeWrap;

    public ArrayList<OptionItem> citationOptions;
    public OptionAdapter citationAdapter;
    public WrapLayout citationWrap;

    public LinearLayoutCompat charNameLayout;
    public EditText charNameInput;
    public String characterName = "";
    public LinearLayoutCompat charDetailsLayout;
    public EditText charDetailsInput;
    public String characterDetails = "";

    public View rootView;

    /**
     * Group ids match the ones given to each OptionAdapter: 0 is tone or genre, 1 is length or
     * style, 2 is type and 3 is citation. Each branch clears every item, marks the tapped one,
     * copies its title into the matching prompt field, then refreshes that group's adapter, so at
     * most one item per group is ever selected.
     */
    public OptionAdapter.OptionSelectListener optionListener = new OptionAdapter.OptionSelectListener() {
        @Override
        public void onOptionSelected(int position, int groupId) {
            //Tone Creator
            if (groupId==0){
                for (int i=0;i<genreOptions.size();++i){
                    genreOptions.get(i).selected = false;
                }
                // position comes from the adapter of the same list, so it is within range for that
                // list.
                genreOptions.get(position).selected =  true;
                tone = genreOptions.get(position).title;
                setupToneAdapter();
            }
            //Length Creator
            else if (groupId==1){
                for (int i=0;i<lengthOptions.size();++i){
                    lengthOptions.get(i).selected = false;
                }
                lengthOptions.get(position).selected =  true;
                style = lengthOptions.get(position).title;
                setupLengthAdapter();
            } else if (groupId==2){
                for (int i=0;i<typeOptions.size();++i){
                    typeOptions.get(i).selected = false;
                }
                typeOptions.get(position).selected =  true;
                essayType = typeOptions.get(position).title;
                setupTypeAdapter();
            } else if (groupId==3){
                for (int i=0;i<citationOptions.size();++i){
                    citationOptions.get(i).selected = false;
                }
                citationOptions.get(position).selected =  true;
                citationStyle = citationOptions.get(position).title;
                setupCitationOptions();
            }

        }
    };

    /**
     * Order matters here: views are bound first, then the app_name branch shows and fills option
     * groups, and only then is the topic prefilled, since it needs topicInput.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_ai_create, container, false);
        // Arguments win over the field values, which matters after a framework re-creation where
        // only the arguments survive.
        if (getArguments() != null) {
            topic = getArguments().getString("topic");
            contentType = getArguments().getInt("type");
        }
        Analytics.logEvent(0, "", "", "event_app_create_ai_shown");

        preferences = new PreferencesStore(getActivity());
        // May be null when nothing has been stored yet; onResume then fetches the profile, and
        // onPremiumLoaded sets the field.
        premiumStatus = JsonParser.fromJson(preferences.getPremiumStatusJson(), PremiumStatus.class);
        profileLoader = new ProfileLoader(getActivity(), this);
        purchaseLoader = new PurchaseLoader(getActivity(), this);

        // The toolbar belongs to the host activity, not this layout, so its title set here stays
        // on the activity after this fragment is gone.
        toolbar = getActivity().findViewById(R.id.toolbar);
        AppCompatTextView txtHeading = rootView.findViewById(R.id.txtHeading);
        closeButton = rootView.findViewById(R.id.imvClose);

        fromNameLayout = rootView.findViewById(R.id.llFromName);
        fromNameInput = rootView.findViewById(R.id.eTextFromName);
        toNameLayout = rootView.findViewById(R.id.llToName);
        toNameInput = rootView.findViewById(R.id.eTextToName);
        replyEmailLayout = rootView.findViewById(R.id.llEmailReply);
        replyEmailInput = rootView.findViewById(R.id.eTextTypeEmail);
        keyPointsLayout = rootView.findViewById(R.id.llKeyPoints);
        keyPointsLabel = rootView.findViewById(R.id.txtKeyPoints);
        topicInput = rootView.findViewById(R.id.eTextWriteTopic);
        keywordsLayout = rootView.findViewById(R.id.llKeywords);
        keywordsInput = rootView.findViewById(R.id.eTextKeywords);
        typeSelectLayout = rootView.findViewById(R.id.llSelectType);
        AppCompatTextView typeLabel = rootView.findViewById(R.id.txtLabelType);
        typeWrap = rootView.findViewById(R.id.wlType);
        citationSelectLayout = rootView.findViewById(R.id.llSelectCitation);
        AppCompatTextView citationLabel = rootView.findViewById(R.id.txtLabelCitation);
        citationWrap = rootView.findViewById(R.id.wlCitation);
        toneSelectLayout = rootView.findViewById(R.id.llSelectTone);
        genreLabel = rootView.findViewById(R.id.txtLabelTone);
        genreWrap = rootView.findViewById(R.id.wlTones);
        lengthSelectLayout = rootView.findViewById(R.id.llSelectLength);
        lengthLabel = rootView.findViewById(R.id.txtLabelLength);
        lengthWrap = rootView.findViewById(R.id.wlLength);

        charNameLayout = rootView.findViewById(R.id.llCharName);
        AppCompatTextView charNameTitle = rootView.findViewById(R.id.txtCharName);
        charNameInput = rootView.findViewById(R.id.eTextCharName);
        charDetailsLayout = rootView.findViewById(R.id.llCharDetails);
        AppCompatTextView charDetailsTile = rootView.findViewById(R.id.txtCharDetails);
        charDetailsInput = rootView.findViewById(R.id.eTextCharDetails);
        writeForMeButton = rootView.findViewById(R.id.rlWriteForMe);

        closeButton.setOnClickListener(this);
        writeForMeButton.setOnClickListener(this);
        // Touch handling for the topic field lives in a separate listener class that is given this
        // fragment.
        topicInput.setOnTouchListener(new TopicTouchListener(this));

        toolbar.setTitle("" + getResources().getString(R.string.label_home_create_ai));
        // The app's display name decides the form layout. The else-if order matters: a name
        // containing both "Email" and "Story" takes the Email branch, and "Story" is tested before
        // "Essay".
        String temp2 = getActivity().getResources().getString(R.string.app_name);
        if (temp2.contains("Email")) {
            keyPointsLayout.setVisibility(View.VISIBLE);
            fromNameLayout.setVisibility(View.VISIBLE);
            toNameLayout.setVisibility(View.VISIBLE);
            setupToneOptions();
            setupLengthOptions();
            // contentType 1 adds the field holding the email to reply to, and retitles the toolbar
            // below.
            if(contentType==1) {
                replyEmailLayout.setVisibility(View.VISIBLE);
            }
            if(contentType==1){
                toolbar.setTitle("" + getResources().getString(R.string.label_create_ai_email_reply)); }
        } else if (temp2.contains("Story") || temp2.contains("Novel")) {
            //Set Genre Options
            genreLabel.setText("" + getResources().getString(R.string.label_select_genre));
            lengthLabel.setText("" + getResources().getString(R.string.label_select_style));
            setupGenreOptions();
            //Prepare Length Options
            String[] tempArr = getResources().getStringArray(R.array.ai_create_section_style_list);
            lengthOptions = new ArrayList<>();
            for (int i=0;i<tempArr.length;++i){
                OptionItem temp = new OptionItem();
                temp.title = tempArr[i];
                temp.selected = (i==0);
                lengthOptions.add(temp);
            }
            style = lengthOptions.get(0).title;
            if (lengthOptions!=null && lengthOptions.size()>0) {
                if (lengthAdapter==null){
                    lengthAdapter = new OptionAdapter(getActivity(), lengthOptions, optionListener, 1);
                    lengthWrap.setAdapter(lengthAdapter);
                } else {
                    lengthWrap.invalidate();
                    lengthAdapter.notifyDataSetChanged();
                }
            }
            lengthSelectLayout.setVisibility(View.VISIBLE);
            //Key Points
            keyPointsLayout.setVisibility(View.VISIBLE);
            // Character sketch: the key-points, tone and length groups are hidden and the two
            // character fields are shown; because onClick checks only visible fields, topic is no
            // longer required here.
            if(contentType==4){
                //Mean character Sketch
                //Show Character Details Layout
                toolbar.setTitle("" + getResources().getString(R.string.label_3rd_cs_heading_1));
                charNameLayout.setVisibility(View.VISIBLE);
                charDetailsLayout.setVisibility(View.VISIBLE);
                keyPointsLayout.setVisibility(View.GONE);
                toneSelectLayout.setVisibility(View.GONE);
                lengthSelectLayout.setVisibility(View.GONE);
            } else if(contentType==5){
                toolbar.setTitle("" + getResources().getString(R.string.label_3rd_cs_heading_2)); }
            else if(contentType==6){
                toolbar.setTitle("" + getResources().getString(R.string.label_3rd_cs_heading_3));
            }
        } else if (temp2.contains("Essay")) {
            keyPointsLayout.setVisibility(View.VISIBLE);
            setupToneOptions();
            setupTypeOptions();
        } else if (temp2.contains("Paragraph")) {
            keyPointsLayout.setVisibility(View.VISIBLE);
            fromNameLayout.setVisibility(View.GONE);
            toNameLayout.setVisibility(View.GONE);
            setupToneOptions();
            setupLengthOptions();
        } else if (temp2.contains("E-Book")) {
            //Show Options Relevant to Content Type
            keywordsLayout.setVisibility(View.VISIBLE); keyPointsLayout.setVisibility(View.VISIBLE); toneSelectLayout.setVisibility(View.VISIBLE); lengthSelectLayout.setVisibility(View.VISIBLE);
            keyPointsLabel.setText("" + getResources().getString(R.string.label_topic)); setupToneOptions(); setupLengthOptions();
            //Update Title if Applicable
            if (contentType==4){
                toolbar.setTitle("" +getResources().getString(R.string.label_3rd_cs_heading_1)); toneSelectLayout.setVisibility(View.GONE); lengthSelectLayout.setVisibility(View.GONE); }
            else if(contentType==5){
                toolbar.setTitle("" + getResources().getString(R.string.label_3rd_cs_heading_2)); }
            else if(contentType==6){
                toolbar.setTitle("" + getResources().getString(R.string.label_3rd_cs_heading_3)); lengthSelectLayout.setVisibility(View.GONE); }
        } else if (temp2.contains("Blog")) {
            keywordsLayout.setVisibility(View.VISIBLE);
            keyPointsLayout.setVisibility(View.VISIBLE);
            keyPointsLabel.setText("" + getResources().getString(R.string.label_topic));
            setupToneOptions();
            setupLengthOptions();
        } else if (temp2.contains("Academic")) {
            keyPointsLabel.setText("" + getResources().getString(R.string.label_topic));
            keyPointsLayout.setVisibility(View.VISIBLE);
            setupToneOptions();
            setupTypeOptions();
            //Prepare Citation Options
            String[] tempArr = getResources().getStringArray(R.array.ai_create_section_citation_list);
            citationOptions = new ArrayList<>();
            for (int i=0;i<tempArr.length;++i){
                OptionItem temp = new OptionItem();
                temp.title = tempArr[i];
                temp.selected = (i==0);
                citationOptions.add(temp);
            }
            citationStyle = citationOptions.get(0).title;
            setupCitationOptions();
        } else if (temp2.contains("Tweet")) {
            keyPointsLayout.setVisibility(View.VISIBLE);
            toneSelectLayout.setVisibility(View.VISIBLE);
            // For type 3 the main field holds the tweet being replied to, so its label changes
            // while the value still goes into topic.
            if(contentType==3){
                keyPointsLabel.setText(""+getResources().getString(R.string.label_enter_the_tweet)); }
            else{
                keyPointsLabel.setText(""+getResources().getString(R.string.label_topic)); }
            setupToneOptions();
        } else if (temp2.contains("Poetry") || temp2.contains("Quotes")) {
            keyPointsLayout.setVisibility(View.VISIBLE);
            setupToneOptions();
        } else if (temp2.contains("Script")) {
            genreLabel.setText("" + getResources().getString(R.string.label_select_genre));
            keyPointsLayout.setVisibility(View.VISIBLE);
            typeSelectLayout.setVisibility(View.VISIBLE);
            toneSelectLayout.setVisibility(View.VISIBLE);
            setupGenreOptions();
            setupTypeOptions();
        } else if (temp2.contains("Travel")) {
            // Travel has no extra options
        } else if (temp2.contains("Newsletter")) {
            keyPointsLayout.setVisibility(View.VISIBLE);
            setupToneOptions();
        }
        // The prefilled topic is lowercased first so the phrase removal ignores case. For example
        // "Write Newsletter on Cats" becomes "write newsletter on cats" and then " cats".
        if (topic.length() > 0) {
            topic = topic.toLowerCase();
            topic = topic.replace("Write newsletter on".toLowerCase(), "");
            topicInput.setText("" + topic);
        }

        return rootView;
    }

    /**
     * Loads genres into genreOptions, which tone options also use, preselects the first and puts
     * its title in tone. It binds the adapter with the same logic as setupToneAdapter and shows
     * the tone section, whose label onCreateView has changed to genre.
     */
    public final void setupGenreOptions() {
        String[] tempArr = getResources().getStringArray(R.array.ai_create_section_genre_list);
        genreOptions = new ArrayList<>();
        for (int i=0;i<tempArr.length;++i){
            OptionItem temp = new OptionItem();
            temp.title = tempArr[i];
            temp.selected = (i==0);
            genreOptions.add(temp);
        }
        tone = genreOptions.get(0).title;
        if (genreOptions!=null && genreOptions.size()>0) {
            if (genreAdapter==null){
                genreAdapter = new OptionAdapter(getActivity(), genreOptions, optionListener, 0);
                genreWrap.setAdapter(genreAdapter);
            } else {
                genreWrap.invalidate();
                genreAdapter.notifyDataSetChanged();
            }
        }
        toneSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the length list from resources with the first item selected and stored in style,
     * then binds or refreshes its adapter.
     */
    public final void setupLengthOptions() {
        String[] tempArr = getResources().getStringArray(R.array.ai_create_section_length_list);
        lengthOptions = new ArrayList<>();
        for (int i=0;i<tempArr.length;++i){
            OptionItem temp = new OptionItem();
            temp.title = tempArr[i];
            temp.selected = (i==0);
            lengthOptions.add(temp);
        }
        style = lengthOptions.get(0).title;
        setupLengthAdapter();
    }

    /**
     * Fills the shared genreOptions with tones; tone takes the first title, so it is never empty
     * after setup unless the array is empty.
     */
    public final void setupToneOptions() {
        String[] tempArr = getResources().getStringArray(R.array.ai_create_section_tone_list);
        genreOptions = new ArrayList<>();
        for (int i=0;i<tempArr.length;++i){
            OptionItem temp = new OptionItem();
            temp.title = tempArr[i];
            temp.selected = (i==0);
            genreOptions.add(temp);
        }
        tone = genreOptions.get(0).title;
        setupToneAdapter();
    }

    /**
     * Type options feed essayType, which the Essay, Academic and Script prompts use.
     */
    public final void setupTypeOptions() {
        String[] tempArr = getResources().getStringArray(R.array.ai_create_section_type_list);
        typeOptions = new ArrayList<>();
        for (int i=0;i<tempArr.length;++i){
            OptionItem temp = new OptionItem();
            temp.title = tempArr[i];
            temp.selected = (i==0);
            typeOptions.add(temp);
        }
        essayType = typeOptions.get(0).title;
        setupTypeAdapter();
    }

    /**
     * Expects citationOptions to be built already; with a null or empty list no adapter is bound,
     * but the section is still made visible.
     */
    public final void setupCitationOptions(){
        if (citationOptions!=null && citationOptions.size()>0) {
            if (citationAdapter==null){
                citationAdapter = new OptionAdapter(getActivity(), citationOptions, optionListener, 3);
                citationWrap.setAdapter(citationAdapter);
            } else {
                citationWrap.invalidate();
                citationAdapter.notifyDataSetChanged();
            }
        }
        citationSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The first call creates the adapter and attaches it to the wrap layout; later calls
     * invalidate the layout and notify the adapter, so a tap redraws the changed selection flags.
     */
    public final void setupToneAdapter(){
        if (genreOptions!=null && genreOptions.size()>0) {
            if (genreAdapter==null){
                genreAdapter = new OptionAdapter(getActivity(), genreOptions, optionListener, 0);
                genreWrap.setAdapter(genreAdapter);
            } else {
                genreWrap.invalidate();
                genreAdapter.notifyDataSetChanged();
            }
        }
        toneSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same create-or-refresh pattern as the tone adapter, for the type group under id 2.
     */
    public final void setupTypeAdapter(){
        if (typeOptions!=null && typeOptions.size()>0) {
            if (typeAdapter==null){
                typeAdapter = new OptionAdapter(getActivity(), typeOptions, optionListener,2);
                typeWrap.setAdapter(typeAdapter);
            } else {
                typeWrap.invalidate();
                typeAdapter.notifyDataSetChanged();
            }
        }
        typeSelectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same create-or-refresh pattern for the length or style group under id 1.
     */
    public final void setupLengthAdapter(){
        if (lengthOptions!=null && lengthOptions.size()>0) {
            if (lengthAdapter==null){
                lengthAdapter = new OptionAdapter(getActivity(), lengthOptions, optionListener,1);
                lengthWrap.setAdapter(lengthAdapter);
            } else {
                lengthWrap.invalidate();
                lengthAdapter.notifyDataSetChanged();
            }
        }
        lengthSelectLayout.setVisibility(View.VISIBLE);
    }



    /**
     * Two buttons only: the close button leaves through the analytics helper, and the write button
     * validates and then generates.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imvClose) {
            Analytics.logEvent(0, "", "", "event_app_create_ai_back_pressed");
            // With Facebook ads enabled the close goes through openWithFbAd; if that throws, an
            // AdManager interstitial is shown instead, with this fragment as the listener.
            if (getResources().getBoolean(R.bool.enable_fb_ads)) {
                try {
                    Analytics.openWithFbAd(getActivity(), null, false, true);
                } catch (Exception e) {
                    AdManager.getInstance().showInterstitial(getActivity(), this);
                    e.printStackTrace();
                }
            } else {
                Analytics.openScreen(getActivity(), null, false, true);
            }
        } else if (view.getId() == R.id.rlWriteForMe) {
            // Every field is read and trimmed first, and each check below runs even after one
            // fails, so all missing inputs show their errors together.
            boolean areValid = true;
            //Check for Name, Emails, Description, Keywords
            fromName = fromNameInput.getText().toString().trim();
            toName = toNameInput.getText().toString().trim();
            replyEmail = replyEmailInput.getText().toString().trim();
            topic = topicInput.getText().toString().trim();
            keywords = keywordsInput.getText().toString().trim();
            characterName = charNameInput.getText().toString().trim();
            characterDetails = charDetailsInput.getText().toString().trim();
            // A field is required only while its layout is visible, so the same checks fit every
            // app_name branch and content type.
            if (fromNameLayout.getVisibility() == View.VISIBLE && fromName.length() == 0) {
                fromNameInput.setError("Please provide From Name");
                areValid = false;
            }
            if (toNameLayout.getVisibility() == View.VISIBLE && toName.length() == 0) {
                toNameInput.setError("Please provide To Name");
                areValid = false;
            }
            if (replyEmailLayout.getVisibility()==View.VISIBLE && replyEmail.length() == 0) {
                replyEmailInput.setError("Please provide email for which you want to generate reply");
                areValid = false;
            }
            if (keyPointsLayout.getVisibility() == View.VISIBLE  && topic.length() == 0) {
                topicInput.setError("Please provide Subject or Topic");
                areValid = false;
            }
            if (keywordsLayout.getVisibility() == View.VISIBLE  && keywordsInput.length() == 0) {
                keywordsInput.setError("Please provide keywords");
                areValid = false;
            }
            //character name
            if (charNameLayout.getVisibility() == View.VISIBLE  && characterName.length() == 0) {
                charNameInput.setError("Please provide character name");
                areValid = false;
            }
            //character details
            if (charDetailsLayout.getVisibility() == View.VISIBLE  && characterDetails.length() == 0) {
                charDetailsInput.setError("Please provide character details");
                areValid = false;
            }

            // Whether or not a credit balance has loaded, a non-premium user whose credits are
            // still 0 is sent to openPremiumFlow and no prompt is built.
            if (areValid) {
                if (!premiumStatus.isPremium) {
                    if (creditBalance != null) {
                        if (credits == 0) {
                            openPremiumFlow();
                            return;
                        }
                    } else {
                        if (credits == 0) {
                            openPremiumFlow();
                            return;
                        }
                    }
                }

                startGeneration();
            }
        }
    }

    /**
     * With premium enabled, the plans are loaded first through FetchPlansActivity when
     * BillingManager has none yet; otherwise the subscription screen opens for a result with
     * request code 100, sent to this fragment. With premium off, only a toast is shown.
     */
    public final void openPremiumFlow() {

        if (getResources().getBoolean(R.bool.premium_available)) {
            if (BillingManager.getInstance().plans == null) {
                Intent intent = new Intent(getActivity(), FetchPlansActivity.class);
                getActivity().startActivity(intent);
            } else {
                Analytics.logEvent(0, "", "", "event_app_create_ai_write_for_me_premium_redirection");
                if (getResources().getBoolean(R.bool.premium_available)) {
                    Intent premiumIntent = new Intent(getActivity(), SubscriptionActivity.class);
                    startActivityForResult(premiumIntent, 100);
                }
            }
        } else {
            Toast.makeText(getActivity(), "Your count expired, Please buy premium, else wait for our update", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The prompt text is chosen by the same app_name test as the layout, but "Reply" is checked
     * before "Email", and "Story" before "Essay" and "Novel". A branch may then replace the base
     * text by contentType.
     */
    public final void startGeneration() {
        //Build Message as per Type
        String email = "";
        // To Write Email, Start Email with or without From Name to To Name
        String temp = getActivity().getResources().getString(R.string.app_name);
        if (temp.contains("Reply")){
            if (contentType==1){
                // For example, with toName "Sam", fromName "Lee", topic "delay", tone "Formal" and
                // style "Short", the prompt reads "Write a reply to this email … to Sam from Lee
                // regarding delay & keep the tone Formal & length Short".
                email = "Write a reply to this email "+replyEmail+" to " +toName+" from "+fromName+" regarding "+topic+" & keep the tone "+tone+" & length "+style;
            } else {
                email = "Write a reply email to " + toName + " from " + fromName + " regarding " + topic + " & keep the tone " + tone + " & length " + style;
            }
        } else
        if (temp.contains("Email")) {
            email = "Write an email to "+toName+" from "+fromName+" regarding "+topic+" & keep the tone "+tone+" & length "+style;
        } else if (temp.contains("Story")){
            //Write a story on adventure & Story Genre to be horror & story writing style to be scary
            email = "Write a story on "+topic+" & Story Genre to be "+tone+" & story writing style to be "+style;
            //Check Content Type
            if (contentType==4){
                // A character sketch uses only the two character fields, matching the form in
                // which tone and length are hidden for type 4.
                email = "Develop a Character Sketch for the character "+characterDetails+" & character name is "+characterName; }
            else if(contentType==5){
                email = "Write a story outline & key points are "+topic +" & genre is "+tone+" & style is "+style; }
            else if(contentType==6){
                email = "Write a plot twist for a story "+topic +" & length \"long\" & genre is "+tone+" & style is "+style; }
        } else if (temp.contains("Essay")){
            email = "Write an essay on "+topic+" & essay type to be "+essayType+" & essay tone to be "+tone+" & make it plagiarism free";

        } else if (temp.contains("Novel")){
            //Write a novel on adventure & novel Genre to be horror & novel writing style to be scary
            email = "Write a novel on "+topic+" & novel Genre to be "+tone+" & novel writing style to be "+style;
            //Check Content Type
            if (contentType==4){
                email = "Develop a Character Sketch for the character "+characterDetails+" & character name is "+characterName; }
            else if(contentType==5){
                email = "Write a novel outline & key points are "+topic +" & genre is "+tone+" & style is "+style; }
            else if(contentType==6){
                email = "Write a plot twist for a novel "+topic +" & length \"long\" & genre is "+tone+" & style is "+style; }
        } else if (temp.contains("Paragraph")) {
            email = "Write a paragraph on "+topic+" & keep the tone "+tone+" & length "+style+" & make it plagiarism free";
        } else if (temp.contains("E-Book")) {
            email = "Write an ebook on "+topic+" with keywords "+keywords+" & keep the tone "+tone+" & length "+style+" & make it plagiarism free";
            //Check Content Type
            if (contentType==4){
                // Type 4 asks for titles and type 6 for an article; other types keep the ebook
                // prompt above.
                email = "Write ebook Titles for topic "+topic + " and keywords " +keywords; }
            else if(contentType==6){
                email = "Write an article on "+topic + " and keywords " +keywords + " and tone " +tone; }
        } else if (temp.contains("Blog")) {
            //Create a blog post about Content Marketing. Write it in a formal tone. Use active voice. Keep the length 300 words. Use very creative titles for the blog post. Add a title for each section. Ensure there are a minimum of 9 sections. Each section should have a minimum of two paragraphs. Include the following keywords: "Marketing Strategy, B2B, Content Marketing". Create a good slug for this post and a meta description with a maximum of 100 words and add it to the end of the blog post.
            email = "Create a blog post about "+topic+". Write it in a "+tone+" tone. Use active voice. Keep the length "+style+". Use very creative titles for the blog post. Add a title for each section. Ensure there are a minimum of 9 sections. Each section should have a minimum of two paragraphs. Include the following keywords: \""+keywords+"\". Create a good slug for this post and a meta description with a maximum of 100 words and add it to the end of the blog post.";
        } else if (temp.contains("Academic")) {
            email = "write a academic writing on "+topic+" & keep the type "+essayType+" & keep the citations in "+citationStyle+" style & keep the tone "+tone;
        } else if (temp.contains("Tweet")) {
            // Only types 0, 2 and 3 produce a tweet prompt; any other type leaves the message
            // empty.
            email = "";
            if(contentType==0){ email= "write a tweet on "+topic+" & keep the tone "+tone; }
            else if(contentType==2){ email= "write a thread on "+topic+" & keep the tone "+tone; }
            else if(contentType==3 ) { email = "Write a reply to this " + topic + " & keep the tone " + tone; } //for reply its topic not text
        } else if (temp.contains("Poetry")) {
            email = "Write a poetry on "+topic+" & keep the tone "+tone+" and add smileys";
        } else if (temp.contains("Quotes")) {
            email = "Write 5 Quotes on "+topic+" & keep the tone "+tone;
        } else if (temp.contains("Script")) {
            email = "write a script for a "+essayType + " with key points "+topic+" and keep the genre "+tone;
        } else if (temp.contains("Travel")) {
            // Travel shows no extra inputs in onCreateView and sends an empty message.
            email = "";
        } else if (temp.contains("Newsletter")) {
            email = "Write a Newsletter on "+topic+" and keep the tone "+tone;
        }
        // The prompt holds what the user typed, so it is not sent with the event.
        Analytics.logEvent(0, "", "", "event_app_create_ai_write_for_me_pressed");
        // The result screen gets the prompt as "msg", the content type as "type", and a "subject"
        // used as its topic.
        Intent intent = new Intent(getActivity(), AIResultActivity.class);
        intent.putExtra("msg", email);
        intent.putExtra("type",contentType);
        String subject = topic;
        // A character sketch has no topic field visible, so the character details serve as the
        // subject.
        if(contentType==4){
            subject = characterDetails; }
        intent.putExtra("subject",subject);
        // The screen is opened through the analytics helper rather than startActivity, with the
        // same flag values as the close path.
        Analytics.openScreen(getActivity(), intent, false, true);
    }

    /**
     * The ad callbacks do nothing, so the interstitial shown on close does not change this
     * fragment.
     */
    @Override
    public void onAdClosed() { }

    @Override
    public void onAdLoaded() {  }

    @Override
    public void onAdError(AdError adError) { }

    @Override
    public void onAdClicked() { }

    @Override
    public void onAdShown() { }

    /**
     * Runs on every resume, so a fetch that left its result null is tried again the next time the
     * fragment comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        //get subscription status
        if (premiumStatus == null) {
            // A null result from onPremiumLoaded leaves the status null, so the profile is
            // fetched again on the next resume.
            profileLoader.new ProfileFetchTask().execute();
        }
        //get credits
        if (creditBalance == null && premiumStatus != null) {
            // Needs premiumStatus; without one, onPremiumLoaded starts this fetch once it is in.
            purchaseLoader.new PurchaseFetchTask(premiumStatus.userId).execute();
        }
    }

    /**
     * credits is filled only while it is 0: a loaded balance gives its credit count, and a null
     * balance falls back to the free message count from preferences. For example, once credits is
     * 5, a later call with a balance of 3 leaves it at 5.
     */
    @Override
    public void onCreditLoaded(long id, CreditBalance creditBalance) {
        this.creditBalance = creditBalance;
        if (credits == 0) {
            if (creditBalance != null) {
                credits = creditBalance.credits;
            } else {
                credits = preferences.getFreeMessageCount();
            }
        }
    }

    /**
     * Sets the status that onClick reads, then starts the credit fetch with this user's id when no
     * balance is held yet.
     */
    @Override
    public void onPremiumLoaded(long id, PremiumStatus premiumStatus) {
        this.premiumStatus = premiumStatus;
        // onResume leaves the credits fetch to this point when it had no status
        if (creditBalance == null) purchaseLoader.new PurchaseFetchTask(premiumStatus.userId).execute();
    }


}
