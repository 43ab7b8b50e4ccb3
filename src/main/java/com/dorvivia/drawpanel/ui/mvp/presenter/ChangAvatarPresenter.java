/*
 * Uploads a new avatar image in two steps. uploadAvatar shows the loading state and calls
 * getQiniuToken. That method builds a Qiniu upload policy as JSON, has the server sign it into an
 * upload token, and passes the token to uploadFile. uploadFile sends the file to Qiniu with the
 * user id as a custom variable. When Qiniu answers, it parses the callback result as a user,
 * copies the new head image into the stored user and saves it. The loading state is hidden when
 * the token request fails or when the upload finishes.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.common.Constant;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.BaseView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangAvatarPresenter extends BasePrestener<BaseView> {

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String reg = simpleDateFormat.format(new Date());

    public ChangAvatarPresenter(BaseView baseView) {
        super(baseView);
    }

    /**
     * Only this entry point shows the loading state. The matching hideLoading calls are in the
     * token failure branch and the upload completion handler.
     */
    public void uploadAvatar(String filePath) {
        getView().showLoading();
        getQiniuToken(filePath);
    }

    private void getQiniuToken(final String fileName) {

        final User user = UserManager.getInstance(getContext()).getCurrentUser();

        JSONObject jsonObject = new JSONObject();
        // Deadline in seconds, one hour ahead, shifted by MainApp.timeInterval. Example: a device
        // clock at 1,000,000 s with timeInterval 0 gives 1,003,600.
        long deadLine = System.currentTimeMillis() / 1000 - MainApp.timeInterval + 3600;
        try {
            // The $(key), $(etag) and $(x:userid) placeholders are Qiniu policy variables.
            // x:userid is filled from the params map that uploadFile sends with the file.
            String callBackBody = "key=$(key)" +
                    "&hash=$(etag)" +
                    "&userid=$(x:userid)";
            jsonObject.put("deadline", deadLine);
            jsonObject.put("scope", Constant.QiniuStrategy.PUBLIC.strategyStr);
            // insertOnly 1 makes Qiniu refuse to overwrite an existing file with the same key.
            jsonObject.put("insertOnly", 1);
            jsonObject.put("callbackUrl", "https://notify.example:8089/qiniu/useravatar");
            jsonObject.put("callbackBody", callBackBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> signParams = new HashMap<>();
        // The policy string is signed under the key "jstr", and the same string is sent as the
        // request body.
        signParams.put("jstr", jsonObject.toString());

        doRequest(RetrofitManager.getQiniuToken(Utils.getSignHeaders(signParams, user), jsonObject.toString()),
                new Callback<String>(getView(), false) {
            @Override
            public void success(BaseResult<String> baseResult) {
                // ReturnObject is the upload token that uploadFile passes to Qiniu.
                uploadFile(new File(fileName), baseResult.ReturnObject);
            }

            @Override
            public boolean failed(BaseResult<String> baseResult) {
                getView().hideLoading();
                return false;
            }
        }, false);
    }

    /**
     * Public, so it can also be called with a token obtained elsewhere. It reads the current user
     * again and updates that same object when the upload completes.
     */
    public void uploadFile(File file, String token) {
        final User user = UserManager.getInstance(getContext()).getCurrentUser();

        try {

            // The upload zone comes from Utils.qiniuZone().
            Configuration configuration = new Configuration.Builder()
                    .zone(Utils.qiniuZone())
                    .build();

            UploadManager uploadManager = new UploadManager(configuration);

            Map<String, String> params = new HashMap<>();
            // The key matches the $(x:userid) placeholder in the callback body, which is how the
            // user id reaches the callback.
            params.put("x:userid", user.getUserId());
            // The key is null, so the stored file name is decided on the Qiniu side.
            uploadManager.put(file, null, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    getView().hideLoading();
                    // Only a successful response is parsed and saved. A failure is just logged
                    // below.
                    if (info.isOK()) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseResult<User>>() {
                        }.getType();
                        BaseResult<User> baseResult = gson.fromJson(response.toString(), type);
                        User user1 = baseResult.ReturnObject;
                        // Only the head image is copied from the returned user, so the other
                        // stored fields of the local user are kept.
                        user.setHeadImage(user1.getHeadImage());
                        UserManager.getInstance(getContext()).update(user);
                    }
                    LogUtil.d("upload", info.toString());
                }
            }, new UploadOptions(params, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    LogUtil.i("qiniu", key + ": " + percent);
                }
            }, null));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String constructFileName(String token) {
        return reg + "_" + token + ".png";
    }
}
