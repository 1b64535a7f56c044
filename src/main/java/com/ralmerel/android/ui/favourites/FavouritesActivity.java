/*
 * Lists partners fetched from the server in a pull-to-refresh list, lets the user tick them, and
 * sends the ids of the ticked ones back when leaving. The adapter built by loadData is the only
 * holder of the ticks, and beforeFinish reads them out of it before the screen closes. The system
 * back key and the header's right button both save through beforeFinish, while the header's back
 * button goes straight to goBack and sends nothing. goBack finishes the screen, opening the events
 * screen first when nothing lies beneath it in the task.
 */
package com.ralmerel.android.ui.favourites;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmerel.android.R;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Partner;
import com.ralmerel.android.ui.BaseActivity;
import com.ralmerel.android.ui.events.EventsActivity;
import com.ralmerel.android.util.UiUtils;
import com.ralmerel.android.widget.HeaderView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FavouritesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_AFTER_LOGIN = "AFTER_LOGIN";

    private SwipeRefreshLayout swipeLayout;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        HeaderView header = findViewById(R.id.header);
        View mainLayout = findViewById(R.id.layout_main);
        header.setOnBackClickListener(v -> goBack());

        header.setOnRightClickListener(v -> beforeFinish());

        swipeLayout = findViewById(R.id.swiperefresh);
        swipeLayout.setOnRefreshListener(this);

        listView = findViewById(R.id.list_view);

        // Only the presence of this extra is checked; its value is never read. When it is set, a
        // welcome dialog that closes only through its button is shown, and the tutorial may
        // follow.
        if (getIntent().hasExtra(EXTRA_AFTER_LOGIN)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.welcome_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_button), (dialog, which) -> {
                    }).create().show();

            UiUtils.showTutorialVideoIfNeeded(this, mainLayout);
        }

        loadData();
    }

    private void loadData() {
        swipeLayout.setRefreshing(true);
        // Each response builds a new adapter, so a refresh throws away ticks made since the last
        // load. The spinner is stopped on both success and error.
        SeyuAPI.get().listPartners(new RestCallback<List<Partner>>() {
            @Override
            public void onResponse(Call<List<Partner>> call, Response<List<Partner>> response) {
                FavouritesAdapter adapter = new FavouritesAdapter(response.body());
                listView.setAdapter(adapter);
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call<List<Partner>> call, Throwable t) {
                super.onError(call, t);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onBackPressed() {
        beforeFinish();
    }

    private void beforeFinish() {
        // If no adapter has been set yet, because the first load has not returned or has failed,
        // nothing is sent. Otherwise the ids are sent even when none is ticked, so an empty list
        // reaches the server.
        List<Long> list = new ArrayList<>();
        if (listView.getAdapter() != null) {
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                Partner partner = (Partner) listView.getAdapter().getItem(i);
                if (partner.isSelected()) {
                    list.add(partner.getId());
                }
            }

            // The screen closes whether the save succeeds or fails; only the toast differs.
            SeyuAPI.get().sendSelectedPartners(list, new RestCallback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Toast.makeText(FavouritesActivity.this,
                            R.string.favourites_save_success,
                            Toast.LENGTH_SHORT).show();
                    goBack();
                }

                @Override
                public void onError(Call<Void> call, Throwable t) {
                    Toast.makeText(FavouritesActivity.this,
                            R.string.favourites_save_failed,
                            Toast.LENGTH_SHORT).show();
                    goBack();
                }
            });
        } else {
            goBack();
        }
    }

    private void goBack() {
        // When this screen is the task root, finishing it would leave the task empty, so the
        // events screen is started first.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), EventsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
