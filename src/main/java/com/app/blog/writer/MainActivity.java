/*
 * Entry screen: four buttons each relaunch this activity with the screen name held in the button's
 * tag, a product query starts, and the profile loads on a background task. When the profile
 * arrives, onPremiumLoaded picks a fragment from the "screen" extra and puts it in
 * fragmentContainer, unless one is already there.
 */
package com.app.blog.writer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ai.create.AiCreateFragment;
import app.ai.create.AiWriteForMeFragment;
import app.chat.ChatFragment;
import app.chat.ChatFragment2;
import billing.BillingManager;
import data.PremiumStatus;
import loader.ProfileLoader;

/**
 * The start: loads (on the first start creates) the profile, fetches the plans, then shows the
 * screen that the "screen" extra names (chat, essay, create or write; chat by default).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ProfileLoader.ProfileLoadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnChat).setOnClickListener(this);
        findViewById(R.id.btnEssay).setOnClickListener(this);
        findViewById(R.id.btnCreate).setOnClickListener(this);
        findViewById(R.id.btnWriteForMe).setOnClickListener(this);
        // The completion callback is empty, so this screen does not wait for the products.
        BillingManager.getInstance().queryProducts(() -> { });
        // ProfileFetchTask is an inner class, hence the qualified new; its onPostExecute calls
        // onPremiumLoaded on the main thread.
        new ProfileLoader(this, this).new ProfileFetchTask().execute();
    }

    @Override
    public void onPremiumLoaded(long requestId, PremiumStatus premiumStatus) {
        // Keeps a fragment already in the container, for example one restored after rotation,
        // instead of replacing it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) return;
        String screen = getIntent().getStringExtra("screen");
        String topic = getIntent().getStringExtra("topic");
        // A missing topic becomes "", so the create and write screens never receive null.
        if (topic == null) topic = "";
        int type = getIntent().getIntExtra("type", 0);
        Fragment fragment;
        if ("essay".equals(screen)) {
            fragment = new ChatFragment2();
        } else if ("create".equals(screen)) {
            fragment = new AiCreateFragment(topic, type);
        } else if ("write".equals(screen)) {
            fragment = new AiWriteForMeFragment(topic, type);
        } else {
            // Any other value, including a missing extra, opens ChatFragment.
            fragment = new ChatFragment();
        }
        // commitNow applies the change at once, so the findFragmentById check sees this fragment
        // on any later call.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commitNow();
    }

    // each button's tag names its screen
    @Override
    public void onClick(View view) {
        // Starts a new MainActivity on top rather than swapping the fragment here; each tag must
        // be a String for the cast.
        startActivity(new Intent(this, MainActivity.class).putExtra("screen", (String) view.getTag()));
    }
}
