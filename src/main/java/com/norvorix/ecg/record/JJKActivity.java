/*
 * Shows the signed-in user's emergency card. onCreate fills the avatar, the masked phone and the
 * sex/age line from static fields of User. Each onResume shows a blocking progress HUD, fetches
 * the card through JjkApi and parses the JSON into JjkResultData. It then writes blood type,
 * diagnoses, family diseases, medication names, allergies and emergency contacts into the views.
 * The adapter built from the contacts is kept in contactAdapter, and the add-contact row reads it
 * to cap contacts at four before opening JjlxrActivity. Because the fetch runs on every resume,
 * coming back from the add-contact screen reloads the card.
 */
package com.norvorix.ecg.record;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.base.BaseBusinessActivity;
import com.norvorix.ecg.base.api.JjkApi;
import com.norvorix.ecg.report.adapter.JjkAdapter;
import com.norvorix.ecg.report.model.User;
import com.blankj.utilcode.util.LogUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.view.ListViewForScrollView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class JJKActivity extends BaseBusinessActivity {
    private SimpleDraweeView photo;
    private TextView tvPhone;
    private TextView tvSexage;
    private RelativeLayout rlAdd;
    private TextView tvNodata;
    /**
     * tvValueXs receives the blood type (abo). tvValueXs1 to tvValueXs4 receive, in that order,
     * the joined diagnoses, the joined family diseases, the joined medication names and the
     * allergy text from onResume's response.
     */
    private TextView tvValueXs;
    private TextView tvValueXs1;
    private TextView tvValueXs2;
    private TextView tvValueXs3;
    private TextView tvValueXs4;
    /**
     * Holds the emergency contacts through contactAdapter; tvNodata is made visible instead when a
     * response carries none.
     */
    private ListViewForScrollView listView;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window when the soft keyboard opens instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.activity_jjk);
        this.setTitleBar("急救卡", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mCustomTitlebar.setLineGone();
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.colorPrimary));

        this.mCustomTitlebar.setTitleBarDefaultStyle();

        photo = (SimpleDraweeView) this.findViewById(R.id.photo);

        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvSexage = (TextView) findViewById(R.id.tvSexage);
        rlAdd = (RelativeLayout) findViewById(R.id.rlAdd);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        tvValueXs = (TextView) findViewById(R.id.tvValueXs);
        tvValueXs1 = (TextView) findViewById(R.id.tvValueXs1);
        tvValueXs2 = (TextView) findViewById(R.id.tvValueXs2);
        tvValueXs3 = (TextView) findViewById(R.id.tvValueXs3);
        tvValueXs4 = (TextView) findViewById(R.id.tvValueXs4);
        listView = (ListViewForScrollView) findViewById(R.id.listView);

        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is four contacts. Until a response with contacts arrives,
                // contactAdapter is null, so this check lets navigation through.
                if (contactAdapter != null && contactAdapter.getCount() >= 4) {
                    ToastUitl.showToast(activity, "只能添加4个联系人");
                    return;
                }
                startActivity(new Intent(JJKActivity.this, JjlxrActivity.class));
            }
        });

        // The avatar is loaded only when User.icon is non-empty; otherwise the layout's default
        // image stays.
        if (!TextUtils.isEmpty(User.icon)) {
            LogUtils.d("icon", User.icon);
            photo.setImageURI(Uri.parse(User.icon));
            RoundingParams roundingParams2 = new RoundingParams();
            roundingParams2.setRoundAsCircle(true);
            roundingParams2.setCornersRadius((float) DisplayUtil.dip2px(activity, 30));
            photo.getHierarchy().setRoundingParams(roundingParams2);
        }

        // The length check keeps substring(7) in range. Characters 0–2 stay, 3–6 become four
        // stars, and the rest stay, so "12345678" shows as "123****8".
        if (!TextUtils.isEmpty(User.userPhone) && User.userPhone.length() > 7) {
            String phone = User.userPhone;
            phone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
            tvPhone.setText(phone);
        }

        // The line is written only when both sex and birthday are present. The birthday string is
        // parsed with DateFormatUtil.df. If parsing throws, age keeps its initial value and the
        // line is still shown.
        if (!TextUtils.isEmpty(User.sex) && !TextUtils.isEmpty(User.birsday)) {
            int age = 38;
            try {
                age = getAge(DateFormatUtil.df.parse(User.birsday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvSexage.setText(User.sex + " " + age + "岁");
        }
    }

    /**
     * HUD of the most recent onResume; both fetch callbacks dismiss whatever this field holds when
     * they run.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void onResume() {
        super.onResume();
        // A new HUD is built on each resume. It is not cancellable, so it stays until onSuccess or
        // onError dismisses it. The callbacks dismiss the newest one, so one still up from an
        // earlier resume is dismissed here before it is replaced.
        if (kProgressHUD != null) {
            kProgressHUD.dismiss();
        }
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在获取")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0f);
        kProgressHUD.show();
        JjkApi.get(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                JjkResultData entity = gson.fromJson(s, JjkResultData.class);
                if (entity != null) {
                    if ("200".equals(entity.resultCode)) {
                        if (entity.resultData != null) {
                            List<JjkResultData.ResultDataBean.VisitingRecordsBean> visitingRecordBeans = entity.resultData.visitingRecords;
                            if (visitingRecordBeans != null && visitingRecordBeans.size() > 0) {
                                // Each list is joined with one trailing space per item, so
                                // diagnoses "A" and "B" give "A B ". A null or empty list leaves
                                // the view's earlier text in place.
                                String result = "";
                                for (int i = 0; i < visitingRecordBeans.size(); i++) {
                                    result += visitingRecordBeans.get(i).diagnosticResult + " ";
                                }
                                tvValueXs1.setText(result);
                            }
                            List<JjkResultData.ResultDataBean.FamilyDiseasesBean> familyDiseases = entity.resultData.familyDiseases;
                            if (familyDiseases != null && familyDiseases.size() > 0) {

                                String result = "";
                                for (int i = 0; i < familyDiseases.size(); i++) {
                                    // Each entry becomes relationship + "/" + disease, so
                                    // relationship "R" with disease "D" gives "R/D ".
                                    result += familyDiseases.get(i).relationship + "/" + familyDiseases.get(i).diaease + " ";
                                }
                                tvValueXs2.setText(result);
                            }
                            List<JjkResultData.ResultDataBean.VisitingRecordMedicationsBean> visitingRecordMedications = entity.resultData.visitingRecordMedications;
                            if (visitingRecordMedications != null && visitingRecordMedications.size() > 0) {

                                String result = "";
                                for (int i = 0; i < visitingRecordMedications.size(); i++) {
                                    result += visitingRecordMedications.get(i).drugName + " ";
                                }
                                tvValueXs3.setText(result);
                            }
                            // Unlike the other fields, abo is written without an emptiness check,
                            // so a null value blanks this view.
                            tvValueXs.setText(entity.resultData.abo);
                            // Allergies are written only when non-empty, so an empty value keeps
                            // the previous text.
                            if (!TextUtils.isEmpty(entity.resultData.anaphylaxis)) {

                                tvValueXs4.setText(entity.resultData.anaphylaxis);
                            }
                            // Only a non-empty list replaces contactAdapter; otherwise the earlier
                            // value stays, and the add button's limit check reads it.
                            if (entity.resultData.emergencyContacts != null && entity.resultData.emergencyContacts.size() != 0) {
                                contactAdapter = new JjkAdapter(JJKActivity.this, entity.resultData.emergencyContacts);
                                listView.setAdapter(contactAdapter);
                                tvNodata.setVisibility(View.GONE);
                            } else {
                                tvNodata.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                kProgressHUD.dismiss();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                kProgressHUD.dismiss();
            }
        });
    }

    /**
     * Package-private and null until a response with at least one contact arrives; the add-contact
     * click handler reads its count.
     */
    JjkAdapter contactAdapter;

    /**
     * Returns whole years from birthDay to now, using the default Calendar for both dates. It
     * first takes the year difference, then subtracts one if this year's month/day has not yet
     * reached the birth month/day.
     */
    public static int getAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Worked cases with a year difference of 30 and today at month index 2, day 10. Birth
        // month 2, day 15: same month and 10 < 15, so 29. Birth month 5: current month is earlier,
        // so 29. Birth month 1: no change, so 30.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    age--;
            } else
                age--;
        }

        return age;
    }

    @Override
    public void onBackPressed() {
        // 更新一下用户信息
        updateUserInfo();
        super.onBackPressed();
    }

    private void updateUserInfo() {
    }
}
