/*
 * Keeps the session token fresh before requests go out. doRefreshTokenWork allows at most one
 * refresh call per 30 seconds, tracked in the static time field. It calls the listener once the
 * token is either stored or left as it is. A rejected refresh shows a toast and logs the user out
 * instead of calling the listener.
 */
package com.norvorix.ecg.base.api;

import android.app.Activity;
import android.text.TextUtils;

import com.norvorix.ecg.report.model.ResultToken;
import com.norvorix.ecg.report.model.User;
import com.norvorix.ecg.user.UserMrg;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.calnovo.baselibrary.util.ToastUitl;

import okhttp3.Call;
import okhttp3.Response;

public class Api {
    /**
     * Sent as app_key in the request heads built by the other API classes.
     */
    public final static String APP_KEY = "a_bmecg";

    /**
     * Time in milliseconds of the last refresh attempt; zero lets the next call refresh at once.
     */
    private static long time = 0;

    public static void refreshToken(StringCallback stringCallback, String refresh_token) {
        try {
            // Posts the refresh token with a fixed head as form parameters. Errors while building
            // or sending are only printed, and the callback is then never reached.
            PostRequest stringPostRequest = OkGo.post("https://203.0.113.10:8084/token")
                    .tag(null)
                    .params("head", "{'app_key':'a_bmecg','v':'1.0'}")
                    .params("refreshToken", refresh_token);

            stringPostRequest.execute(stringCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测token的有效性
     *
     * @param activity
     * @param refreshListener
     */
    public static void doRefreshTokenWork(final Activity activity, final RefreshListener refreshListener) {
        // Worked case: with the last attempt at 100000 ms, a call at 120000 gives a gap of 20000,
        // which is not over 30000, so the listener runs at once. A call at 131000 gives 31000 and
        // starts a refresh. The time is stamped before the reply arrives, so calls made while a
        // refresh is pending skip it.
        if (System.currentTimeMillis() - time > 30 * 1000) {
            time = System.currentTimeMillis();//三十秒刷新一次token

            refreshToken(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    ResultToken resultToken = new Gson().fromJson(s, ResultToken.class);
                    // Both tokens are replaced and saved only when the code is "200" and neither
                    // token is empty; any other reply counts as a lost session.
                    if (resultToken != null
                            && resultToken.resultData != null
                            && "200".equals(resultToken.resultCode)
                            && !TextUtils.isEmpty(resultToken.resultData.access_token)
                            && !TextUtils.isEmpty(resultToken.resultData.refresh_token)) {


                        User.access_token = resultToken.resultData.access_token;
                        User.refresh_token = resultToken.resultData.refresh_token;
                        UserMrg.saveToken();

                        refreshListener.onSuccess();
                        return;
                    }
                    ToastUitl.showToastCenterLong(activity, "登录冲突或过期，你需要重新登录");

                    UserMrg.doAlllogOutWork(activity);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // Not refreshed: try again next time, and let the call go with the current token
                    // so its own callback runs (and ends its spinner) instead of never being sent.
                    time = 0;
                    refreshListener.onSuccess();
                }
            }, User.refresh_token);
        } else {
            refreshListener.onSuccess();
        }
    }
}
