/*
 * Lazily created singleton that holds screen metrics, a fixed list of nine background drawables,
 * the most recent Baidu location fix, and many user and app settings kept in the default
 * SharedPreferences. instance() builds it once, and init() takes the application context from
 * EimApplication, so that context must exist before the first call. Location fixes come in through
 * setFirstBDLocation and setLastBDLocation. Only the first fix handled by setFirstBDLocation is
 * uploaded to the server. setLastBDLocation forwards each fix to MainActivity's handler when that
 * activity is available. Address getters turn missing parts into empty strings, and each setter
 * writes one key and commits it.
 */
package com.selvarix.happyskate.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.selvarix.happyskate.R;
import com.selvarix.happyskate.activity.MainActivity;
import com.selvarix.happyskate.exception.ServiceException;
import com.selvarix.happyskate.global.EimApplication;
import com.selvarix.happyskate.model.PostionReq;
import com.selvarix.happyskate.model.QQUserInfo;
import com.selvarix.happyskate.model.Userinfo;
import com.selvarix.happyskate.model.WBUserInfo;
import com.selvarix.happyskate.model.WXUserInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Session {
    public static final String UNDEFINE_PALCE = "";
    public static final String LocationPlaceJoinTag = "#";
    /**
     * Drawable IDs in a fixed order; the index stored under "back_id" selects one of them in
     * getBackId, so reordering these entries changes which background a saved index means.
     */
    List<Integer> backlists = new ArrayList<Integer>();
    /**
     * Held only in memory, so it starts as true again in each new process and only the first
     * setFirstBDLocation call on this instance uploads a position.
     */
    boolean isFirst = true;

    public Context getContext() {
        return context;
    }

    /**
     * Screen width and height in pixels, the display density, and the status bar height in pixels
     * (0 if the lookup fails); this class assigns them only in init.
     */
    public int sw, sh, shh;
    public float sd;

    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Null until a fix arrives; the location getters below then return 0 or an empty string.
     */
    private BDLocation lastBDLocation;

    private Session() {
    }

    private static Session g_data = null;

    /**
     * The first call constructs the instance and runs init at once, so every later caller gets the
     * same object with its context and preferences already set.
     */
    public static Session instance() {
        if (g_data == null) {
            g_data = new Session();
            g_data.init();
        }
        return g_data;
    }

    /**
     * The context must be assigned first, because the preferences, the display metrics and the
     * status bar lookup all depend on it.
     */
    private void init() {
        this.context = EimApplication.getMcontext();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sw = dm.widthPixels;
        sh = dm.heightPixels;
        sd = dm.density;
        shh = getStatusBarHeight();

        backlists.add(R.drawable.back_1);
        backlists.add(R.drawable.back_2);
        backlists.add(R.drawable.back_3);
        backlists.add(R.drawable.back_4);
        backlists.add(R.drawable.back_5);
        backlists.add(R.drawable.back_6);
        backlists.add(R.drawable.back_7);
        backlists.add(R.drawable.back_8);
        backlists.add(R.drawable.back_9);
    }

    public List<Integer> getBackList() {
        return backlists;
    }

    /**
     * Uses reflection to load the platform's internal dimen class, reads the resource ID held in
     * its "status_bar_height" field, and converts that resource to pixels with the app's
     * resources. Any exception along the way is printed, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            Context context = EimApplication.getMcontext();

            // Status bar height is read from the hidden internal dimension resource
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field_height = c.getField("status_bar_height");
            // The field value is converted through toString and parseInt to get an int resource ID
            // for getDimensionPixelSize.
            int x = Integer.parseInt(field_height.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Stores the fix, then posts a message with what = 11 and the location as obj to
     * MainActivity's handler. If EimApplication returns no MainActivity, the fix is only stored.
     */
    public void setLastBDLocation(BDLocation location) {
        this.lastBDLocation = location;
        Activity ma = EimApplication.getActivity(MainActivity.class);
        if (ma != null) {
            Message message = new Message();
            message.what = 11;
            message.obj = location;
            ((MainActivity) ma).getHandler().sendMessage(message);
        }
    }

    /**
     * When no timestamp has been saved, the default is the current time, so each call returns a
     * new "now" until setTimestamp runs.
     */
    public long getTimestamp() {
        return sharedPreferences.getLong("timestamp", DateUtils.currentMillis());
    }

    public void setTimestamp(long timestamp) {
        // commit writes to disk synchronously before it returns; every setter in this class
        // follows the same edit, put, commit pattern.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("timestamp", timestamp);
        editor.commit();
    }

    /**
     * Always stores the fix but never notifies MainActivity. Only the first call uploads the
     * position and calls EimApplication.colsefirstLocaltion.
     */
    public void setFirstBDLocation(BDLocation location) {
        this.lastBDLocation = location;
        if (isFirst) {
            isFirst = false;
            // UpPostion reads province, city and street through the address getters, which read
            // lastBDLocation, so the assignment above must happen before this call.
            UpPostion(location);
            EimApplication.colsefirstLocaltion();
        }
    }

    /**
     * Builds a PostionReq from the stored device and user sn, the fix's coordinates, the
     * normalized province, city and street, and the raw district and street number, then posts it
     * asynchronously. Session.instance() here returns this same object.
     */
    private void UpPostion(BDLocation location) {
        try {
            PostionReq p = new PostionReq();
            p.setDevicesn(Session.instance().getDevicesn());
            p.setUsersn(Session.instance().getUsersn());
            p.setLat(location.getLatitude());
            p.setLng(location.getLongitude());
            p.setProvince(getAddressProvince());
            p.setCity(getAddressCity());
            p.setStreet(getAddressStreet());
            p.setDistrict(location.getDistrict());
            p.setStreetNumber(location.getStreetNumber());
            // Both callbacks only log the result. A failed upload is not retried, because isFirst
            // is already false.
            HttpUtils.post("/user/position", p, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    Log.i(Session.class.getName(), "上传地址请求成功");
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Log.i(Session.class.getName(), "上传地址请求失败，原因：" + arg1);
                }
            });
        } catch (ServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each coordinate getter returns 0 when no fix has been stored yet.
     */
    public float getLocationRadius() {
        return lastBDLocation != null ? lastBDLocation.getRadius() : 0;
    }

    public double getLocationLongitude() {
        return lastBDLocation != null ? lastBDLocation.getLongitude() : 0;
    }

    public double getLocationLatitude() {
        return lastBDLocation != null ? lastBDLocation.getLatitude() : 0;
    }

    public int getLocationCitycode() {
        // 0 too when the fix has no city code or it is not a decimal integer.
        return lastBDLocation != null ? NumberUtils.toInt(lastBDLocation.getCityCode()) : 0;
    }

    /**
     * City and street are joined with no separator; this returns an empty string when there is no
     * fix, or when the fix has neither value.
     */
    public String getLocationDetailShowFormat() {
        return lastBDLocation != null ? String.format("%s%s", getAddressCity(), getAddressStreet()) : UNDEFINE_PALCE;
    }

    /**
     * Joins city and street with "#", for example "Hangzhou" and "Wensan Rd" give "Hangzhou#Wensan
     * Rd". It returns an empty string when there is no fix or the city is blank, and a blank
     * street gives "Hangzhou#".
     */
    public String getLocationDetailSystemFormat() {
        String pace = "";
        if (lastBDLocation != null) {
            String city = getAddressCity();
            if (city.equals("")) {
                pace = "";
            } else {
                pace = String.format("%s%s%s", city, LocationPlaceJoinTag, getAddressStreet());
            }
        }
        return pace;
    }

    /**
     * A null or whitespace-only province becomes an empty string, while a non-blank value is
     * returned untrimmed; the city and street getters follow the same rule.
     */
    public String getAddressProvince() {
        String rtn = (lastBDLocation != null) ? lastBDLocation.getProvince() : "";
        if (rtn == null || rtn.trim().length() == 0) {
            rtn = "";
        }
        return rtn;
    }

    public String getAddressCity() {
        String rtn = (lastBDLocation != null) ? lastBDLocation.getCity() : "";
        if (rtn == null || rtn.trim().length() == 0) {
            rtn = "";
        }
        return rtn;
    }

    public String getAddressStreet() {
        String rtn = (lastBDLocation != null) ? lastBDLocation.getStreet() : "";
        if (rtn == null || rtn.trim().length() == 0) {
            rtn = "";
        }
        return rtn;
    }

    /**
     * Province, city and street are concatenated with no separators, and any missing part is
     * simply left out.
     */
    public String getAddress() {
        return new StringBuilder(getAddressProvince()).append(getAddressCity()).append(getAddressStreet()).toString();
    }

    public String getDevicesn() {
        return sharedPreferences.getString("devicesn", "");
    }

    public String getDeviceToken() {
        return sharedPreferences.getString("deviceToken", "");
    }

    public void setDeviceToken(String deviceToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("deviceToken", deviceToken);
        editor.commit();
    }

    /**
     * Defaults to 2 when no value has been saved.
     */
    public int getRemind() {
        return sharedPreferences.getInt("remind", 2);
    }

    public void setRemind(int remind) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("remind", remind);
        editor.commit();
    }

    public boolean getIsSound() {
        return sharedPreferences.getBoolean("is_sound", true);
    }

    public void setIsSound(boolean is_sound) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_sound", is_sound);
        editor.commit();
    }

    public long getWxId() {
        return sharedPreferences.getLong("wxid", 0);
    }

    public void setWxId(long wxid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("wxid", wxid);
        editor.commit();
    }

    public long getWbId() {
        return sharedPreferences.getLong("wbid", 0);
    }

    public void setWbId(long wbid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("wbid", wbid);
        editor.commit();
    }

    /**
     * The flag is stored per version, for example version "1.2" uses the key
     * "IgnoreUpdateVersion_1.2".
     */
    public boolean getIgnoreUpdateVersion(String version) {
        return sharedPreferences.getBoolean("IgnoreUpdateVersion_" + version, false);
    }

    public void setIgnoreUpdateVersion(boolean ignoreUpdateVersion, String version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IgnoreUpdateVersion_" + version, ignoreUpdateVersion);
        editor.commit();
    }

    /**
     * Maps the stored index, which defaults to 6 and gives back_7, to a drawable ID. setBackId
     * does not check the range, so the stored index must be between 0 and 8 for the list lookup to
     * succeed.
     */
    public int getBackId() {
        return backlists.get(sharedPreferences.getInt("back_id", 6));
    }

    public void setBackId(int index) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("back_id", index);
        editor.commit();
    }

    public long getqqId() {
        return sharedPreferences.getLong("qqId", 0);
    }

    public void setqqId(long qqId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("qqId", qqId);
        editor.commit();
    }

    /**
     * Unlike getUSerinfo, this has no blank check or exception handling, so whatever
     * JSON.parseObject does with an empty or malformed string reaches the caller; the QQ and Weibo
     * getters behave the same way.
     */
    public WXUserInfo getWxUSerinfo() {
        return JSON.parseObject(sharedPreferences.getString("WXUserInfo", ""), WXUserInfo.class);
    }

    /**
     * Stores the JSON text exactly as given; it is only parsed when read back.
     */
    public void setWXUserInfo(String WxUSerinfo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("WXUserInfo", WxUSerinfo);
        editor.commit();
    }

    public QQUserInfo getQQUserInfo() {
        return JSON.parseObject(sharedPreferences.getString("QQUserInfo", ""), QQUserInfo.class);
    }

    public void setQQUserInfo(String qqUserInfo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("QQUserInfo", qqUserInfo);
        editor.commit();
    }

    public WBUserInfo getWBUserInfo() {
        return JSON.parseObject(sharedPreferences.getString("WBUserInfo", ""), WBUserInfo.class);
    }

    public void setWBUserInfo(String wbUserInfo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("WBUserInfo", wbUserInfo);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored, when only whitespace is stored, or when parsing fails.
     */
    public Userinfo getUSerinfo() {
        String userinfoStr = sharedPreferences.getString("Userinfo", "");
        Userinfo userinfo = null;
        if (!StringUtils.isBlank(userinfoStr)) {
            try {
                userinfo = JSON.parseObject(userinfoStr, Userinfo.class);
            } catch (Exception e) {
                // unparsable stored data is treated as no user info
            }

        }
        return userinfo;
    }

    public void setUSerinfo(String uSerinfo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Userinfo", uSerinfo);
        editor.commit();
    }

    /**
     * A user counts as logged in only while a non-blank usersn is stored.
     */
    public boolean isNotLogin() {
        return StringUtils.isBlank(getUsersn());
    }

    /**
     * Clears only usersn and the submitDetail flag. Phone, nickname, avatar, third-party IDs and
     * stored user info remain.
     */
    public void logout() {
        setUsersn("");
        setSubmitDetail(false);
    }

    /**
     * Returns true until setFirstOpen is called; nothing here sets it back to true.
     */
    public boolean isFirstOpen() {
        return sharedPreferences.getBoolean("isfirstopen", true);
    }

    public void setFirstOpen() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isfirstopen", false);
        editor.commit();
    }

    public void setDevicesn(String devicesn) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("devicesn", devicesn);
        editor.commit();
    }

    public String getUsersn() {
        return sharedPreferences.getString("usersn", "");
    }

    public void setUsersn(String usersn) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("usersn", usersn);
        editor.commit();
    }

    public String getAvatarUrl() {
        return sharedPreferences.getString("avatarUrl", "");
    }

    public void setAvatarUrl(String avatarUrl) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("avatarUrl", avatarUrl);
        editor.commit();
    }

    public boolean getSubmitDetail() {
        return sharedPreferences.getBoolean("submitDetail", false);
    }

    public void setSubmitDetail(boolean submitDetail) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("submitDetail", submitDetail);
        editor.commit();
    }

    public String getPhone() {
        return sharedPreferences.getString("phone", "");
    }

    public void setPhone(String phone) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phone", phone);
        editor.commit();
    }

    public String getNickname() {
        return sharedPreferences.getString("nickname", "");
    }

    public void setNickname(String nickname) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * Defaults to 1; setGender must receive a non-null value, because it is unboxed for putInt.
     */
    public Integer getGender() {
        return sharedPreferences.getInt("gender", 1);
    }

    public void setGender(Integer gender) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("gender", gender);
        editor.commit();
    }

    public String getEnableIntegral() {
        return sharedPreferences.getString("enableIntegral", "");
    }

    public void setEnableIntegral(String enableIntegral) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("enableIntegral", enableIntegral);
        editor.commit();
    }

    public String getTotalIntegral() {
        return sharedPreferences.getString("totalIntegral", "");
    }

    public void setTotalIntegral(String totalIntegral) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("totalIntegral", totalIntegral);
        editor.commit();
    }

    /**
     * The flag is stored per user under "isUploadContact_" plus the usersn, and this class only
     * ever sets it to true.
     */
    public boolean isUploadContact(String usersn) {
        return sharedPreferences.getBoolean("isUploadContact_" + usersn, false);
    }

    public void setUploadedContact(String usersn) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isUploadContact_" + usersn, true);
        editor.commit();
    }

    /**
     * These coordinates are stored as strings, separately from lastBDLocation, and are not updated
     * by the location setters.
     */
    public String getLongitude() {
        return sharedPreferences.getString("longitude", "");
    }

    public void setLongitude(String longitude) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("longitude", longitude);
        editor.commit();
    }

    public String getLatitude() {
        return sharedPreferences.getString("latitude", "");
    }

    public void setLatitude(String latitude) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("latitude", latitude);
        editor.commit();
    }

    /**
     * Defaults to 1 when unset, as getLine does; getRuingtime and getRuinglength default to 0.
     */
    public int getRuingState() {
        return sharedPreferences.getInt("RuingState", 1);
    }

    public void setRuingState(int RuingState) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("RuingState", RuingState);
        editor.commit();
    }

    public int getRuingtime() {
        return sharedPreferences.getInt("Ruingtime", 0);
    }

    public void setRuingtime(int Ruingtime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Ruingtime", Ruingtime);
        editor.commit();
    }

    public int getLine() {
        return sharedPreferences.getInt("Line", 1);
    }

    public void setLine(int line) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Line", line);
        editor.commit();
    }

    public float getRuinglength() {
        return sharedPreferences.getFloat("Ruinglength", 0f);
    }

    public void setRuinglength(float Ruinglength) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("Ruinglength", Ruinglength);
        editor.commit();
    }

    public long getSkateId() {
        return sharedPreferences.getLong("SkateId", 0);
    }

    public void setSkateId(long skateId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("SkateId", skateId);
        editor.commit();
    }
}
