/*
 * Lists FanMessage items in a RecyclerView and highlights one selected row. Taps are only reported
 * to the ItemSelectedListener; the highlight moves only when setSelected is called, which redraws
 * the old and new rows. getSelected returns the item at the highlighted index from the same list
 * the adapter displays.
 */
package com.ralmerel.android.ui.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.data.FanMessage;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private Context context;
    private List<FanMessage> messages;
    private ItemSelectedListener itemSelectedListener;

    /**
     * Starts at 0, so the first row is highlighted before any setSelected call; getSelected on an
     * empty list throws IndexOutOfBoundsException.
     */
    private int selectedPos = 0;

    public MessageAdapter(Context context, List<FanMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View itemView;
        private View selectedBgView;
        private TextView messageView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.layout_item);
            selectedBgView = itemView.findViewById(R.id.layout_selected_bg);
            messageView = itemView.findViewById(R.id.text_view_message);

            // The click listener sits on the layout_item child, not on the whole row view.
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) occurs while a row is being removed or laid out again; returning
            // early keeps messages.get from receiving -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemClicked(messages.get(getAdapterPosition()));
            }
        }
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_fanmessage, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder holder, int position) {
        FanMessage message = messages.get(position);
        holder.selectedBgView.setVisibility(
                (selectedPos == position) ? View.VISIBLE : View.INVISIBLE);

        // Ids of zero or less show a fixed custom-message label instead of the message text.
        if (message.getId() <= 0) {
            holder.messageView.setText(R.string.custom_message_text);
        } else {
            holder.messageView.setText(message.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setItemSelectedListener(ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public interface ItemSelectedListener {
        void onItemClicked(FanMessage message);
    }

    public void setSelected(int position) {
        // The old row is notified before selectedPos changes and the new row after it; both rebind
        // with the new value, e.g. moving from 0 to 2 hides row 0's background and shows row 2's.
        notifyItemChanged(selectedPos);
        selectedPos = position;
        notifyItemChanged(position);
    }

    public FanMessage getSelected() {
        return messages.get(selectedPos);
    }
}
