/*
 * Feeds a RecyclerView with course items, each showing a cover image, a title, a price or "free"
 * label, and a flag for one status. Items can be appended later; the change is reported as a range
 * insert, or as a full refresh when the list was empty. Taps are passed to an optional listener as
 * the holder's current adapter position.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvivia.baseframe.common.Utils;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {
    /**
     * The adapter owns this list, and addItems() is the only place that both changes it and
     * notifies the view.
     */
    private final List<RequestCourseItem> mValues = new ArrayList<>();

    private OnItemClickedListener onItemClickedListener;

    private boolean showBuyTag;

    public StoreAdapter(List<RequestCourseItem> items) {
        addItems(items);
    }

    public void addItems(List<RequestCourseItem> items) {
        // The emptiness check is taken before adding, so the first batch triggers a full refresh
        // even when items is null or empty.
        boolean empty = mValues.isEmpty();
        if (items != null) {
            mValues.addAll(items);
        }
        if (!empty) {
            if (items != null && !items.isEmpty()) {
                // The new rows start where the old list ended. For example, with 3 existing items
                // and 2 added, the size becomes 5 and the insert is reported at position 3 with a
                // count of 2.
                notifyItemRangeInserted(mValues.size() - items.size(), items.size());
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list itself. Changes made through it are not reported to the RecyclerView.
     */
    public List<RequestCourseItem> getList() {
        return mValues;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.courseName.setText(holder.mItem.getTopic());
        // A price of exactly 0 shows the "free" label; any other value is shown after the currency
        // prefix.
        if (holder.mItem.getPrice() != 0) {
            holder.priceView.setText("￥：" + holder.mItem.getPrice());
        } else {
            holder.priceView.setText("免费");
        }
        // The flag is reset first because holders are recycled; otherwise a flag from a status-2
        // item would stay visible on the rows that reuse its holder.
        holder.flagView.setVisibility(View.INVISIBLE);
        if (holder.mItem.getStatus() == 2) {
            holder.flagView.setVisibility(View.VISIBLE);
        }
        // Picasso only allows centerCrop when a target size is set, so the cover is resized to a
        // 200dp square.
        Picasso.get()
                .load(holder.mItem.getThumbnail())
                .centerCrop()
                .centerCrop()
                .resize(Utils.dip2px(holder.itemView.getContext(), 200),
                        Utils.dip2px(holder.itemView.getContext(), 200))
                .into(holder.courseCover);
        // Each row gets a distinct transition name built from its position, so a shared-element
        // transition can match the tapped cover.
        holder.courseCover.setTransitionName("image" + position);
        holder.mView.setOnClickListener(view -> {
            if (onItemClickedListener != null) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right after inserts. It can be RecyclerView.NO_POSITION while the layout
                // is updating.
                onItemClickedListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public OnItemClickedListener getOnItemClickedListener() {
        return onItemClickedListener;
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.onItemClickedListener = onItemClickedListener;
    }

    public boolean isShowBuyTag() {
        return showBuyTag;
    }

    public void setShowBuyTag(boolean showBuyTag) {
        this.showBuyTag = showBuyTag;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.course_cover)
        ImageView courseCover;
        @BindView(R.id.course_name)
        TextView courseName;
        @BindView(R.id.author_view)
        TextView priceView;
        @BindView(R.id.flag_view)
        ImageView flagView;
        public RequestCourseItem mItem;
        public final View mView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ButterKnife.bind(this, view);
        }

    }

    public interface OnItemClickedListener {
        void onItemClick(int position);
    }
}
