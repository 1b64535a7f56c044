/*
 * Binds a list of credit transactions to RecyclerView rows. Each row shows a header chosen by
 * whether the record has an event name, the upper-cased name when present, the formatted date and
 * the absolute amount followed by CR. CreditsActivity replaces or appends to mItemList directly
 * and then calls notifyDataSetChanged.
 */
package com.ralmerel.android.ui.credits;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerel.android.R;
import com.ralmerel.android.app.SeyuApplication;
import com.ralmerel.android.server.data.TransactionRecord;

import java.text.SimpleDateFormat;
import java.util.List;

public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.ViewHolder> {

    /**
     * The pattern comes from the app's date_format string resource, read once through the
     * application context when the adapter is built.
     */
    private SimpleDateFormat DATETIME_FORMAT =
          new SimpleDateFormat(SeyuApplication.getAppContext().getString(R.string.date_format));

    protected class ViewHolder extends RecyclerView.ViewHolder {
      TransactionRecord mItem;
      TextView headerView;
      TextView eventNameView;
      TextView datetimeView;
      TextView priceView;

      public ViewHolder(View view) {
        super(view);

        headerView = view.findViewById(R.id.text_header);
        eventNameView = view.findViewById(R.id.text_event_name);
        datetimeView = view.findViewById(R.id.text_datetime);
        priceView = view.findViewById(R.id.text_price);
      }

      public void setData(final TransactionRecord eventItem) {
        mItem = eventItem;

        // A null event name marks a non-event transaction, which gets the other header and a
        // hidden name view.
        headerView.setText(eventItem.getEventName() != null ? R.string.credits_event_selfie : R.string.credits_other);
        if (eventItem.getEventName() != null) {
          eventNameView.setText(eventItem.getEventName().toUpperCase());
        }

        // Visibility is set on every bind because rows are recycled; a row reused from an event
        // record would otherwise keep its old name visible.
        eventNameView.setVisibility(eventItem.getEventName() != null ? View.VISIBLE : View.GONE);

        datetimeView.setText(DATETIME_FORMAT.format(eventItem.getDate()));

        // The sign is dropped, so an amount of -3 and one of 3 both read "3 CR".
        priceView.setText(Math.abs(eventItem.getAmount()) + " CR");
      }
    }

    List<TransactionRecord> mItemList;

    public CreditAdapter(List<TransactionRecord> items) {
      mItemList = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
      holder.setData(mItemList.get(position));
    }

    @Override
    public int getItemCount() {
      // A null list counts as empty.
      return mItemList == null ? 0 : mItemList.size();
    }
}
