/*
 * Adapter for events that have not started yet: each row shows a live countdown to the event's
 * image-send start date. On construction, a Timer ticks once per second and posts a main-thread
 * runnable that refreshes every row holder. The timer keeps running until stopUpdateTimer is
 * called.
 */
package com.ralmerel.android.ui.events;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ralmerel.android.R;
import com.ralmerel.android.app.SeyuApplication;
import com.ralmerel.android.app.WhitelabelHelper;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Event;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InactiveEventAdapter extends AbstractEventAdapter<InactiveEventAdapter.InactiveEventViewHolder> {

    /**
     * Bound to the looper of the thread that constructs the adapter, so timer ticks run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private Timer tmr;

    private Runnable updateRemainingTimeRunnable = () -> {
        // Locks the shared holder list while iterating it, so the refresh does not run while the
        // base adapter changes it under the same lock.
        synchronized (lstHolders) {
            long currentTime = System.currentTimeMillis();
            for (EventViewHolder holder : lstHolders) {
                if (holder instanceof InactiveEventAdapter.InactiveEventViewHolder) {
                    ((InactiveEventViewHolder) holder).updateTimeRemaining(currentTime);
                }
            }
        }
    };

    InactiveEventAdapter(List<Event> eventList) {
        super(R.layout.item_event_inactive, eventList);
        startUpdateTimer();
    }

    private void startUpdateTimer() {
        tmr = new Timer();
        // First tick has zero delay, then one tick every 1000 ms. The tick runs on the Timer's own
        // thread and only forwards to the handler.
        tmr.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(updateRemainingTimeRunnable);
            }
        }, 0, 1000);
    }

    /**
     * Ends the ticks and their timer thread, for when the screen drops this adapter.
     */
    void stopUpdateTimer() {
        // A cancelled Timer cannot be restarted, so a new adapter is needed to count again.
        tmr.cancel();
    }

    @Override
    protected void initView(View v, InactiveEventAdapter.InactiveEventViewHolder holder) {
        super.initView(v, holder);
        holder.countdownTextView = v.findViewById(R.id.text_view_countdown);
    }

    @Override
    protected InactiveEventViewHolder createViewHolder() {
        return new InactiveEventViewHolder();
    }

    protected static class InactiveEventViewHolder extends EventViewHolder {

        TextView countdownTextView;

        @Override
        public void setData(final Event data) {
            super.setData(data);

            // The MAINZ whitelabel does not load a background image for these rows.
            if (WhitelabelHelper.get() != WhitelabelHelper.Whitelabel.MAINZ) {
                Picasso.get().load(SeyuAPI.get().getImageURL(data.getBackgroundImageToken())).into(bgImageView);
            }

            if (data.getHomeColor() != null) {
                homeTextView.setTextColor(Color.parseColor(data.getHomeColor()));
            }

            if (data.getOpponentColor() != null) {
                opponentTextView.setTextColor(Color.parseColor(data.getOpponentColor()));
            }

            // Sets the countdown right away, so a new row does not wait up to a second for the
            // first tick.
            updateTimeRemaining(System.currentTimeMillis());
        }

        public void updateTimeRemaining(long currentTime) {
            // Example: 90,061,000 ms left is more than a day, so it shows 1 day. 3,723,000 ms left
            // shows hours 1, minutes 2, seconds 3. Zero or less shows 00:00:00.
            long diff = mEvent.getImageSendStartDate().getTime() - currentTime;

            if (diff > 24 * 60 * 60 * 1000) {
                final String dayString = SeyuApplication.getAppContext().getString(R.string.day_format);
                int days = (int) (diff / (24 * 60 * 60 * 1000));
                countdownTextView.setText(String.format(dayString, days));
            } else if (diff > 0) {
                final String counterFormat = SeyuApplication.getAppContext().getString(R.string.counter_format);
                final int seconds = (int) (diff / 1000) % 60;
                final int minutes = (int) ((diff / (1000 * 60)) % 60);
                final int hours = (int) ((diff / (1000 * 60 * 60)) % 24);
                countdownTextView.setText(String.format(counterFormat, hours, minutes, seconds));
            } else {
                countdownTextView.setText("00:00:00");
            }
        }
    }
}
