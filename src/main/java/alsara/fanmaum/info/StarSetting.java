package alsara.fanmaum.info;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static accessors for the star settings, in the style of AlsaraSetting: each setting has its own
 * private preferences file named by its PREF_KEY_ constant, with the value under the entry
 * STAR_SETTING. String getters return "" when nothing was saved.
 */
public class StarSetting {
    public static final String STAR_SETTING = "STAR_SETTING";

    /** srl of the selected star, sent as star_srl by most requests */
    public static final String PREF_KEY_STAR_SELECT_INDEX = "STAR_SELECT_INDEX";
    /** name of the selected star (title bar, {STAR}) */
    public static final String PREF_KEY_STAR_SELECT_NAME = "STAR_SELECT_NAME";
    /** srl of the favourite star of a guest (right menu without login) */
    public static final String PREF_KEY_STAR_LIST_INDEX = "STAR_LIST_INDEX";

    public static void setSTAR_SELECT_INDEX(Context context, String STAR_SELECT_INDEX) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_STAR_SELECT_INDEX, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(STAR_SETTING, STAR_SELECT_INDEX);
        editor.commit();
    }
    public static String getSTAR_SELECT_INDEX(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_STAR_SELECT_INDEX, 0);
        return pref.getString(STAR_SETTING, "");
    }

    public static void setSTAR_SELECT_NAME(Context context, String STAR_SELECT_NAME) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_STAR_SELECT_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(STAR_SETTING, STAR_SELECT_NAME);
        editor.commit();
    }
    public static String getSTAR_SELECT_NAME(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_STAR_SELECT_NAME, 0);
        return pref.getString(STAR_SETTING, "");
    }

    public static void setSTAR_LIST_INDEX(Context context, String STAR_LIST_INDEX) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_STAR_LIST_INDEX, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(STAR_SETTING, STAR_LIST_INDEX);
        editor.commit();
    }
    public static String getSTAR_LIST_INDEX(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY_STAR_LIST_INDEX, 0);
        return pref.getString(STAR_SETTING, "");
    }
}
