/*
 * Keeps the user's session and profile in an ACache store and mirrors them into the static User
 * fields. init must run first with a Context, because every method opens the cache through that
 * stored context. initWork copies cached keys into User at start, and the save methods write
 * individual User fields back. Other helper pairs keep lists of added phones and emails, warning
 * thresholds, Wi-Fi passwords and recent searches. Logout overwrites session keys with empty
 * strings and a uid-less bean, unbinds the device through DevManager, and doAlllogOutWork then
 * restarts at the matching login screen.
 */
package com.norvorix.ecg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.norvorix.ecg.CloseAllAct;
import com.norvorix.ecg.base.ble.DevManager;
import com.norvorix.ecg.doctor.DocLogoBean;
import com.norvorix.ecg.doctor.LoginActivity2;
import com.norvorix.ecg.report.model.User;
import com.calnovo.baselibrary.util.ACache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserMrg {

    /**
     * Set by init. Every method passes it to ACache.get, so calls made before init pass null.
     */
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Loads every cached key into User. Values blanked by logOut are read back as empty strings,
     * which the TextUtils.isEmpty checks treat like missing ones.
     */
    public static void initWork() {
        User.sex = ACache.get(mContext).getAsString("sex");
        User.nickname = ACache.get(mContext).getAsString("nickname");
        User.birsday = ACache.get(mContext).getAsString("birsday");
        User.height = ACache.get(mContext).getAsString("height");
        String w = ACache.get(mContext).getAsString("weight");
        // Weight is parsed only when present. A non-numeric value is logged, and User.weight keeps
        // whatever it held before.
        if(!TextUtils.isEmpty(w)){
            try {
                User.weight = Integer.parseInt(w);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        User.userId = ACache.get(mContext).getAsString("userId");
        User.userBean = getUserBean();
        User.icon= ACache.get(mContext).getAsString("icon");
        User.abo= ACache.get(mContext).getAsString("abo");
        User.rh= ACache.get(mContext).getAsString("rh");
        User.access_id = ACache.get(mContext).getAsString("access_id");
        User.userPhone = ACache.get(mContext).getAsString("user_phone");
        User.access_token = ACache.get(mContext).getAsString("access_token");
        User.refresh_token = ACache.get(mContext).getAsString("refresh_token");
        User.search = getSearch();
        Log.d("initWork", "initWork: tokens loaded");
    }

    public static void saveToken() {
        ACache.get(mContext).put("access_token", User.access_token);
        ACache.get(mContext).put("refresh_token", User.refresh_token);
    }

    public static void saveAccssId(){
        ACache.get(mContext).put("access_id", User.access_id);
    }

    /**
     * Weight is always written as its decimal text, such as "65". The other fields are written
     * only when non-empty, so a field cleared in memory leaves the older cached value in place.
     */
    public static void saveInfo() {
        ACache.get(mContext).put("weight", User.weight + "");
        if(!TextUtils.isEmpty(User.height))
            ACache.get(mContext).put("height", User.height );
        if(!TextUtils.isEmpty(User.nickname))
            ACache.get(mContext).put("nickname", User.nickname);
        if(!TextUtils.isEmpty(User.birsday))
            ACache.get(mContext).put("birsday", User.birsday);
        if(!TextUtils.isEmpty(User.sex))
            ACache.get(mContext).put("sex", User.sex);
        if(!TextUtils.isEmpty(User.icon))
            ACache.get(mContext).put("icon", User.icon);
        if(!TextUtils.isEmpty(User.abo))
            ACache.get(mContext).put("abo", User.abo);
        if(!TextUtils.isEmpty(User.rh))
            ACache.get(mContext).put("rh", User.rh);
    }

    public static void savePhone() {
        if(!TextUtils.isEmpty(User.userPhone))
            ACache.get(mContext).put("user_phone", User.userPhone);
    }
    public static void saveEmail() {
        if(!TextUtils.isEmpty(User.userEmail))
            ACache.get(mContext).put("user_email", User.userEmail);
    }

    public static void saveUserId() {
        if(!TextUtils.isEmpty(User.userId))
            ACache.get(mContext).put("userId", User.userId);
    }
    public static void saveUserBean(DocLogoBean.ResultDataBean b) {
            ACache.get(mContext).put("UserBean", b);
    }
    /**
     * The list is stored as one serialized object under "search", so the list passed in must be
     * Serializable or the cast throws ClassCastException.
     */
    public static void saveSearch(List<String> s) {
        ACache.get(mContext).put("search", (Serializable) s);
    }
    public static List<String> getSearch() {
        return (List<String>) ACache.get(mContext).getAsObject("search");
    }
    public static DocLogoBean.ResultDataBean getUserBean() {
        return (DocLogoBean.ResultDataBean) ACache.get(mContext).getAsObject("UserBean");
    }
    /**
     * The Wi-Fi name itself is the cache key and the password is the value. getWifiPass reads it
     * back by the same name.
     */
    public static void saveWifiPass(String wifi,String pass) {
        ACache.get(mContext).put(wifi, pass);
    }
    /**
     * Read-modify-write of the saved phone list. If no list exists it creates one with this entry;
     * otherwise it appends the number only when absent and rewrites the whole list. Adding an
     * existing number changes nothing.
     */
    public static void addPhone(String phone) {
        ArrayList<String> ps = (ArrayList<String>) ACache.get(mContext).getAsObject("addPhone");
        if(ps==null){
            ArrayList<String> s = new ArrayList<>();
            s.add(phone);
            ACache.get(mContext).put("addPhone", s);
        }else {
            if(!ps.contains(phone)){
                ps.add(phone);
                ACache.get(mContext).put("addPhone", ps);
            }

        }

    }
    /**
     * Same scheme as addPhone, applied to the addEmail list.
     */
    public static void addEmail(String email) {
        ArrayList<String> emails = (ArrayList<String>) ACache.get(mContext).getAsObject("addEmail");
        if(emails==null){
            ArrayList<String> s = new ArrayList<>();
            s.add(email);
            ACache.get(mContext).put("addEmail", s);
        }else {
            if(!emails.contains(email)){
                emails.add(email);
                ACache.get(mContext).put("addEmail", emails);
            }

        }

    }
    public static ArrayList<String> getPhoneS(){
        return (ArrayList<String>) ACache.get(mContext).getAsObject("addPhone");

    }

    public static ArrayList<String> getEmailS(){
        return (ArrayList<String>) ACache.get(mContext).getAsObject("addEmail");

    }

    /**
     * Empty input or a missing list returns early. Otherwise the first equal entry is removed and
     * the list is rewritten, even if nothing matched.
     */
    public static void deletePhone(String toDelete){
        if(TextUtils.isEmpty(toDelete)){
            return;
        }
        ArrayList<String> ps = (ArrayList<String>) ACache.get(mContext).getAsObject("addPhone");
        if(ps==null){
            return;
        }else {
            ps.remove(toDelete);
            ACache.get(mContext).put("addPhone", ps);
        }

    }
    /**
     * Mirrors deletePhone for the addEmail list.
     */
    public static void deleteEmail(String email){
        if(TextUtils.isEmpty(email)){
            return;
        }
        ArrayList<String> emails = (ArrayList<String>) ACache.get(mContext).getAsObject("addEmail");
        if(emails==null){
            return;
        }else {
            emails.remove(email);
            ACache.get(mContext).put("addEmail", emails);
        }

    }
    public static String getWifiPass(String wifi) {
        return ACache.get(mContext).getAsString(wifi);
    }
    public static String getWarningUp() {

        return ACache.get(mContext).getAsString("WarningUp");
    }
    public static void saveWarningUp(String warningUp) {

         ACache.get(mContext).put("WarningUp", warningUp);
    }

    public static String getWarningDown() {

        return ACache.get(mContext).getAsString("WarningDown");
    }
    public static void saveWarningDown(String warningDown) {

        ACache.get(mContext).put("WarningDown", warningDown);
    }

    public static String getisWarning() {

        return ACache.get(mContext).getAsString("isWarning");
    }

    /**
     * Stored as "1" or "0". getisWarning returns that text, so callers compare strings rather than
     * booleans.
     */
    public static void saveisWarning(boolean isWarning) {
        if(isWarning){
            ACache.get(mContext).put("isWarning", "1");
        }else {
            ACache.get(mContext).put("isWarning", "0");
        }

    }

    /**
     * Clears session keys by overwriting them with empty strings. Nickname, birth date, height,
     * weight and the phone and email lists stay in the cache, and the in-memory User fields are
     * not touched.
     */
    public static void logOut() {
        ACache.get(mContext).put("access_token", "");
        ACache.get(mContext).put("access_id", "");
        ACache.get(mContext).put("refresh_token", "");
        ACache.get(mContext).put("user_phone", "");
        ACache.get(mContext).put("sex", "");
        ACache.get(mContext).put("wifi", "");

        ACache.get(mContext).put("userId", "");
        // A fresh bean with a null uid is saved, so after the next initWork, isDoctor reports
        // false.
        DocLogoBean.ResultDataBean b = new DocLogoBean.ResultDataBean();
        b.uid = null;
        ACache.get(mContext).put("UserBean", b);
    }

    /**
     * Unbinds the device first, while the stored session values are still in the cache, then
     * clears them.
     */
    public static void logOutWork() {
        DevManager.getInstance().unBindMac(mContext);
        logOut();
    }
    /** A doctor is logged in: the stored bean has a uid (a patient has none). */
    public static boolean isDoctor() {
        return User.userBean != null && User.userBean.uid != null;
    }

    public static void doAlllogOutWork(Activity activity) {
        // logOut changes only the cache, so isDoctor below still reads the in-memory bean of the
        // user who was logged in and picks that user's login screen.
        UserMrg.logOutWork();
        // A doctor goes back to the doctor's login, a patient to the patient's.
        Class<?> login = isDoctor() ? LoginActivity2.class : LoginActivity.class;
        if (activity.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            Intent intentLogin = new Intent(activity, login);
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so the login screen becomes
            // the root of a new task.
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intentLogin);
        } else {
            Intent intentLogin = new Intent(activity, login);
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intentLogin);
        }

        // Tells subscribed activities to close; the calling activity is then finished directly.
        EventBus.getDefault().post(new CloseAllAct());

        activity.finish();
    }
    public static void unBindWork() {
        DevManager.getInstance().unBindMac(mContext);
    }

    /**
     * Binding is delegated to DevManager with the context stored by init.
     */
    public static void bindWork(String mac) {
        DevManager.getInstance().bindMac(mContext, mac);
    }
}
