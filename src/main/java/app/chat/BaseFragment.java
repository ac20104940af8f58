package app.chat;

import androidx.fragment.app.Fragment;

/**
 * A screen of the app; the chat screens keep the api key that ApiKeyLoader reads here.
 */
public class BaseFragment extends Fragment {
    public String apiKey = "";
}
