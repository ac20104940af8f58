package app.chat;

import android.widget.Toast;

import com.app.blog.writer.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import remoteconfig.RemoteConfigManager;

/**
 * Reads the api key from remote config once the remote config task completes.
 */
public class ApiKeyLoader implements OnCompleteListener<Boolean> {
  public final RemoteConfigManager remoteConfig;
  public final BaseFragment fragment;

  public ApiKeyLoader(BaseFragment fragment, RemoteConfigManager remoteConfig) {
    this.fragment = fragment;
    this.remoteConfig = remoteConfig;
  }

  @Override
  //on success the api key is read from remote config and stored on the fragment
  public void onComplete(Task<Boolean> task) {
    if (task.isSuccessful()) {
      String paramKey = fragment.getResources().getString(R.string.app_name).contains("AI Chat") ? "user_of_param_ai_chat" : "use_of_params";
      fragment.apiKey = remoteConfig.getString(paramKey);
    } else {
      Toast.makeText(fragment.getActivity(), "Connection error. Please check your internet connection!", Toast.LENGTH_LONG).show();
    }
  }
}
