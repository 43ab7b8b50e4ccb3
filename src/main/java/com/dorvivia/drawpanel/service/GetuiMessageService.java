/*
 * Handles callbacks from the push SDK's intent service. When a client id arrives, it is stored on
 * the MainApp singleton and submitted through a presenter created with no view. Transmitted
 * payloads are parsed as JSON, and a payload with Type 0 becomes a WXPaySucessPush. That push is
 * wrapped in an EBEvent.WXPaySuccessEvent and posted on the default EventBus. The process id and
 * online state callbacks are empty, and command results are only logged.
 */
package com.dorvivia.drawpanel.service;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dorvivia.drawpanel.MainApp;
import com.dorvivia.drawpanel.modules.EBEvent;
import com.dorvivia.drawpanel.modules.WXPaySucessPush;
import com.dorvivia.drawpanel.ui.mvp.presenter.SubmitPushIdPresenter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetuiMessageService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("onReceiveClientId", "onReceiveClientId -> clientid = " + clientid);
        MainApp.getInstance().setPushClientId(clientid);
        // The presenter is given null as its view, and the id has already been kept on MainApp
        // just above.
        SubmitPushIdPresenter submitPushPresenter = new SubmitPushIdPresenter(null);
        submitPushPresenter.submitPushId(clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // new String(byte[]) decodes with the platform default charset, which is UTF-8 on Android.
        String response = new String(msg.getPayload());
        handlePushResult(response);
    }

    private void handlePushResult(String msg) {
        Log.e("onReceiveMessageData", "onReceiveMessageData -> msg = " + msg);
        try {
            JSONObject messageJsonObject = new JSONObject(msg);
            // optInt returns 0 when Type is absent or not a number, so such payloads also take the
            // payment branch; any other type is ignored.
            int pushType = messageJsonObject.optInt("Type");
            if (pushType == 0) {
                // getJSONObject and getInt throw JSONException when Data or Status is missing, so
                // no event is posted; a missing OrderNo becomes an empty string through optString.
                JSONObject data = messageJsonObject.getJSONObject("Data");
                WXPaySucessPush paySucessPush = new WXPaySucessPush();
                paySucessPush.orderNo = data.optString("OrderNo");
                paySucessPush.status = data.getInt("Status");
                EBEvent.WXPaySuccessEvent wxPaySuccessEvent = new EBEvent.WXPaySuccessEvent();
                wxPaySuccessEvent.paySuccessPush = paySucessPush;
                EventBus.getDefault().post(wxPaySuccessEvent);
            }


        } catch (JSONException e) {
            // A malformed payload is only printed, and nothing is posted for it.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.e("onReceiveCommandResult", "onReceiveCommandResult -> cmdMessage = " + gtCmdMessage.toString());
    }
}
