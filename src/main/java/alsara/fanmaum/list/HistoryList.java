/*
 * Holds one history post as strings plus an image array. It is built by an eleven-argument
 * constructor, or by a twelve-argument one that also sets the star name. Counts and the send time
 * stay strings exactly as passed; nothing is parsed. Getter/setter pairs read or replace each
 * field. The image array is shared by reference with whoever passed it in or reads it out.
 */
package alsara.fanmaum.list;

public class HistoryList {

    String mStrHistorySrl;
    String mStrStarSrl;
    String mStrStarMemberSrl;
    String mStrTitle;
    String mStrText;
    /**
     * Like and reply counts are kept as strings, so callers must parse them before doing
     * arithmetic with them.
     */
    String mStrLikeCnt;
    String mStrReplyCnt;
    String mStrProfile;
    String mStrSendTime;
    String mStrBtn;
    /**
     * Stored as passed. getArrayImg returns this same array, so changing its elements changes this
     * object's images too.
     */
    String[] mArrayImg;
    String mStrStarName;

    /**
     * Leaves mStrStarName null, so getStrStarName returns null for objects built here.
     */
    public HistoryList(String historysrl, String starsrl, String starmembersrl, String title, String text, String likecnt,
                       String replycnt, String profile, String sendtime, String btn, String[] img){
        this.mStrHistorySrl = historysrl;
        this.mStrStarSrl = starsrl;
        this.mStrStarMemberSrl = starmembersrl;
        this.mStrTitle = title;
        this.mStrText = text;
        this.mStrLikeCnt = likecnt;
        this.mStrReplyCnt = replycnt;
        this.mStrProfile= profile;
        this.mStrSendTime = sendtime;
        this.mStrBtn = btn;
        this.mArrayImg = img;
    }

    /**
     * Same as the eleven-argument form, with starname stored last.
     */
    public HistoryList(String historysrl, String starsrl, String starmembersrl, String title, String text, String likecnt,
                       String replycnt, String profile, String sendtime, String btn, String[] img, String starname){
        this.mStrHistorySrl = historysrl;
        this.mStrStarSrl = starsrl;
        this.mStrStarMemberSrl = starmembersrl;
        this.mStrTitle = title;
        this.mStrText = text;
        this.mStrLikeCnt = likecnt;
        this.mStrReplyCnt = replycnt;
        this.mStrProfile= profile;
        this.mStrSendTime = sendtime;
        this.mStrBtn = btn;
        this.mArrayImg = img;
        this.mStrStarName = starname;
    }

    public String getStrHistorySrl() {
        return mStrHistorySrl;
    }

    /**
     * Setter parameters reuse the field names, so each assignment depends on the this. prefix.
     * Without it, the parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setStrHistorySrl(String mStrHistorySrl) {
        this.mStrHistorySrl = mStrHistorySrl;
    }

    public String getStrStarSrl() {
        return mStrStarSrl;
    }

    public void setStrStarSrl(String mStrStarSrl) {
        this.mStrStarSrl = mStrStarSrl;
    }

    public String getStrStarMemberSrl() {
        return mStrStarMemberSrl;
    }

    public void setStrStarMemberSrl(String mStrStarMemberSrl) {
        this.mStrStarMemberSrl = mStrStarMemberSrl;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String mStrTitle) {
        this.mStrTitle = mStrTitle;
    }

    public String getStrLikeCnt() {
        return mStrLikeCnt;
    }

    public void setStrLikeCnt(String mStrLikeCnt) {
        this.mStrLikeCnt = mStrLikeCnt;
    }

    public String getStrReplyCnt() {
        return mStrReplyCnt;
    }

    public void setStrReplyCnt(String mStrReplyCnt) {
        this.mStrReplyCnt = mStrReplyCnt;
    }

    public String getStrProfile() {
        return mStrProfile;
    }

    public void setStrProfile(String mStrProfile) {
        this.mStrProfile = mStrProfile;
    }

    public String getStrBtn() {
        return mStrBtn;
    }

    public void setStrBtn(String mStrBtn) {
        this.mStrBtn = mStrBtn;
    }

    public String getStrText() {
        return mStrText;
    }

    public void setStrText(String mStrText) {
        this.mStrText = mStrText;
    }

    public String[] getArrayImg() {
        return mArrayImg;
    }

    public void setArrayImg(String[] mArrayImg) {
        this.mArrayImg = mArrayImg;
    }

    public String getStrStarName() {
        return mStrStarName;
    }

    public void setStrStarName(String mStrStarName) {
        this.mStrStarName = mStrStarName;
    }

    public String getStrSendTime() {
        return mStrSendTime;
    }

    public void setStrSendTime(String mStrSendTime) {
        this.mStrSendTime = mStrSendTime;
    }
}
