/*
 * Stores the app's context data (identity, session, location, theme, version and per-user status
 * counters) in two backends. Identity and session values go to a LocalDb, and the rest go to a
 * private SharedPreferences file. init must run first with the application context: it creates the
 * LocalDb and then triggers the lazy singleton, which opens the preference file. Many keys are
 * prefixed with the current udid or app kind, both read again on every call, so the values are
 * scoped per user or per app kind. SharedPreferences reads fall back to null for strings, false
 * for booleans and -1 for integers.
 */
package com.eltevio.dgc.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixmerel.tools.util.DebugLog;

import selnotia.db.LocalDb;
import selnotia.imgtop.R;

/**
 * 保存应用的一些上下文数据。
 */
public class AppPrefs {

    /**
     * Assigned once, inside the first getInstance call. Every putX and getX helper reads it, so
     * those helpers depend on getInstance having run after init.
     */
    private static SharedPreferences prefs = null;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile AppPrefs instance = null;
    private static Context appContext;
    /**
     * Created by init. It backs the udid, temporary udid, session id, safe md5, user image, phone,
     * name and password values; each write passes an empty string as the third argument.
     */
    private static LocalDb localDb = null;

    /**
     * appContext and localDb are assigned before getInstance, because getInstance needs appContext
     * to open the preference file.
     */
    public static void init(Context applicationContext) {
        appContext = applicationContext;
        localDb = new LocalDb(applicationContext);
        getInstance();
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    try {
                        // A null appContext, which happens when getInstance runs before init,
                        // throws here; it is logged and the singleton is still created.
                        prefs = appContext.getSharedPreferences("s_oc_sp", android.content.Context.MODE_PRIVATE);
                    } catch (NullPointerException e) {
                        DebugLog.error(e.getMessage() + "Context", e);
                    }
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    // ### 保存注册的 UDID
    public void setUdid(String udid) {
        localDb.setValue("ibg_udid", udid, "");
    }

    /**
     * The returned value becomes the key prefix for every status-tips accessor below, so changing
     * the udid switches which user's counters they read and write.
     */
    public String getUdid() {
        if (TextUtils.isEmpty(localDb.getValue("ibg_udid"))) {
        }

        return localDb.getValue("ibg_udid");
    }

    // #### 保存临时的UDID

    public void setTudid(String udid) {
        // The key is a string resource resolved through appContext on each call, so appContext
        // must be set.
        localDb.setValue(appContext.getString(R.string.device_tmp_user_udid), udid, "");
    }

    public String getTudid() {
        return localDb.getValue(appContext.getString(R.string.device_tmp_user_udid));
    }

    // ### 保存注册的 SID
    public void setSid(String sid) {

        localDb.setValue("session_id", sid, "");
    }


    public String getSid() {
        return localDb.getValue("session_id");
    }

    public void setSafeMd5(String md5) {

        localDb.setValue("safe_md5", md5, "");
    }

    public String getSafeMd5() {

        return localDb.getValue("safe_md5");
    }

    // ### 保存的应用类型
    public void setIbgKind(String ibgKind) {
        putValue("s_ibg_kind", ibgKind);
    }

    public String getIbgKind() {
        return getValue("s_ibg_kind");
    }

    // ### 保存App主题色
    public void setAppThemeColor(String appThemeColor) {
        putValue("app_theme_color", appThemeColor);
    }

    public String getAppThemeColor() {
        return getValue("app_theme_color");
    }


    // ### 保存的应用版本号
    public void setIbgVer(String ibgVer) {
        putValue("s_ibg_ver", ibgVer);
    }

    public String getIbgVer() {
        return getValue("s_ibg_ver");
    }

    // #### 保存网络状态
    public void setNetStatus(String netStatus) {
        putValue("s_net_status", netStatus);
    }

    public String getNetStatus() {
        return getValue("s_net_status");
    }

    // #### 用户头像ID
    public void setUserImgId(String userImgId) {
        localDb.setValue("user-img-id", userImgId, "");
    }

    public String getUserImgId() {
        return localDb.getValue("user-img-id");
    }

    // #### 用户手机号码
    public void setPhoneNum(String phoneNum) {
        localDb.setValue("user-phone", phoneNum, "");
    }

    public String getPhoneNum() {
        return localDb.getValue("user-phone");
    }

    // #### 用户账号
    public void setUserName(String userName) {
        localDb.setValue("user-name", userName, "");
    }

    public String getUserName() {
        return localDb.getValue("user-name");
    }

    // #### 用户密码
    public void setUserPwd(String userPwd) {
        localDb.setValue("user-pwd", userPwd, "");
    }


    //####纬度
    public void setLatitude(String latitude) {
        putValue("latitude", latitude);
    }

    public String getLatitude() {
        return getValue("latitude");
    }


    //####经度
    public void setLongitude(String longitude) {
        putValue("longitude", longitude);
    }

    public String getLongitude() {
        return getValue("longitude");
    }

    //### 当前位置
    public void setAddress(String address) {
        putValue("address", address);
    }

    public String getAddress() {
        return getValue("address");
    }

    // ### 是否允许轮询
    public void setAllowPoll(boolean allow) {
        putBoolean("is_allow_poll", allow);
    }

    public boolean isAllowPoll() {
        return getBoolean("is_allow_poll");
    }

    // #### 提示版本号
    public void setTipsVer(String tipsVer) {
        putValue("tips_ver", tipsVer);
    }

    public String getTipsVer() {
        return getValue("tips_ver");
    }

    // #### 皮肤包路径
    public void setSkinResPath(String skinResPath) {
        putValue("skin_res_path", skinResPath);
    }

    public String getSkinResPath() {
        return getValue("skin_res_path");
    }

    // #### 皮肤版本号
    public void setSkinResVer(String nameKey, String skinResVer) {
        // The caller's nameKey is prefixed to the key, so each skin keeps its own version; for
        // example, nameKey "dark" gives the key "darkskin_res_ver".
        putValue(nameKey + "skin_res_ver", skinResVer);
    }

    public String getSkinResVer(String nameKey) {
        return getValue(nameKey + "skin_res_ver");
    }

    ////////////////////////////////////////////////////状态Tips接口/////////////////////////////////////////////////////

    // #### （新的对我评论数）
    public void setNfCnt(String nfCnt) {
        // The key is built from the current udid; for example, udid "u42" gives "u42nf_cnt". If no
        // udid is stored, Java string concatenation produces "nullnf_cnt".
        putValue(getUdid() + "nf_cnt", nfCnt);
    }

    public String getNfCnt() {
        return getValue(getUdid() + "nf_cnt");
    }

    // #### （新的关注数）
    public String getGfCnt() {
        return getValue(getUdid() + "gf_cnt");
    }

    public void setUfCnt(String ufCnt) {
        putValue(getUdid() + "uf_cnt", ufCnt);
    }

    public String getUfCnt() {
        return getValue(getUdid() + "uf_cnt");
    }

    public void setNfNew(String nfNew) {
        putValue(getUdid() + "nf_new", nfNew);
    }

    public String getNfNew() {
        return getValue(getUdid() + "nf_new");
    }

    // #### （新的关注集合）
    public void setGfNew(String gfNew) {
        putValue(getUdid() + "gf_new", gfNew);
    }

    public String getGfNew() {
        return getValue(getUdid() + "gf_new");
    }

    public void setUmsgNew(String umsgNew) {
        putValue(getUdid() + "umsg_new", umsgNew);
    }

    public String getUmsgNew() {
        return getValue(getUdid() + "umsg_new");
    }

    public void setFreqCnt(String freqCnt) {
        putValue(getUdid() + "freq_cnt", freqCnt);
    }

    public String getFreqCnt() {
        return getValue(getUdid() + "freq_cnt");
    }

    public void setCreqCnt(String creqCnt) {
        putValue(getUdid() + "creq_cnt", creqCnt);
    }

    public String getCreqCnt() {
        return getValue(getUdid() + "creq_cnt");
    }

    public void setCircleCnt(String circleCnt) {
        putValue(getUdid() + "circle_cnt", circleCnt);
    }

    public String getCircleCnt() {
        return getValue(getUdid() + "circle_cnt");
    }

    public void setAllChartUdid(Integer udid) {
        // putInteger unboxes the Integer, so passing null fails with a NullPointerException.
        putInteger(getUdid() + "all_chart_udid", udid);
    }

    public Integer getAllChartUdid() {
        // Returns -1 when no value has been stored for the current udid.
        return getInteger(getUdid() + "all_chart_udid");
    }

    // 新的版本号
    public void setNewAppVer(String newAppVer) {
        putValue("new_app_ver", newAppVer);
    }

    public String getNewAppVer() {
        return getValue("new_app_ver");
    }

    // ### 商品反馈
    public void setFeedCnt(String feedCnt) {
        putValue(getUdid() + "feed_cnt", feedCnt);
    }

    public String getFeedCnt() {
        return getValue(getUdid() + "feed_cnt");
    }

    // #### 购物新消息
    public void setPdNew(String pdNew) {
        putValue(getUdid() + "pd_new", pdNew);
    }

    public String getPdNew() {
        return getValue(getUdid() + "pd_new");
    }

    // #### 是否开启了生活模块
    public void setIsOpenLife(String isOpenLife) {
        // The key is scoped by the stored app kind rather than by user; with no kind stored, the
        // prefix is the text "null".
        putValue(getIbgKind() + "is_open_life", isOpenLife);
    }

    public String getIsOpenLife() {
        return getValue(getIbgKind() + "is_open_life");
    }

    // #### 是否关联了编码
    public void setIsHasBridge(String isHasBridge) {
        putValue(getIbgKind() + "is_has_bridge", isHasBridge);
    }

    public String getIsHasBridge() {
        return getValue(getIbgKind() + "is_has_bridge");
    }

    // #### 是否扫码
    public void setIsOpenCode(String isOpenCode) {
        putValue(getIbgKind() + "is_open_code", isOpenCode);
    }

    public String getIsOpenCode() {
        return getValue(getIbgKind() + "is_open_code");
    }

    // #### 获取tabs
    public void setTabs(String tabs) {
        putValue(getIbgKind() + "tabs", tabs);
    }

    public String getTabs() {
        return getValue(getIbgKind() + "tabs");
    }

    /**
     * A null key is rejected up front. commit writes synchronously before returning. On Android, a
     * null value passed to putString removes the key.
     */
    private void putValue(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private String getValue(String key) {
        // Returns null when the key is absent, which is what every string getter above passes on.
        return prefs.getString(key, null);
    }

    private void putBoolean(String key, boolean value) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private Boolean getBoolean(String key) {
        // The default is false, so isAllowPoll reports false until setAllowPoll has stored a
        // value.
        return prefs.getBoolean(key, false);
    }

    private void putInteger(String key, Integer value) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private Integer getInteger(String key) {
        // The default of -1 marks an integer that was never stored.
        return prefs.getInt(key, -1);
    }


}
