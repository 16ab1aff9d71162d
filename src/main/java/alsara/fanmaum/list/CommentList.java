/*
 * Carries one comment row as strings, plus a mention array and an int field, filled by one of
 * three constructors and then read or changed through getter/setter pairs. The constructors differ
 * only in which fields they fill. Fields a constructor skips stay null, or 0 for mIntBest. Arrays
 * are stored by reference, so later changes to the caller's array show up here.
 */
package alsara.fanmaum.list;

public class CommentList {

    String mStrReplySrl;
    String mStrText;
    String mStrTime;
    String mStrNick;
    String mStrIcon;
    String mStrId;
    String mStrLikeCnt;
    String mStrBtn;
    /**
     * Holds the array passed as mention, or as nick in the three-argument constructor. The getter
     * returns this same array, not a copy.
     */
    String[] mArrNick;
    /**
     * Stays 0 when the object is built by either constructor that has no best argument.
     */
    int mIntBest;
    String mStrFanName;

    public CommentList(String replysrl, String text, String time, String nick,
                       String icon, String id, String likecnt, String btn, String[] mention, int best, String fanname){
        this.mStrReplySrl = replysrl;
        this.mStrText = text;
        this.mStrTime = time;
        this.mStrNick = nick;
        this.mStrIcon = icon;
        this.mStrId = id;
        this.mStrLikeCnt = likecnt;
        this.mStrBtn = btn;
        this.mArrNick = mention;
        this.mIntBest = best;
        this.mStrFanName = fanname;
    }

    /**
     * Same as the first constructor but without best, so mIntBest keeps its default of 0.
     */
    public CommentList(String replysrl, String text, String time, String nick,
                       String icon, String id, String likecnt, String btn, String[] mention, String fanname){
        this.mStrReplySrl = replysrl;
        this.mStrText = text;
        this.mStrTime = time;
        this.mStrNick = nick;
        this.mStrIcon = icon;
        this.mStrId = id;
        this.mStrLikeCnt = likecnt;
        this.mStrBtn = btn;
        this.mArrNick = mention;
        this.mStrFanName = fanname;
    }

    /**
     * Fills only text, the array and mStrNick (from the parameter named test). Every other string
     * field stays null.
     */
    public CommentList(String text, String[] nick, String test){
        this.mStrText = text;
        this.mArrNick = nick;
        this.mStrNick = test;
    }

    public String[] getArrNick() {
        return mArrNick;
    }

    public void setArrNick(String[] arrNick) {
        mArrNick = arrNick;
    }

    public String getStrReplySrl() {
        return mStrReplySrl;
    }

    public void setStrReplySrl(String strReplySrl) {
        this.mStrReplySrl = strReplySrl;
    }

    public String getStrText() {
        return mStrText;
    }

    public void setStrText(String strText) {
        this.mStrText = strText;
    }

    public String getStrTime() {
        return mStrTime;
    }

    public void setStrTime(String strTime) {
        this.mStrTime = strTime;
    }

    public String getStrNick() {
        return mStrNick;
    }

    public void setStrNick(String strNick) {
        this.mStrNick = strNick;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        this.mStrIcon = strIcon;
    }

    public String getStrId() {
        return mStrId;
    }

    public void setStrId(String strId) {
        this.mStrId = strId;
    }

    public String getStrLikeCnt() {
        return mStrLikeCnt;
    }

    public void setStrLikeCnt(String strLikeCnt) {
        this.mStrLikeCnt = strLikeCnt;
    }

    public String getStrBtn() {
        return mStrBtn;
    }

    /**
     * The parameter name differs from the field, but the value is stored in mStrBtn unchanged.
     */
    public void setStrBtn(String strMyLike) {
        this.mStrBtn = strMyLike;
    }

    public int getIntBest() {
        return mIntBest;
    }

    public void setIntBest(int intBest) {
        this.mIntBest = intBest;
    }

    public String getStrFanName() {
        return mStrFanName;
    }

    public void setStrFanName(String strFanName) {
        this.mStrFanName = strFanName;
    }
}
