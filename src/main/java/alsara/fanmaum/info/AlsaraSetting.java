/*
 * Reads and writes login session data, profile fields, notification switches and one-time flags as
 * static calls that take any Context. Each setter writes synchronously through commit(), and each
 * getter returns a fixed default when nothing has been saved. String settings default to "".
 * Boolean settings default to false, except APP_FIRST and the three ALERT_ switches, which default
 * to true. No method caches a value, so every call reads from SharedPreferences.
 */
package alsara.fanmaum.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for app settings. Each setting has its own private preferences file named by
 * its PREF_KEY_ constant, and inside that file the value always sits under the entry
 * ALSARA_SETTING. Renaming either constant leaves values saved earlier unreadable.
 */
public class AlsaraSetting {
    /**
     * Every file uses this one entry name, so a getter must use the same type its setter wrote;
     * calling getBoolean on an entry holding a String throws ClassCastException.
     */
    public static final String ALSARA_SETTING = "ALSARA_SETTING";

    /**
     * Each PREF_KEY_ value names a file, not an entry; two settings given the same value would
     * overwrite each other, since both write to ALSARA_SETTING.
     */
    public static final String PREF_KEY_HELP_POPUP = "HELP_POPUP";
    public static final String PREF_KEY_SSKEY = "SSKEY";
    public static final String PREF_KEY_LOGIN_OK = "LOGIN_OK";
    public static final String PREF_KEY_NICK_NAME = "NICK_NAME";
    public static final String PREF_KEY_EMAIL_ID = "EMAIL_ID";
    public static final String PREF_KEY_PROFILE_IMG = "PROFILE_IMG";
    public static final String PREF_KEY_MY_HEART = "MY_HEART";

    /**
     * These four read as true until the matching setter stores false.
     */
    public static final String PREF_KEY_APP_FIRST = "APP_FIRST";
    public static final String PREF_KEY_ALERT_MYNEWS = "ALERT_MYNEWS";
    public static final String PREF_KEY_ALERT_FANMIND = "ALERT_FANMIND";
    public static final String PREF_KEY_ALERT_SAVE = "ALERT_SAVE";

    /**
     * Stored as given and read back as "" when it has never been set.
     */
    public static final String PREF_KEY_GCM_ID = "GCM_ID";

    /**
     * Both flags read as false until they are set to true.
     */
    public static final String PREF_KEY_TAG_CHECK = "TAG_CHECK";
    public static final String PREF_KEY_KEYPAD_INFO = "KEYPAD_INFO";

    public static final String PREF_KEY_PASSWORD = "PASSWORD";

    public static final String PREF_KEY_AD_ON = "AD_ON";


    /**
     * Mode 0 is Context.MODE_PRIVATE. commit() blocks the calling thread until the write reaches
     * disk, and its boolean result is ignored, so a failed write is not reported to the caller.
     */
    public static void setHELP_POPUP(Context context, boolean HELP_POPUP) { //앱최초설치시에만 1번 출력
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_HELP_POPUP, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, HELP_POPUP);
        editor.commit();
    }
    /**
     * Returns false on a fresh install, so a caller that shows the help popup on false and then
     * stores true shows it once.
     */
    public static boolean getHELP_POPUP(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_HELP_POPUP, 0);
        return pref.getBoolean(ALSARA_SETTING, false);
    }

    /**
     * Passing null makes putString remove the entry, after which getSSKEY returns "" again.
     */
    public static void setSSKEY(Context context, String SSKEY) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_SSKEY, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ALSARA_SETTING, SSKEY);
        editor.commit();
    }
    /**
     * An empty result cannot tell "never saved" apart from "saved as an empty string".
     */
    public static String getSSKEY(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_SSKEY, 0);
        return pref.getString(ALSARA_SETTING, "");
    }

    public static void setLOGIN_OK(Context context, boolean LOGIN_OK) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_LOGIN_OK, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, LOGIN_OK);
        editor.commit();
    }
    /**
     * Reads false until a caller stores true, so a fresh install counts as logged out.
     */
    public static boolean getLOGIN_OK(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_LOGIN_OK, 0);
        return pref.getBoolean(ALSARA_SETTING, false);
    }

    public static void setNICK_NAME(Context context, String NICK_NAME) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_NICK_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ALSARA_SETTING, NICK_NAME);
        editor.commit();
    }
    /**
     * Same null and empty rules as SSKEY: null clears the entry, and a missing entry reads as "".
     */
    public static String getNICK_NAME(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_NICK_NAME, 0);
        return pref.getString(ALSARA_SETTING, "");
    }

    public static void setEMAIL_ID(Context context, String EMAIL_ID) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_EMAIL_ID, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ALSARA_SETTING, EMAIL_ID);
        editor.commit();
    }
    /**
     * Returns "" when no id has been stored.
     */
    public static String getEMAIL_ID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_EMAIL_ID, 0);
        return pref.getString(ALSARA_SETTING, "");
    }

    public static void setPROFILE_IMG(Context context, String PROFILE_IMG) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_PROFILE_IMG, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ALSARA_SETTING, PROFILE_IMG);
        editor.commit();
    }
    /**
     * The value is kept as plain text, whatever form the caller uses for it.
     */
    public static String getPROFILE_IMG(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_PROFILE_IMG, 0);
        return pref.getString(ALSARA_SETTING, "");
    }
    /**
     * The value is stored as a String, not a number, so callers must parse it themselves to do
     * arithmetic.
     */
    public static void setMY_HEART(Context context, String MY_HEART) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_MY_HEART, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ALSARA_SETTING, MY_HEART);
        editor.commit();
    }
    public static String getMY_HEART(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_MY_HEART, 0);
        return pref.getString(ALSARA_SETTING, "");
    }


    public static void setAPP_FIRST(Context context, boolean APP_FIRST) { //최초 설치 시
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_APP_FIRST, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, APP_FIRST);
        editor.commit();
    }
    /**
     * Defaults to true, so the first read after install is true until a caller stores false.
     */
    public static boolean getAPP_FIRST(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_APP_FIRST, 0);
        return pref.getBoolean(ALSARA_SETTING, true);
    }


    //알림 설정
    public static void setALERT_MYNEWS(Context context, boolean ALERT_MYNEWS) { //마이뉴스 알람
        // Notification switches are on by default; storing false is the only way to turn one off.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_ALERT_MYNEWS, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, ALERT_MYNEWS);
        editor.commit();
    }
    /**
     * Returns true when the switch has never been set.
     */
    public static boolean getALERT_MYNEWS(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_ALERT_MYNEWS, 0);
        return pref.getBoolean(ALSARA_SETTING, true);
    }

    public static void setALERT_FANMIND(Context context, boolean ALERT_FANMIND) { //팬마음추천 알람
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_ALERT_FANMIND, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, ALERT_FANMIND);
        editor.commit();
    }
    /**
     * Returns true when the switch has never been set, like the other alert switches.
     */
    public static boolean getALERT_FANMIND(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_ALERT_FANMIND, 0);
        return pref.getBoolean(ALSARA_SETTING, true);
    }

    public static void setALERT_SAVE(Context context, boolean ALERT_SAVE) { //내가 담은 글 알람
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_ALERT_SAVE, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, ALERT_SAVE);
        editor.commit();
    }
    /**
     * Returns true when the switch has never been set.
     */
    public static boolean getALERT_SAVE(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_ALERT_SAVE, 0);
        return pref.getBoolean(ALSARA_SETTING, true);
    }

    //GCM iD
    public static void setGCM_ID(Context context, String GCM_ID) {
        // Overwrites any earlier id; null removes it.
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_GCM_ID, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(ALSARA_SETTING, GCM_ID);
        editor.commit();
    }
    public static String getGCM_ID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_GCM_ID, 0);
        // Returns "" until an id has been stored.
        return pref.getString(ALSARA_SETTING, "");
    }

    //TAG CHECK
    public static void setTAG_CHECK(Context context, boolean TAG_CHECK) { //tag 체크 확인
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TAG_CHECK, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, TAG_CHECK);
        editor.commit();
    }
    public static boolean getTAG_CHECK(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_TAG_CHECK, 0);
        // Returns false until it is set to true.
        return pref.getBoolean(ALSARA_SETTING, false);
    }

    //키패드 설명
    public static void setKEYPAD_INFO(Context context, boolean KEYPAD_INFO) { //키패드 설명
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_KEYPAD_INFO, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, KEYPAD_INFO);
        editor.commit();
    }
    public static boolean getKEYPAD_INFO(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_KEYPAD_INFO, 0);
        // Returns false until it is set to true, so the keypad note counts as not yet seen.
        return pref.getBoolean(ALSARA_SETTING, false);
    }

    public static void setPASSWORD(Context context, String PASSWORD) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_PASSWORD, 0);
        SharedPreferences.Editor editor = pref.edit();
        // The value is written exactly as passed in, with no change.
        editor.putString(ALSARA_SETTING, PASSWORD);
        editor.commit();
    }
    public static String getPASSWORD(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_PASSWORD, 0);
        // Returns the stored string unchanged, or "" if none was saved.
        return pref.getString(ALSARA_SETTING, "");
    }

    public static void setAD_ON(Context context, boolean AD_ON) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_AD_ON, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALSARA_SETTING, AD_ON);
        // Written synchronously, like every other setter here.
        editor.commit();
    }
    public static boolean getAD_ON(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_AD_ON, 0);
        // Returns false when nothing has been saved, so this setting starts off.
        return pref.getBoolean(ALSARA_SETTING, false);
    }
}
