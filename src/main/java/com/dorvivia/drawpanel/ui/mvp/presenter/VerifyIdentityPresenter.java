/*
 * Runs identity verification as a chain of three steps: validate the form, upload the ID photo to
 * Qiniu storage with an upload token, then submit the name, ID number and uploaded file key to the
 * server. submitVerifyInfo is the entry point. After validation it shows loading, then either
 * requests a fresh token through getQiniuToken, whose success continues into uploadFile, or reuses
 * the cached token and uploads at once. uploadFile's completion handler calls submitInfo only
 * after a successful upload. The token and its fetch time are shared fields, and the network,
 * upload and exception failure paths each hide the loading indicator shown at the start.
 */
package com.dorvivia.drawpanel.ui.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dorvivia.baseframe.common.LogUtil;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.common.Constant;
import com.dorvivia.drawpanel.common.IdUtil;
import com.dorvivia.drawpanel.common.Utils;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.BaseResult;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.net.Callback;
import com.dorvivia.drawpanel.net.RetrofitManager;
import com.dorvivia.drawpanel.ui.mvp.BasePrestener;
import com.dorvivia.drawpanel.ui.mvp.views.VerifyIdentityView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyIdentityPresenter extends BasePrestener<VerifyIdentityView> {

    /**
     * Empty until the first successful token request. While it is empty, submitVerifyInfo fetches
     * a token before uploading.
     */
    private String token = "";
    /**
     * Set from the local clock when a token request starts, not when it succeeds. submitVerifyInfo
     * measures the token's one-hour lifetime from this moment.
     */
    private long tokenTime;

    public VerifyIdentityPresenter(VerifyIdentityView view) {
        super(view);
    }

    public void getQiniuToken() {
        User currentUser = UserManager.getInstance((Context) getView()).getCurrentUser();
        JSONObject obj = new JSONObject();
        // Deadline in Unix seconds, one hour ahead: local seconds minus MainApp.timeInterval, plus
        // 3600. For example, local time 1,000,000 s with timeInterval 20 gives 1,003,580.
        long time = System.currentTimeMillis() / 1000 - MainApp.timeInterval + 60 * 60;
        tokenTime = System.currentTimeMillis();
        try {
            // A JSONException here is only printed, so the request is still sent with whichever
            // fields were already put.
            obj.put("deadline", time);
            obj.put("scope", Constant.QiniuStrategy.PRIVATE.strategyStr);
            obj.put("insertOnly", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same JSON string is put in the map under jstr, so the signature covers exactly the
        // string passed to the token request.
        Map<String, Object> map = new HashMap<>();
        map.put("jstr", obj.toString());
        doRequest(RetrofitManager.getQiniuToken(Utils.getSignHeaders(map, currentUser), obj.toString()), new Callback<String>(getView(), false) {
            @Override
            public void success(BaseResult<String> result) {
                // The token is kept for reuse, and the upload starts immediately using the photo
                // path read from the view at this moment.
                token = result.ReturnObject;
                uploadFile(new File(getView().getImageLocalPath()));
            }

            @Override
            public boolean failed(BaseResult<String> result) {
                getView().hideLoading();
                return false;
            }
        }, false);
    }


    public void submitVerifyInfo() {
        String localPath = getView().getImageLocalPath();
        String idNum = getView().getIdNum();
        String realName = getView().getRealName();
        // Checks run in order: photo, name, ID number, then ID format. The first empty or invalid
        // field shows its toast and returns before any loading indicator or request.
        if (TextUtils.isEmpty(localPath)) {
            showToast("\u8bf7\u9009\u62e9\u624b\u6301\u8eab\u4efd\u8bc1\u6b63\u9762\u7167\u7247");
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            showToast("\u8bf7\u586b\u5199\u771f\u5b9e\u59d3\u540d");
            return;
        }
        if (TextUtils.isEmpty(idNum)) {
            showToast("\u8bf7\u586b\u5199\u8eab\u4efd\u8bc1\u53f7\u7801");
            return;
        } else {
            IdUtil idUtil = new IdUtil(idNum);
            if (!idUtil.validate()) {
                showToast("\u8eab\u4efd\u8bc1\u53f7\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
                return;
            }
        }
        getView().showLoading();
        // A token is reused only if one exists and no more than 3,600,000 ms (one hour) have
        // passed since tokenTime. For example, a token fetched 59 minutes ago is reused. One
        // fetched 61 minutes ago triggers getQiniuToken, which uploads on success.
        if (TextUtils.isEmpty(token) || System.currentTimeMillis() - tokenTime > 60 * 60 * 1000) {
            getQiniuToken();
        } else {
            uploadFile(new File(localPath));
        }
    }

    public void uploadFile(File file) {
        try {
            Configuration config = new Configuration.Builder()
                    .zone(Utils.qiniuZone())
                    .build();
            UploadManager uploadManager = new UploadManager(config);
            // The object key joins "user-", today's local date as yyyy-MM-dd and the file's
            // content hash. The same photo uploaded twice on one day therefore gets the same key.
            String etag = Etag.file(file);
            String key = "user-" + (new SimpleDateFormat("yyyy-MM-dd")).format(new Date()) + "-" + etag;
            uploadManager.put(file, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo info, JSONObject response) {
                    // Only a successful upload goes on to submitInfo, passing the storage key
                    // rather than the file. Otherwise loading is hidden and nothing is submitted.
                    if (info.isOK()) {
                        submitInfo(key);
                    } else {
                        getView().hideLoading();
                    }
                    LogUtil.d("upload", info.toString());
                }
            }, new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {
                    LogUtil.i("qiniu", s + ": " + v);
                }
            }, null));
        } catch (Exception e) {
            e.printStackTrace();
            getView().hideLoading();
        }
    }

    /**
     * Final step, reached only from a successful upload. It reads the real name and ID number from
     * the view again and adds the uploaded key as idpic. The same map is also signed into the
     * headers. Success and failure both hide loading, and only success calls onSubmitSuccess.
     */
    private void submitInfo(String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("realname", getView().getRealName());
        map.put("identity", getView().getIdNum());
        map.put("idpic", key);
        doRequest(RetrofitManager.submitVeryfyIdentityInfo(map, Utils.getSignHeaders(map, getContext())),
                new Callback<String>(getView(), false) {
                    @Override
                    public void success(BaseResult<String> result) {
                        getView().hideLoading();
                        getView().onSubmitSuccess();
                    }

                    @Override
                    public boolean failed(BaseResult<String> result) {
                        getView().hideLoading();
                        return false;
                    }
                }, false);
    }


}
