/*
 * Switches the chat screen between its send and audio buttons after each edit of the message
 * input: text that is not only whitespace shows send and hides audio, otherwise the reverse. The
 * buttons are looked up in the fragment's view on every change, so it must only fire while that
 * view exists.
 */
package app.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.app.blog.writer.R;

/**
 * Shows the send button while the message input has text, and the audio button while it is empty.
 */
public class ChatTextWatcher implements TextWatcher {
    public final BaseFragment fragment;

    public ChatTextWatcher(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input such as "  " trims to length 0 and counts as empty.
        boolean hasText = s.toString().trim().length() > 0;
        View root = fragment.getView();
        root.findViewById(R.id.imvSendMsg).setVisibility(hasText ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.imvSendAudio).setVisibility(hasText ? View.GONE : View.VISIBLE);
    }
}
