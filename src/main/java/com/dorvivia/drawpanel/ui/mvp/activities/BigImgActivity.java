/*
 * Shows full-screen images that the launching Intent passes in, one per page in a horizontally
 * swiped list that opens at a chosen position. onCreate reads the "images", "currentPosition" and
 * "transitionName" extras. It builds an ImageAdapter over those Snap items and attaches a
 * PagerSnapHelper so each fling settles on a single image. Each page is an ImageView that Picasso
 * fills from the string returned by getSnap(). Tapping a page finishes the activity, while Back
 * finishes after the shared-element transition.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Snap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示页面
 */
public class BigImgActivity extends AppBaseActivity {
    @BindView(R.id.list_view)
    RecyclerView bigImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_img,true);

        // Horizontal orientation makes the PagerSnapHelper page sideways, one image per swipe.
        bigImageView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        Intent intent = getIntent();
        ArrayList<Snap> imgList = intent.getParcelableArrayListExtra("images");
        // Falls back to the first image when the extra is absent.
        int currentPosition = intent.getIntExtra("currentPosition", 0);
        String tansionName = intent.getStringExtra("transitionName");
        // Matching the launching view's transition name lets the shared-element transition pair
        // the two.
        bigImageView.setTransitionName(tansionName);

        ImageAdapter imgAdapter = new ImageAdapter(imgList);
        bigImageView.setAdapter(imgAdapter);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(bigImageView);
        // Jumps without animation to the requested image; it runs after setAdapter so the position
        // indexes this adapter's items.
        bigImageView.getLayoutManager().scrollToPosition(currentPosition);
    }

    @Override
    public void onBackPressed() {
        // Finishing through the transition framework plays the shared-element exit, which a plain
        // finish would skip.
        supportFinishAfterTransition();
    }

    class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {
        private final List<Snap> images = new ArrayList<>();

        public ImageAdapter(final List<Snap> snaps) {
            // Copies the element references into the adapter's own list; a null list, as when the
            // "images" extra is missing, throws NullPointerException here.
            images.addAll(snaps);
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The page is built in code with no layout file; MATCH_PARENT on both sides makes each
            // image fill the list, which is what makes snapping move exactly one page.
            ImageView itemView = new ImageView(mContext);
            ImageHolder holder = new ImageHolder(itemView);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {

            String img = images.get(position).getSnap();
            Picasso.get().load(img).into(holder.imageView);

            // The listener is set again on every bind; a tap closes the screen with finish(), not
            // through the transition.
            holder.imageView.setOnClickListener((v) -> finish());
        }

        @Override
        public int getItemCount() {
            return images == null ? 0 : images.size();
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only ever creates ImageView items.
            imageView = (ImageView) itemView;
        }
    }
}
