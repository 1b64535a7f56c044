/*
 * Shows the credit balance, the pending amount and a paged list of transactions. loadData fetches
 * one page of 25 records from SeyuAPI, either from offset 0 (first load and pull-to-refresh) or
 * from the next offset once scrolling reaches the last fully visible row. isLoading keeps to one
 * request at a time. Each response updates the balance texts and the total count, which the scroll
 * listener compares with the loaded size to decide whether more pages exist.
 */
package com.ralmerel.android.ui.credits;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmerel.android.R;
import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.Transactions;
import com.ralmerel.android.ui.BaseActivity;
import com.ralmerel.android.util.UiUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class CreditsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    View progressOverlay;
    View relativeLayout;
    TextView balanceView;
    TextView pendingView;

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView listView;

    private CreditAdapter adapter;

    /**
     * Start index of the most recently requested page; only loadData moves it.
     */
    private Integer offset = 0;
    private Integer limit = 25;

    /**
     * Total record count reported by the server. It stays 0 until the first response, so scrolling
     * cannot page before then.
     */
    private Long maxCount = 0L;
    /**
     * Blocks overlapping requests; it is cleared only when a request finishes.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credits);

        progressOverlay = findViewById(R.id.progress_overlay);

        UiUtils.showDataWarnIfNeeded(this);

        relativeLayout = findViewById(R.id.relative_layout);

        View backImageView = findViewById(R.id.button_back);
        backImageView.setOnClickListener(view -> {
            onBackPressed();
        });

        balanceView = findViewById(R.id.text_balance);
        pendingView = findViewById(R.id.text_pending_amount);

        Button buyCreditsButton = findViewById(R.id.button_buy_credits);
        Button transactionsButton = findViewById(R.id.button_transactions);

        SliderOnClickListener listener = new SliderOnClickListener(buyCreditsButton, transactionsButton);

        buyCreditsButton.setOnClickListener(listener);
        transactionsButton.setOnClickListener(listener);

        swipeLayout = findViewById(R.id.swipe);
        swipeLayout.setOnRefreshListener(this);

        listView = findViewById(R.id.list_view);
        this.adapter = new CreditAdapter(new ArrayList<>());
        listView.setAdapter(adapter);

        loadData(true);

        initScrollListener();
    }

    /**
     * A reload replaces the list with the first page, and any other call appends the next page.
     * While a request is running it returns at once, so a refresh made during a page load is
     * dropped.
     */
    private void loadData(boolean reload) {
        if (isLoading) {
            return;
        }

        isLoading = true;
        swipeLayout.setRefreshing(true);

        // A reload restarts at offset 0. Otherwise the offset moves on before the request, so the
        // second page asks for offset 25; a failed request moves it back.
        if (reload) {
            this.offset = 0;
        } else {
            this.offset = this.offset + this.limit;
        }

        SeyuAPI.get().listTransactions(offset, limit, new RestCallback<Transactions>() {

            @Override
            public void onResponse(Call<Transactions> call, Response<Transactions> response) {
                final Transactions transactions = response.body();
                // Formatted with the locale's integer grouping, so 1234 becomes "1,234 CR" in an
                // English locale.
                balanceView.setText(NumberFormat.getIntegerInstance().format(transactions.getBalance()) + " CR");
                pendingView.setText(NumberFormat.getIntegerInstance().format(transactions.getPendingAmount()) + " CR");

                maxCount = transactions.getCount();

                if (reload) {
                    // A reload adopts the returned list object itself, and later pages are
                    // appended to that same list.
                    adapter.mItemList = transactions.getData();
                } else {
                    adapter.mItemList.addAll(transactions.getData());
                }
                adapter.notifyDataSetChanged();

                swipeLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onFailure(Call<Transactions> call, Throwable t) {
                super.onFailure(call, t);
                // Clearing the flag lets the next scroll or refresh try again, and moving the
                // offset back makes a further page ask for the same records again.
                if (!reload) {
                    offset = offset - limit;
                }
                isLoading = false;
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void initScrollListener() {
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Pages only while fewer records are loaded than the server count: with 25 of 60
                // loaded, two more requests can follow. A request is also made only when the last
                // row is fully visible.
                if (maxCount > adapter.mItemList.size()
                      && !isLoading
                      && linearLayoutManager != null
                      && linearLayoutManager.findLastCompletelyVisibleItemPosition() == listView.getAdapter().getItemCount()-1) {
                    loadData(false);
                    isLoading = true;
                }
            }
        });
    }

  @Override
  public void onRefresh() {
    // Pull-to-refresh restarts from the first page, and does nothing if a load is already running.
    loadData(true);
  }

  // -------- Sliding Button Group delegate

  private class SliderOnClickListener implements View.OnClickListener {

    /**
     * Active and inactive button text colours, read from the theme attributes in that order.
     */
    int[] sliderColors = UiUtils.getColorsFromAttrs(CreditsActivity.this, R.attr.colorEventActiveTopButtonText, R.attr.colorEventInactiveTopButtonText);

    private Button buyCreditsButton;
    private Button transactionsButton;

    public SliderOnClickListener(Button buyCreditsButton, Button transactionsButton) {
      this.buyCreditsButton = buyCreditsButton;
      this.transactionsButton = transactionsButton;
    }

    @Override
    public void onClick(View view) {
    }
  }
}
