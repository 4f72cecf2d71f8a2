/*
 * Shows a reply text: the host activity's "replyContent" extra when it is non-empty, otherwise the
 * replyContent fetched with LoginApi.getYizhu for the host's "id" extra.
 */
package com.norvorix.ecg.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessFragment;
import com.norvorix.ecg.base.api.LoginApi;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class YizhuFragment extends BaseBusinessFragment {

    private TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With a null root, layout parameters on the layout's root element are ignored.
        View rootView = inflater.inflate(R.layout.frg_pass_validate11, null);
        tv =rootView.findViewById(R.id.tv);
        // Reads the host activity's intent, so the fragment depends on the extras its activity was
        // started with.
        if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("replyContent"))){
            tv.setText(getActivity().getIntent().getStringExtra("replyContent"));
        }
        else {
            LoginApi.getYizhu(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    YizhuBean bean = new Gson().fromJson(s,YizhuBean.class);
                    // On an empty body, a result code other than "200" or an error, the view keeps
                    // its layout text.
                    if (bean !=null&&"200".equals(bean.resultCode)&&bean.resultData !=null){
                        tv.setText(bean.resultData.replyContent);
                    }
                }
            },getActivity().getIntent().getStringExtra("id"));
        }
        return rootView;



    }


}
