/*
 * Binds a list of ChatData rows into row_chat views for a RecyclerView. A row whose role is "user"
 * gets the user background and hides the answer buttons; any other row gets the answer background
 * and shows share and go-premium. Click listeners are set once per holder in onCreateViewHolder.
 * On a tap, report looks up the holder's current position and passes the row, the action code and
 * that position to the Listener. The constructor keeps the caller's list itself, so the owner must
 * notify the adapter after changing it.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.blog.writer.R;
import com.lib.chat.gpt.main.model.response.ChatData;

import java.util.ArrayList;

/**
 * The chat rows: the user's messages, and the answers with their share and go-premium buttons.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.RowHolder> {
    /**
     * Action codes passed to Listener.onChatRowAction; the listener tells the two buttons apart by
     * these values.
     */
    public static final int ACTION_SHARE = 4;
    public static final int ACTION_GO_PREMIUM = 5;

    public interface Listener {
        void onChatRowAction(ChatData row, int action, int position);
    }

    public final Activity activity;
    public final ArrayList<ChatData> rows;
    public final Listener listener;

    public ChatAdapter(Activity activity, ArrayList<ChatData> rows, Listener listener) {
        this.activity = activity;
        this.rows = rows;
        this.listener = listener;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView message;
        public final View answerActions;

        public RowHolder(View row) {
            super(row);
            message = row.findViewById(R.id.txtMessage);
            answerActions = row.findViewById(R.id.llAnswerActions);
        }
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowHolder holder = new RowHolder(LayoutInflater.from(activity).inflate(R.layout.row_chat, parent, false));
        // Listeners go on once when the holder is created, not on each bind, so a recycled holder
        // never gets a second one; the row is resolved at tap time instead of being captured here.
        holder.itemView.findViewById(R.id.txtShare).setOnClickListener(v -> report(holder, ACTION_SHARE));
        holder.itemView.findViewById(R.id.txtGoPremium).setOnClickListener(v -> report(holder, ACTION_GO_PREMIUM));
        return holder;
    }

    public void report(RowHolder holder, int action) {
        // Reading the position at tap time keeps it matched to the row now shown, even after rows
        // were inserted above it.
        int position = holder.getAdapterPosition();
        listener.onChatRowAction(rows.get(position), action, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        ChatData row = rows.get(position);
        // Only the exact role "user" counts as the user's; any other role, including null, is
        // shown as an answer.
        boolean fromUser = "user".equals(row.message.role);
        // Content is trimmed, so an answer that starts with blank lines shows from its first text.
        holder.message.setText(row.message.content.trim());
        holder.message.setBackgroundResource(fromUser ? R.color.user_row : R.color.answer_row);
        holder.answerActions.setVisibility(fromUser ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
