/*
 * Shows the wallet's transaction history as a paged RecyclerView list whose first row is a fixed
 * header. onActivityCreated builds the presenter and adapter and asks for the first page. The
 * scroll listener asks for the next page when a downward scroll stops on the last row. Each page
 * arrives in onGetDetailItems, which appends it to detailItemList, the list the adapter also
 * reads. The presenter reads the paging cursor back through getLastId, and the hasMore and loading
 * flags decide whether another request may start.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.WalletDetailItem;
import com.dorvivia.drawpanel.ui.mvp.presenter.WalletDetailPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.WalletDetailView;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailFragment extends AppBaseFragment implements WalletDetailView{

    @BindView(R.id.detail_list_view)
    RecyclerView detailListView;

    private WalletDetailAdapter walletDetailAdapter;
    private WalletDetailPresenter walletDetailPresenter;
    /**
     * Paging cursor read by the presenter: "0" for the first page, then the id of the last item
     * loaded, so each request continues after the rows already shown.
     */
    private String lastId = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet_detail;
    }
    /**
     * Shared with the adapter. List index i is shown at adapter position i + 1, because position 0
     * is the header row.
     */
    List<WalletDetailItem> detailItemList = new ArrayList<>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        walletDetailPresenter = new WalletDetailPresenter(this);
        detailListView.setLayoutManager(new LinearLayoutManager(getContext()));
        walletDetailAdapter = new WalletDetailAdapter();
        detailListView.setAdapter(walletDetailAdapter);
        detailListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set in onScrolled on every scroll step and read when scrolling stops, so only a stop
            // that ends a downward drag or fling can trigger loading.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast && hasMore && !loading) {
                        // Blocks a second request until this page has arrived or failed.
                        loading = true;
                        //加载更多功能的代码
                        lastId = detailItemList.get(detailItemList.size() - 1).id + "";
                        walletDetailPresenter.getWalletDetails();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LogUtil.d("scorlling", "dx:" + dx + ",dy:" + dy);
                //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                if (dy > 0) {
                    //大于0表示向下滑动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示向上滑动或没有滑动
                    isSlidingToLast = false;
                }
            }
        });
        // First page, sent with the initial cursor "0". The loading flag is not set for this
        // request.
        walletDetailPresenter.getWalletDetails();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getLastId(){
        return lastId;
    }

    /**
     * Stays true until a page comes back shorter than 36 items, after which scrolling to the
     * bottom requests nothing more.
     */
    private boolean hasMore = true;
    /**
     * Cleared only in hideLoading, so a new page can be requested only after the view's
     * hideLoading has run for the previous one.
     */
    private boolean loading;

    @Override
    public void hideLoading() {
        super.hideLoading();
        loading = false;
    }

    @Override
    public void onGetDetailItems(List<WalletDetailItem> items) {
        detailItemList.addAll(items);
        // Positions are counted with the header included. Example: 36 rows held and 36 more added
        // gives size 72, so the insert starts at 72 - 36 + 1 = 37, the position just after the old
        // last row at 36.
        walletDetailAdapter.notifyItemRangeInserted(detailItemList.size() - items.size() + 1, items.size());
        // A page with fewer than 36 items counts as the last one. An empty page sets hasMore to
        // false as well.
        hasMore = items.size()>=36;
    }

    class WalletDetailAdapter extends RecyclerView.Adapter<WalletDetailHolder>{

        @Override
        public WalletDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.item_wallet_detail_list,null);
            return new WalletDetailHolder(view);
        }

        @Override
        public void onBindViewHolder(WalletDetailHolder holder, int position) {
            // Position 0 is always the column header (time, reason, amount) and is never backed by
            // a WalletDetailItem.
            if (position == 0){
                holder.dateView.setText("时间");
                holder.reasonView.setText("缘由");
                holder.countView.setText("金额");
            }else {
                // Shifts by one to skip the header: position 1 shows detailItemList.get(0).
                WalletDetailItem item = detailItemList.get(position-1);
                // Replaces every "T" in createTime with a space, so a value such as
                // "2020-05-01T10:00" shows as "2020-05-01 10:00".
                holder.dateView.setText(item.createTime.replace("T", " "));
                holder.reasonView.setText(item.remark);
                holder.countView.setText(item.amount);
            }
        }

        @Override
        public int getItemCount() {
            // Always one more than the number of items, so the header shows even before any data
            // has loaded.
            return detailItemList != null?detailItemList.size()+1:1;
        }
    }


    class WalletDetailHolder extends RecyclerView.ViewHolder {
        @BindView(
                R.id.date_view
        )
        TextView dateView;
        @BindView(
                R.id.reason_view
        )
        TextView reasonView;
        @BindView(
                R.id.count_view
        )
        TextView countView;

        public WalletDetailHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
