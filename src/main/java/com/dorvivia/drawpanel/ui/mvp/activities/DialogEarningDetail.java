/*
 * Shows earnings history as a paged list in a dialog-style activity. WalletDetailPresenter fetches
 * pages, reads the cursor through getLastId() and delivers results to onGetDetailItems. The scroll
 * listener asks for the next page when the list rests at its bottom. lastId, hasMore and loading
 * are shared between the scroll listener and the callbacks, and detailItemList is the adapter's
 * data, shifted by one row for the header.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.WalletDetailItem;
import com.dorvivia.drawpanel.ui.mvp.presenter.WalletDetailPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.WalletDetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * 收益明细: earnings history in a dialog, laid out like WalletDetailFragment (header row first,
 * 36 items a page, the last item id as cursor).
 */
public class DialogEarningDetail extends AppBaseActivity implements WalletDetailView {

    private WalletDetailPresenter walletDetailPresenter;
    private final List<WalletDetailItem> detailItemList = new ArrayList<>();
    private EarningDetailAdapter earningDetailAdapter;
    /**
     * "0" asks for the first page; afterwards the id of the last item loaded.
     */
    private String lastId = "0";
    /**
     * Cleared when a page holds fewer than 36 items, which stops any further scroll-triggered
     * requests.
     */
    private boolean hasMore = true;
    /**
     * Set by the scroll listener and cleared only in hideLoading.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_earning_detail, true);
        RecyclerView earningListView = findViewById(R.id.earning_list_view);
        earningListView.setLayoutManager(new LinearLayoutManager(this));
        earningDetailAdapter = new EarningDetailAdapter();
        earningListView.setAdapter(earningDetailAdapter);
        walletDetailPresenter = new WalletDetailPresenter(this);
        earningListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads when the list comes to rest at its bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !loading && !detailItemList.isEmpty()
                        && !recyclerView.canScrollVertically(1)) {
                    // Blocks a second request until this page has arrived or failed.
                    loading = true;
                    // The cursor is taken from the last loaded item just before the request: if
                    // that item has id 57, lastId becomes "57".
                    lastId = detailItemList.get(detailItemList.size() - 1).id + "";
                    walletDetailPresenter.getEaningDetails();
                }
            }
        });
        // The first page is requested with lastId "0". The scroll listener cannot fire a request
        // before this page arrives, since it needs a non-empty list.
        walletDetailPresenter.getEaningDetails();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Clearing loading here is what allows the next bottom-of-list scroll to request another
        // page.
        loading = false;
    }

    @Override
    public String getLastId() {
        return lastId;
    }

    @Override
    public void onGetDetailItems(List<WalletDetailItem> items) {
        detailItemList.addAll(items);
        earningDetailAdapter.notifyDataSetChanged();
        // A full page of 36 keeps hasMore true, while 20 items sets it false. A final page of
        // exactly 36 costs one more request, whose shorter result then stops paging.
        hasMore = items.size() >= 36;
    }

    class EarningDetailAdapter extends RecyclerView.Adapter<EarningDetailHolder> {

        @NonNull
        @Override
        public EarningDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_detail_list, parent, false);
            return new EarningDetailHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EarningDetailHolder holder, int position) {
            // Row 0 is the fixed header, so data rows read index position - 1 and the count is one
            // more than the list size. For example, row 3 shows detailItemList.get(2).
            if (position == 0) {
                holder.dateView.setText("时间");
                holder.reasonView.setText("缘由");
                holder.countView.setText("金额");
            } else {
                WalletDetailItem item = detailItemList.get(position - 1);
                // A 'T' between the date and time in createTime is shown as a space.
                holder.dateView.setText(item.createTime.replace("T", " "));
                holder.reasonView.setText(item.remark);
                holder.countView.setText(item.amount);
            }
        }

        @Override
        public int getItemCount() {
            return detailItemList.size() + 1;
        }
    }

    class EarningDetailHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView reasonView;
        TextView countView;

        EarningDetailHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_view);
            reasonView = itemView.findViewById(R.id.reason_view);
            countView = itemView.findViewById(R.id.count_view);
        }
    }
}
