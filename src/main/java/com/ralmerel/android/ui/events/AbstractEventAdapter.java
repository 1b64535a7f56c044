/*
 * Shows events as list rows and filters them by text. getView inflates a row only when none is
 * recycled, keeps its holder in the view tag and in lstHolders, then binds the event at that
 * position through the holder. Subclasses supply the layout id, the holder type and any extra view
 * lookups. The filter builds its result on a worker thread, and publishResults swaps
 * filteredEvents. getCount, getItem, getItemId and getView all read that field, so they always
 * reflect the last published filter.
 */
package com.ralmerel.android.ui.events;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerel.android.R;
import com.ralmerel.android.app.SeyuApplication;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Event;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class AbstractEventAdapter<VH extends AbstractEventAdapter.EventViewHolder> extends BaseAdapter implements Filterable {

    /**
     * Both formats are built once, when the class loads, from patterns in the app's string
     * resources, so the application context must be available by then; every holder shares them.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(SeyuApplication.getAppContext().getString(R.string.date_format));
    protected static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(SeyuApplication.getAppContext().getString(R.string.time_format));

    private Handler mHandler = new Handler();

    private int resLayoutId;
    private List<Event> events;
    /**
     * The list on screen; every position passed to the adapter indexes this list, never events.
     */
    private List<Event> filteredEvents;

    /**
     * Each holder created in getView is appended here while synchronized on this list.
     */
    protected List<VH> lstHolders;

    public AbstractEventAdapter(int resLayoutId, final List<Event> events){
        this.resLayoutId = resLayoutId;
        this.events = events;
        // Unfiltered, the adapter shows the caller's list itself. Clearing the filter points back
        // at this same list.
        this.filteredEvents = events;
        lstHolders = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return filteredEvents.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the event itself, so it follows the event when filtering moves it to
        // another position.
        return filteredEvents.get(position).getId();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Event event = filteredEvents.get(position);
        final VH holder;
        // A null convertView means no recycled row exists. The row is inflated with attachToRoot
        // false so the list attaches it, its fields are wired by initView, and the holder goes in
        // the tag for later reuse.
        if (convertView == null) {
            holder = createViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(resLayoutId, parent, false);

            initView(convertView, holder);

            convertView.setTag(holder);
            synchronized (lstHolders) {
                lstHolders.add(holder);
            }
        } else {
            // The holder was stored in the tag when the row was inflated. The cast holds only for
            // views inflated by this adapter.
            holder = (VH) convertView.getTag();
        }

        // Binding runs on both paths, so a recycled row replaces whatever the previous event left
        // in its views.
        holder.setData(event);

        return convertView;
    }

    protected abstract VH createViewHolder();

    /**
     * True when the event has no image-send start date, or that date is before now; a start one
     * hour ago gives true, one tomorrow gives false.
     */
    static boolean isEventActive(Event event) {
        return (event.getImageSendStartDate() == null)
                || event.getImageSendStartDate().before(new Date());
    }

    /**
     * Finds the views that every event layout shares; subclass overrides call this first, then
     * look up their own views.
     */
    protected void initView(View view, VH holder) {
        holder.bgImageView = view.findViewById(R.id.image_view_background);
        //  Text view - image view
        holder.homeTextView  = view.findViewById(R.id.text_view_home);
        holder.homeImageView = view.findViewById(R.id.image_view_home);

        holder.layoutImageViewOpponent = view.findViewById(R.id.layout_image_view_opponent);
        holder.opponentTextView = view.findViewById(R.id.text_view_opponent);
        holder.opponentImageView = view.findViewById(R.id.image_view_opponent);

        holder.dateTextView = view.findViewById(R.id.text_view_calendar);
        holder.timeTextView = view.findViewById(R.id.text_view_clock);
    }

    /**
     * Holds one row's views plus the event last bound to it.
     */
    protected static abstract class EventViewHolder {
        Event mEvent;
        ImageView bgImageView;
        TextView homeTextView;
        ImageView homeImageView;

        View layoutImageViewOpponent;
        TextView opponentTextView;
        ImageView opponentImageView;

        TextView dateTextView;
        TextView timeTextView;

        public void setData(final Event event) {
            mEvent = event;
            // Home team name and image
            homeTextView.setText(event.getHomeTeam());
            Picasso.get().load(SeyuAPI.get().getImageURL(event.getHomeLogoToken()))
                    .fit()
                    .centerInside()
                    .into(homeImageView);

            // Opponent team name and image
            opponentTextView.setText(event.getOpponentTeam());
            if (event.getOpponentLogoToken() != null) {
                Picasso.get().load(SeyuAPI.get().getImageURL(event.getOpponentLogoToken()))
                        .fit()
                        .centerInside()
                        .into(opponentImageView);
            }

            // INVISIBLE rather than GONE keeps the opponent area's space when there is no logo
            // token, so the row layout does not shift between events.
            layoutImageViewOpponent.setVisibility((event.getOpponentLogoToken()==null)?View.INVISIBLE:View.VISIBLE);

            // Date & time
            dateTextView.setText(DATE_FORMAT.format(event.getStartDate()));
            timeTextView.setText(TIME_FORMAT.format(event.getStartDate()));
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A non-empty constraint keeps events where any of five fields contains it,
                // compared in upper case; for example "ber" matches city "Berlin" because "BERLIN"
                // contains "BER". A null or empty constraint publishes the full events list
                // itself, not a copy.
                if (constraint != null  && constraint.length() > 0) {
                    List<Event> lstFilteredEvents = new ArrayList<>();

                    for (Event event : events) {
                        // The set merges repeated values, for example a city equal to the place.
                        // Null fields are skipped below.
                        Set<String> filterSet = new HashSet<>();
                        filterSet.add(event.getHomeTeam());
                        filterSet.add(event.getOpponentTeam());
                        filterSet.add(event.getCity());
                        filterSet.add(event.getPlace());
                        filterSet.add(event.getEventTypeName());
                        boolean isMatch = false;
                        for (String filterStr : filterSet) {
                            if (filterStr == null) {
                                continue;
                            }
                            // Stops at the first field that matches, so an event is added at most
                            // once.
                            isMatch |= filterStr.toUpperCase().contains(constraint.toString().toUpperCase());
                            if (isMatch) {
                                break;
                            }
                        }

                        if (isMatch) {
                            lstFilteredEvents.add(event);
                        }
                    }

                    results.count = lstFilteredEvents.size();
                    results.values = lstFilteredEvents;
                } else {
                    results.count = events.size();
                    results.values = events;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after filtering, replacing the shown list and redrawing
                // the rows.
                filteredEvents = (List<Event>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
