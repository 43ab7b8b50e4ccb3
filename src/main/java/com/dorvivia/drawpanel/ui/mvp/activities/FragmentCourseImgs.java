/*
 * Shows a horizontal strip of course snapshot images above a course introduction, and opens a
 * full-screen viewer with a shared-element transition when an image is tapped. The owner supplies
 * data through setImages and setCourseIntro. The adapter, created in onActivityCreated, reads the
 * list field each time it binds, so images may be set before or after the adapter exists. A tap
 * passes a copy of the whole list and the tapped position to BigImgActivity.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.modules.Snap;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FragmentCourseImgs extends AppBaseFragment {
  @BindView(R.id.view_pager)
  RecyclerView viewPager;
  /**
   * Shared with the adapter; a null list counts as an empty strip.
   */
  List<Snap> images;
  @BindView(R.id.course_intro_view)
  TextView courseIntroView;
  private ImageAdapter imageAdapter;

  /**
   * Before onActivityCreated the adapter is null and only the list is stored, and the adapter
   * reads it once it is created. After that, notifyDataSetChanged makes the strip rebind from the
   * new list.
   */
  public void setImages(List<Snap> images) {
    this.images = images;
    if (imageAdapter != null) {
      imageAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Writes straight into the bound view, so it must only be called after the fragment's views are
   * bound.
   */
  public void setCourseIntro(String intro){
    courseIntroView.setText(intro);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Horizontal and not reversed, so position 0 sits at the left.
    viewPager.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    viewPager.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
      }

      @Override
      public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
      }

      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Adds 10 pixels of space after every item, including the last one.
        outRect.right = 10;
      }
    });
    imageAdapter = new ImageAdapter();
    viewPager.setAdapter(imageAdapter);
    viewPager.setNestedScrollingEnabled(false);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_course_img;
  }

  class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      ImageView imageView = new ImageView(getContext());
      return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
      // Each snap is loaded, scaled and center-cropped to fill 480 by 800 pixels before it is
      // shown.
      Picasso.get().load(images.get(position).getSnap()).resize(480, 800).centerCrop().into(holder.imageView);
      // Names are unique per position, for example position 3 gets "image3"; the same name is sent
      // in the intent so the viewer can match its element for the transition.
      holder.imageView.setTransitionName("image" + position);
      holder.imageView.setOnClickListener(v -> {
        Intent intent = new Intent(getActivity(), BigImgActivity.class);
        // Copies into an ArrayList because putParcelableArrayListExtra takes that type; the copy
        // is taken at click time, so it reflects the list as it is then.
        ArrayList<Snap> images = new ArrayList<>(FragmentCourseImgs.this.images);
        intent.putParcelableArrayListExtra("images", images);
        intent.putExtra("transitionName", holder.imageView.getTransitionName());
        // Read at click time rather than taken from the bind-time position, so it follows the item
        // if it has moved since binding.
        intent.putExtra("currentPosition", holder.getAdapterPosition());
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
            holder.imageView, holder.imageView.getTransitionName());
        startActivity(intent, compat.toBundle());
      });
    }

    @Override
    public int getItemCount() {
      // Zero when no list has been set.
      return images == null ? 0 : images.size();
    }
  }

  class ImageHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    public ImageHolder(@NonNull View itemView) {
      super(itemView);
      // The cast holds because onCreateViewHolder always passes a bare ImageView as the item view.
      imageView = (ImageView) itemView;
    }
  }
}
