/*
 * Holds one entry as Strings, filled by either of two constructors that write different fields.
 * The fields a constructor does not set stay null until a setter is called, and getters and
 * setters pass values through unchanged.
 */
package alsara.fanmaum.list;

public class SupportEntryMaumList {

    String mStrStarSrl;
    String mStrMaum;
    String mStrTitle;
    String mStrSupportSrl;
    String mStrTime;
    String mStrIcon;
    String mStrHeartGoal;
    String mStrHeartNow;
    /**
     * Kept as a String rather than a boolean, and filled only by the seven-argument constructor or
     * its setter.
     */
    String mStrIsReady;


    /**
     * The first argument srl is stored in mStrStarSrl here, whereas the seven-argument constructor
     * below stores its srl in mStrSupportSrl. Total goes to mStrMaum, and icon, heart goal, heart
     * now and ready stay null.
     */
    public SupportEntryMaumList(String srl,String total,String title,String support_srl,String time){
        this.mStrStarSrl=srl;
        this.mStrMaum=total;
        this.mStrTitle=title;
        this.mStrSupportSrl=support_srl;
        this.mStrTime=time;

    }

    /**
     * Argument order differs from field order: heartgoal and heartnow come third and fourth, and
     * time comes before ready. Star serial and maum stay null for entries built here.
     */
    public SupportEntryMaumList(String srl, String title, String heartgoal,String heartnow, String icon,String time, String ready){
        this.mStrSupportSrl=srl;
        this.mStrTitle=title;
        this.mStrTime=time;
        this.mStrIcon=icon;
        this.mStrHeartGoal=heartgoal;
        this.mStrHeartNow=heartnow;
        this.mStrIsReady=ready;

    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        mStrIcon = strIcon;
    }

    public String getStrHeartNow() {
        return mStrHeartNow;
    }

    public void setStrHeartNow(String strHeartNow) {
        mStrHeartNow = strHeartNow;
    }

    public String getStrHeartGoal() {
        return mStrHeartGoal;
    }

    public void setStrHeartGoal(String strHearGoal) {
        mStrHeartGoal = strHearGoal;
    }

    public String getStrStarSrl() {
        return mStrStarSrl;
    }

    public void setStrStarSrl(String mStrStarSrl) {
        this.mStrStarSrl = mStrStarSrl;
    }

    public String getStrMaum() {
        return mStrMaum;
    }

    public void setStrMaum(String mStrMaum) {
        this.mStrMaum = mStrMaum;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String mStrTitle) {
        this.mStrTitle = mStrTitle;
    }

    public String getStrSupportSrl() {
        return mStrSupportSrl;
    }

    public void setStrSupportSrl(String mStrSupportSrl) {
        this.mStrSupportSrl = mStrSupportSrl;
    }

    public String getStrTime() {
        return mStrTime;
    }

    public void setStrTime(String mStrTime) {
        this.mStrTime = mStrTime;
    }

    public String getStrIsReady() {
        return mStrIsReady;
    }

    public void setStrIsReady(String strIsReady) {
        mStrIsReady = strIsReady;
    }
}
