/*
 * Stores push-notification settings for each category in Android SharedPreferences, using two
 * independent families of static set/get pairs. One family keeps a String per user: the prefix
 * plus USER_PK serves as both the preferences file name and the single entry key. The other family
 * keeps one boolean per category for the whole app: the public *_NOTI constant is the file name
 * and NOTI_INFOSETTING is always the entry key. Setters persist with commit(). Getters fall back
 * to "" or false when nothing was stored. The two families share no storage, so a caller that
 * needs both must write each one separately.
 */
package alsara.fanmaum.info;

import android.content.Context;
import android.content.SharedPreferences;

// NotiInfoSetting 클래스(NotiInfoSetting)
// 알림 설정 정보 관리
public class NotiInfoSetting {
    // notify 설정 여부를 저장하는 SharedPreferences 키 상수 값
    public static final String NOTI_INFOSETTING = "NOTI_INFOSETTING";

    // notify 설정 정보 값(응원 메세지 푸쉬 설정 여부 - 앱 알림 + 팬의 문자)
    public final static String PREF_KEY_SUPPORT_NOTI = "SUPPORT_NOTI";
    /**
     * This prefix is never used alone as a key; each setter and getter pair appends USER_PK to it.
     * For example, "SUPPORT" with USER_PK "42" becomes "SUPPORT42", which is both the file name
     * and the entry key.
     */
    private final static String PREF_KEY_SUPPORT = "SUPPORT";

    // notify 설정 정보 값(응원 메세지 보내는 시간 알림 설정 여부)
    public final static String PREF_KEY_SUPPORT_SENDTIME_NOTI = "SUPPORT_SENDTIME_NOTI";
    /**
     * The public constant above names the app-wide boolean file for this category, while this
     * private prefix keys the per-user String; the two are read and written independently.
     */
    private final static String PREF_KEY_SUPPORT_SENDTIME = "SUPPORT_SENDTIME";

    // notify 설정 정보 값(응원 히스토리 푸쉬 설정 여부)
    public final static String PREF_KEY_SUPPORT_HISTORY_NOTI = "SUPPORT_HISTORY_NOTI";
    private final static String PREF_KEY_SUPPORT_HISTORY = "SUPPORT_HISTORY";

    // notify 설정 정보 값(팬 타임라인 푸쉬 설정 여부)
    public final static String PREF_KEY_TIMELINE_NOTI = "TIMELINE_NOTI";
    private final static String PREF_KEY_TIMELINE = "TIMELINE";

    // notify 설정 정보 값(뉴스피드 푸쉬 설정 여부)
    public final static String PREF_KEY_NEWSFEED_NOTI = "NEWSFEED_NOTI";
    private final static String PREF_KEY_NEWSFEED = "NEWSFEED";

    // notify 설정 정보 값(친구 푸쉬 설정 여부)
    public final static String PREF_KEY_FRIEND_NOTI = "FRIEND_NOTI";
    private final static String PREF_KEY_FRIEND = "FRIEND";

    // notify 설정 정보 값(이벤트 진행 푸쉬 설정 여부)
    public final static String PREF_KEY_EVENT_NOTI = "EVENT_NOTI";
    /**
     * Combined with USER_PK the same way: user "42" gets "EVENT42" here and "EVENT42" is distinct
     * from the event-result pair's "EVENT_RESULT42".
     */
    private final static String PREF_KEY_EVENT = "EVENT";

    // notify 설정 정보 값(이벤트 결과 푸쉬 설정 여부)
    public final static String PREF_KEY_EVENT_RESULT_NOTI = "EVENT_RESULT_NOTI";
    private final static String PREF_KEY_EVENT_RESULT = "EVENT_RESULT";

    // notify 설정 정보 값(스타 요청 푸쉬 요청 설정 여부)
    public final static String PREF_KEY_STAR_REQUEST_NOTI = "STAR_REQUEST_NOTI";
    private final static String PREF_KEY_STAR_REQUEST = "STAR_REQUEST";

    // notify 설정 정보 값(팬-스타 1:1톡 푸쉬 설정 여부)
    public final static String PREF_KEY_TALK_LIST_NOTI = "TALK_LIST_NOTI";

    // notify 설정 정보 값(쪽지 푸쉬 설정 여부)
    public final static String PREF_KEY_ALERT_LIST_NOTI = "ALERT_LIST_NOTI";
    /**
     * ALERT_LIST has both families, while the talk-list category above has only its public boolean
     * constant and so no per-user String accessor.
     */
    private final static String PREF_KEY_ALERT_LIST = "ALERT_LIST";

    // setter. getter. 응원 푸쉬 설정 정보
    public static void setSUPPORT(Context context, String USER_PK, String SUPPORT_NOTI){
        // String concatenation turns a null USER_PK into the text "null", so the key becomes
        // "SUPPORTnull" rather than throwing, and every call with a null id shares that entry.
        String key = PREF_KEY_SUPPORT + USER_PK;

        // Mode 0 equals Context.MODE_PRIVATE; because the file is named after the key, each user
        // and category pair gets its own preferences file instead of sharing one.
        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        // The value is stored as given, with no check of its content; under the
        // SharedPreferences.Editor contract a null value removes the entry, after which the getter
        // returns "".
        editor.putString(key, SUPPORT_NOTI);
        // commit() writes to storage before returning, so a getter called right afterwards sees
        // the new value; its boolean success result is not passed back to the caller.
        editor.commit();
    }
    /**
     * Rebuilds exactly the key the setter used, so both must keep the same prefix and USER_PK;
     * with no stored entry it returns "", which cannot be told apart from a saved empty string.
     */
    public static String getSUPPORT(Context context, String USER_PK) {
        String key = PREF_KEY_SUPPORT + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 응원 메시지 보내는 시간 푸쉬 설정 정보
    public static void setSUPPORT_SENDTIME(Context context, String USER_PK, String SUPPORT_SENDTIME_NOTI){
        // Same scheme as the support pair, with key "SUPPORT_SENDTIME" + USER_PK naming both the
        // file and the entry.
        String key = PREF_KEY_SUPPORT_SENDTIME + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, SUPPORT_SENDTIME_NOTI);
        editor.commit();
    }
    /**
     * Returns "" until setSUPPORT_SENDTIME has run for this USER_PK; values saved under another
     * user id live in other files and are not seen.
     */
    public static String getSUPPORT_SENDTIME(Context context, String USER_PK) {
        String key = PREF_KEY_SUPPORT_SENDTIME + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 응원 히스토리 푸쉬 설정 정보
    public static void setSUPPORT_HISTORY(Context context, String USER_PK, String SUPPORT_HISTORY_NOTI){
        String key = PREF_KEY_SUPPORT_HISTORY + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, SUPPORT_HISTORY_NOTI);
        editor.commit();
    }
    /**
     * For USER_PK "7" this reads entry "SUPPORT_HISTORY7" from file "SUPPORT_HISTORY7", giving ""
     * if that user never saved a value.
     */
    public static String getSUPPORT_HISTORY(Context context, String USER_PK) {
        String key = PREF_KEY_SUPPORT_HISTORY + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 팬 타임라인 푸쉬 설정 정보
    public static void setTIMELINE(Context context, String USER_PK, String TIMELINE_NOTI){
        // Per-user timeline value, keyed as "TIMELINE" + USER_PK for both the file and the entry.
        String key = PREF_KEY_TIMELINE + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, TIMELINE_NOTI);
        editor.commit();
    }
    /**
     * Returns "" when no timeline value exists for this user.
     */
    public static String getTIMELINE(Context context, String USER_PK) {
        String key = PREF_KEY_TIMELINE + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 뉴스 피드 푸쉬 설정 정보
    public static void setNEWSFEED(Context context, String USER_PK, String NEWSFEED_NOTI){
        // Per-user news-feed value; "NEWSFEED" + USER_PK is both the file name and the entry key.
        String key = PREF_KEY_NEWSFEED + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, NEWSFEED_NOTI);
        editor.commit();
    }
    public static String getNEWSFEED(Context context, String USER_PK) {
        String key = PREF_KEY_NEWSFEED + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 응원 푸쉬 설정 여부
    public static void setSUPPORT_NOTI(Context context, boolean NOTI) {
        // No USER_PK is involved here: the file name is the fixed constant, so this flag is a
        // single value for the app install whatever user id is in use.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_SUPPORT_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        // Every boolean setter writes under the same entry name NOTI_INFOSETTING; categories stay
        // apart only because each opens a different file, so each category's file-name constant
        // must differ.
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    /**
     * Reads the flag written by setSUPPORT_NOTI and ignores the per-user value from setSUPPORT.
     */
    public static boolean getSUPPORT_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_SUPPORT_NOTI, 0);
        // The default is false, so a category never written reads as disabled.
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 응원 메시지 보내는 시간 푸쉬 설정 여부
    public static void setSUPPORT_SENDTIME_NOTI(Context context, boolean NOTI) {
        // Writes to the SUPPORT_SENDTIME_NOTI file only; the per-user String from
        // setSUPPORT_SENDTIME is left unchanged.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_SUPPORT_SENDTIME_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getSUPPORT_SENDTIME_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_SUPPORT_SENDTIME_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 응원 히스토리 푸쉬 설정 여부
    public static void setSUPPORT_HISTORY_NOTI(Context context, boolean NOTI) {
        // The app-wide history flag, stored apart from the per-user SUPPORT_HISTORY string.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_SUPPORT_HISTORY_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getSUPPORT_HISTORY_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_SUPPORT_HISTORY_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 팬 타임라인 푸쉬 설정 여부
    public static void setTIMELINE_NOTI(Context context, boolean NOTI) {
        // The app-wide timeline flag lives in file "TIMELINE_NOTI" under entry NOTI_INFOSETTING.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TIMELINE_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getTIMELINE_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TIMELINE_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 뉴스 피드 푸쉬 설정 여부
    public static void setNEWSFEED_NOTI(Context context, boolean NOTI) {
        // The app-wide news-feed flag lives in file "NEWSFEED_NOTI"; the per-user file "NEWSFEED"
        // + USER_PK is separate.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_NEWSFEED_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getNEWSFEED_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_NEWSFEED_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 친구 푸쉬 설정 정보
    public static void setFRIEND(Context context, String USER_PK, String FRIEND_NOTI){
        // For USER_PK "42" the key is "FRIEND42"; as with the other String setters, the stored
        // text is not interpreted here.
        String key = PREF_KEY_FRIEND + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, FRIEND_NOTI);
        editor.commit();
    }
    public static String getFRIEND(Context context, String USER_PK) {
        String key = PREF_KEY_FRIEND + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 친구 푸쉬 설정 여부
    public static void setFRIEND_NOTI(Context context, boolean NOTI) {
        // The app-wide friend flag, independent of any user's FRIEND value.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_FRIEND_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    /**
     * Returns false until setFRIEND_NOTI has been called at least once.
     */
    public static boolean getFRIEND_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_FRIEND_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 이벤트 진행 푸쉬 설정 정보
    public static void setEVENT(Context context, String USER_PK, String EVENT_NOTI){
        // Per-user event value, keyed as "EVENT" + USER_PK.
        String key = PREF_KEY_EVENT + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, EVENT_NOTI);
        editor.commit();
    }
    public static String getEVENT(Context context, String USER_PK) {
        String key = PREF_KEY_EVENT + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 이벤트 진행 푸쉬 설정 여부
    public static void setEVENT_NOTI(Context context, boolean NOTI) {
        // The app-wide event flag lives in file "EVENT_NOTI", which differs from the
        // "EVENT_RESULT_NOTI" file, so the two flags never overwrite each other.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_EVENT_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getEVENT_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_EVENT_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 이벤트 결과 푸쉬 설정 정보
    public static void setEVENT_RESULT(Context context, String USER_PK, String EVENT_RESULT_NOTI){
        // Per-user event-result value; its key starts with "EVENT_RESULT", not with the plain
        // event prefix.
        String key = PREF_KEY_EVENT_RESULT + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, EVENT_RESULT_NOTI);
        editor.commit();
    }
    public static String getEVENT_RESULT(Context context, String USER_PK) {
        String key = PREF_KEY_EVENT_RESULT + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 이벤트 결과 푸쉬 설정 여부
    public static void setEVENT_RESULT_NOTI(Context context, boolean NOTI) {
        // The app-wide event-result flag, written synchronously by commit().
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_EVENT_RESULT_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getEVENT_RESULT_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_EVENT_RESULT_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 스타 요청(관리자 공지) 푸쉬 설정 정보
    public static void setSTAR_REQUEST(Context context, String USER_PK, String STAR_REQUEST_NOTI){
        // Per-user star-request value, keyed as "STAR_REQUEST" + USER_PK.
        String key = PREF_KEY_STAR_REQUEST + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, STAR_REQUEST_NOTI);
        editor.commit();
    }
    public static String getSTAR_REQUEST(Context context, String USER_PK) {
        String key = PREF_KEY_STAR_REQUEST + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 스타 요청(관리자 공지) 푸쉬 설정 여부
    public static void setSTAR_REQUEST_NOTI(Context context, boolean NOTI) {
        // The app-wide star-request flag, stored apart from the per-user STAR_REQUEST string.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_STAR_REQUEST_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getSTAR_REQUEST_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_STAR_REQUEST_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 팬-스타 1:1톡 푸쉬 설정 여부
    public static void setTALK_LIST_NOTI(Context context, boolean NOTI) {
        // The talk-list category exists only in this boolean form; no String setting is kept for
        // it.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TALK_LIST_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    public static boolean getTALK_LIST_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_TALK_LIST_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }

    // setter. getter. 쪽지 푸쉬 설정 정보
    public static void setALERT_LIST(Context context, String USER_PK, String ALERT_LIST_NOTI){
        // Per-user alert-list value; "ALERT_LIST" + USER_PK names both the file and the entry.
        String key = PREF_KEY_ALERT_LIST + USER_PK;

        SharedPreferences pref = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, ALERT_LIST_NOTI);
        editor.commit();
    }
    public static String getALERT_LIST(Context context, String USER_PK) {
        String key = PREF_KEY_ALERT_LIST + USER_PK;

        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        String data = prefs.getString(key, "");
        return data;
    }

    // setter. getter. 쪽지 푸쉬 설정 여부
    public static void setALERT_LIST_NOTI(Context context, boolean NOTI) {
        // The app-wide alert-list flag lives in file "ALERT_LIST_NOTI".
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_ALERT_LIST_NOTI, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(NOTI_INFOSETTING, NOTI);
        editor.commit();
    }
    /**
     * Like every boolean getter, returns false when the ALERT_LIST_NOTI file has no
     * NOTI_INFOSETTING entry.
     */
    public static boolean getALERT_LIST_NOTI(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY_ALERT_LIST_NOTI, 0);
        boolean data = prefs.getBoolean(NOTI_INFOSETTING, false);
        return data;
    }
}
