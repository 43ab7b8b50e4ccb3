/*
 * Shows who recorded a course item. The name is taken from the item at once, while the head image
 * and intro are filled in when a profile request by recorder id succeeds. setData loads only while
 * the name view is still empty, so once a name is shown, later calls just replace the stored item.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvivia.drawpanel.AppBaseFragment;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.RoundBitmapTransformer;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.RequestCourseItem;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.squareup.picasso.Picasso;

public class FragmentTeacherInfo extends AppBaseFragment {
  @BindView(R.id.head_img_view)
  ImageView headImgView;
  @BindView(R.id.name_view)
  TextView nameView;
  @BindView(R.id.user_intro_view)
  TextView userIntroView;
  private RequestCourseItem item;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_teahcer_info;
  }

  public void setData(RequestCourseItem item) {
    this.item = item;
    // Needs the views to be bound already. A non-empty name means an earlier call has already
    // started the request, so nothing is reloaded.
    if (!TextUtils.isEmpty(nameView.getText())) {
      return;
    }
    nameView.setText(this.item.getRecorder());

    doRequest(RetrofitManager.getUserProfile(this.item.getRecorderId(), Utils.getSignHeaders(null,
        getContext())), new Callback<User>(this) {
      @Override
      public void success(BaseResult<User> result) {
        // Passes the head image through RoundBitmapTransformer before it is placed into
        // headImgView.
        Picasso.get().load(result.ReturnObject.getHeadImage()).transform(new RoundBitmapTransformer()).into
            (headImgView);
        userIntroView.setText(result.ReturnObject.getComment());
      }

      @Override
      public boolean failed(BaseResult<User> result) {
        // On failure the head image and intro are left as they were.
        return false;
      }
    });
  }

  @Override
  public void onHiddenChanged(boolean hidden) {

  }

}
