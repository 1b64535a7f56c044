/*
 * Binds events to the active-event row layout. Its holder first applies the base binding, then
 * loads the background image, shows a sponsor logo only when a sponsor token exists, and shows a
 * price ribbon only when the minimum price is above zero.
 */
package com.ralmerel.android.ui.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerel.android.R;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Event;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ActiveEventAdapter extends AbstractEventAdapter<ActiveEventAdapter.ActiveEventViewHolder> {

    public ActiveEventAdapter(List<Event> events) {
        super(R.layout.item_event_active, events);
    }

    @Override
    protected ActiveEventViewHolder createViewHolder() {
        return new ActiveEventViewHolder();
    }

    @Override
    protected void initView(View view, ActiveEventViewHolder holder) {
        // The base call must come first so the shared fields are set before the sponsor and ribbon
        // views are added.
        super.initView(view, holder);

        holder.sponsorContainer = view.findViewById(R.id.layout_sponsor);
        holder.sponsorImageView = view.findViewById(R.id.image_view_sponsor);

        holder.ribbonWrapper = view.findViewById(R.id.layout_ribbon_wrapper);
        holder.priceTextView = view.findViewById(R.id.text_price);
    }

    protected static class ActiveEventViewHolder extends AbstractEventAdapter.EventViewHolder {
        View sponsorContainer;
        ImageView sponsorImageView;

        View ribbonWrapper;
        TextView priceTextView;

        @Override
        public void setData(final Event event) {
            super.setData(event);

            // Unlike the logos, the background is loaded without fit or centerInside.
            Picasso.get().load(SeyuAPI.get().getImageURL(event.getBackgroundImageToken())).into(bgImageView);

            // GONE removes the sponsor area from the layout entirely when there is no token,
            // unlike the opponent logo, which keeps its space.
            sponsorContainer.setVisibility(event.getEventSponsorToken() == null ? View.GONE : View.VISIBLE);
            if (event.getEventSponsorToken() != null) {
                Picasso.get().load(SeyuAPI.get().getImageURL(event.getEventSponsorToken()))
                        .fit()
                        .centerInside()
                        .into(sponsorImageView);
            }


            // The ribbon is hidden when there are no prices or the minimum price's integer value
            // is zero or less; a minimum price of 5 shows "5 CR".
            if (event.getPrices() == null || event.getPrices().getMinimumPrice().intValue() <= 0) {
                ribbonWrapper.setVisibility(View.GONE);
            } else {
                ribbonWrapper.setVisibility(View.VISIBLE);
                priceTextView.setText(event.getPrices().getMinimumPrice() + " CR");
            }
        }
    }
}
