/*
 * Builds a Retrofit client for a chat-completions endpoint, plus two helpers: a network check and
 * hiding the soft keyboard. Each getApi call builds a new Retrofit instance whose callbacks are
 * posted to the main looper, so callers that enqueue may update views directly in onResponse and
 * onFailure.
 */
package api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lib.chat.gpt.main.model.request.ChatRequest;
import com.lib.chat.gpt.main.model.response.ChatResp;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The AI chat API over Retrofit, answering on the main thread.
 */
public class ApiClient {

    /**
     * The request goes out as JSON through Gson; the Authorization header is sent exactly as
     * given, so callers add the "Bearer " prefix themselves.
     */
    public interface ChatApi {
        @POST("chat/completions")
        Call<ChatResp> createChatCompletion(@Header("Authorization") String authorization, @Body ChatRequest request);
    }

    /**
     * The caller's base URL, unless the setting (system property api.base.url) names another.
     */
    public static ChatApi getApi(Context context, String baseUrl) {
        // Retrofit runs each callback through this executor, and Handler.post puts it on the UI
        // thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(ChatApi.class);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which counts as not
        // connected.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
