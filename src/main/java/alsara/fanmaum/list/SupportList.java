/*
 * Holds one row of String values. Six constructors each fill a different subset of the fifteen
 * fields and leave the others null. Overloads are told apart only by argument count, and in one
 * case by a trailing int, so each call must pass its Strings in exactly that constructor's order.
 * Getters and setters store and return the references with no checks.
 */
package alsara.fanmaum.list;

public class SupportList {


    String mStrStarSrl;
    String mStrMemberSrl;
    String mStrMemberName;
    /**
     * Set only by the four-String constructor or its setter.
     */
    String mStrSelect;
    String mStrNick;
    String mStrHeart;
    String mStrIcon;
    String mStrSupportSrl;
    String mStrTitle;
    String mStrHeartGoal;
    String mStrHeartNow;
    String mStrEndTime;
    String mStrIsReady;
    /**
     * Filled by the nine- and ten-String constructors, or the setter.
     */
    String mStrType;
    String mStrStarName;


    /**
     * Four-String form: sets star serial, member serial, member name and select, and everything
     * else stays null.
     */
    public SupportList(String srl,String membersrl,String membername,String select){
        this.mStrStarSrl=srl;
        this.mStrMemberSrl=membersrl;
        this.mStrMemberName=membername;
        this.mStrSelect=select;
    }
    /**
     * Nine-String form. The starmembersrl argument is stored in mStrMemberSrl, the same field the
     * other forms use for a member serial. Star name, nick, heart, select and ready stay null.
     */
    public SupportList(String supportsrl,String starsrl,String starmembersrl,String title,String heartgoal, String heartnow,String icon,String endtime,String type){

        this.mStrSupportSrl=supportsrl;
        this.mStrStarSrl=starsrl;
        this.mStrMemberSrl=starmembersrl;
        this.mStrTitle=title;
        this.mStrHeartGoal=heartgoal;
        this.mStrHeartNow=heartnow;
        this.mStrIcon=icon;
        this.mStrEndTime=endtime;
        this.mStrType=type;
    }
    /**
     * Same as the nine-String form except that starname is inserted before type. Passing nine
     * arguments picks the other overload and leaves star name null.
     */
    public SupportList(String supportsrl,String starsrl,String starmembersrl,String title,String heartgoal, String heartnow,String icon,String endtime,String starname,String type){

        this.mStrSupportSrl=supportsrl;
        this.mStrStarSrl=starsrl;
        this.mStrMemberSrl=starmembersrl;
        this.mStrTitle=title;
        this.mStrHeartGoal=heartgoal;
        this.mStrHeartNow=heartnow;
        this.mStrIcon=icon;
        this.mStrEndTime=endtime;
        this.mStrStarName=starname;
        this.mStrType=type;
    }

    public String getStrSupportSrl() {
        return mStrSupportSrl;
    }

    public void setStrSupportSrl(String mStrSupportSrl) {
        this.mStrSupportSrl = mStrSupportSrl;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String mStrTitle) {
        this.mStrTitle = mStrTitle;
    }

    public String getStrHeartGoal() {
        return mStrHeartGoal;
    }

    public void setStrHeartGoal(String mStrHeartGoal) {
        this.mStrHeartGoal = mStrHeartGoal;
    }

    public String getStrHeartNow() {
        return mStrHeartNow;
    }

    public void setStrHeartNow(String mStrHeartNow) {
        this.mStrHeartNow = mStrHeartNow;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String mStrIcon) {
        this.mStrIcon = mStrIcon;
    }

    public String getStrEndTime() {
        return mStrEndTime;
    }

    public void setStrEndTime(String mStrEndTime) {
        this.mStrEndTime = mStrEndTime;
    }

    public String getStrStarSrl() {
        return mStrStarSrl;
    }

    public void setStrStarSrl(String mStrStarSrl) {
        this.mStrStarSrl = mStrStarSrl;
    }

    public String getStrMemberSrl() {
        return mStrMemberSrl;
    }

    public void setStrMemberSrl(String mStrMemberSrl) {
        this.mStrMemberSrl = mStrMemberSrl;
    }

    public String getStrMemberName() {
        return mStrMemberName;
    }

    public void setStrMemberName(String mStrMemberName) {
        this.mStrMemberName = mStrMemberName;
    }

    public String getStrStarName() {
        return mStrStarName;
    }

    public void setStrStarName(String mStrStarName) {
        this.mStrStarName = mStrStarName;
    }

    public String getStrSelect() {
        return mStrSelect;
    }

    public void setStrSelect(String strSelect) {
        mStrSelect = strSelect;
    }

    public String getStrType() {
        return mStrType;
    }

    public void setStrType(String mStrType) {
        this.mStrType = mStrType;
    }

    /**
     * The trailing int separates this from the four-String constructor at the top. With it, the
     * first String fills mStrMemberSrl rather than mStrStarSrl, and nick, heart and icon are set.
     */
    public SupportList(String srl,String nick,String heart,String icon,int etc){
        this.mStrMemberSrl=srl;
        this.mStrNick=nick;
        this.mStrHeart=heart;
        this.mStrIcon=icon;
    }

    public String getStrNick() {
        return mStrNick;
    }

    public void setStrNick(String strNick) {
        mStrNick = strNick;
    }

    public String getStrHeart() {
        return mStrHeart;
    }

    public void setStrHeart(String strHeart) {
        mStrHeart = strHeart;
    }

    /**
     * Six-String form with no ready value, so mStrIsReady stays null. Code calling getStrIsReady
     * must handle null for rows built here.
     */
    public SupportList(String srl,String title,String heartgoal,String heartnow,String icon,String end){
        this.mStrSupportSrl=srl;
        this.mStrTitle=title;
        this.mStrHeartGoal=heartgoal;
        this.mStrHeartNow=heartnow;
        this.mStrIcon=icon;
        this.mStrEndTime=end;

    }

    /**
     * Matches the six-String form but also stores isready, passed as the seventh argument.
     */
    public SupportList(String srl,String title,String heartgoal,String heartnow,String icon,String end,String isready){
        this.mStrSupportSrl=srl;
        this.mStrTitle=title;
        this.mStrHeartGoal=heartgoal;
        this.mStrHeartNow=heartnow;
        this.mStrIcon=icon;
        this.mStrEndTime=end;
        this.mStrIsReady=isready;

    }

    public String getStrIsReady() {
        return mStrIsReady;
    }

    public void setStrIsReady(String strIsReady) {
        mStrIsReady = strIsReady;
    }
}
