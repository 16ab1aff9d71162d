/*
 * Holds one row of a ranked list as Strings. Three constructors each fill a different subset of
 * the ten fields and leave the rest null. Callers then read or change values through getters and
 * setters that do no checking or conversion.
 */
package alsara.fanmaum.list;

public class StarAllLoveList {

    /**
     * Every field is a String, including rank, love point and total, so any numeric use needs
     * parsing by the caller.
     */
    String mStrMemberSrl;
    String mStrNick;
    String mStrLovePoint;
    String mStrIcon;
    String mStrSearchNick;
    String mStrRank;
    String mStrName;
    String mStrStarSrl;
    String mStrTotal;
    String mStrMyIcon;




    /**
     * Sets lovepoint, name, icon, starsrl, rank, total and myicon, while the member serial, nick
     * and search nick fields stay null. The trailing int is what tells this overload apart from
     * the seven-String one below, so callers choose it by passing any int.
     */
    public StarAllLoveList(String lovepoint,String name,String icon,String starsrl,String rank,String total,String myicon,int etc){

        this.mStrLovePoint=lovepoint;
        this.mStrName=name;
        this.mStrIcon=icon;
        this.mStrStarSrl=starsrl;
        this.mStrRank=rank;
        this.mStrTotal=total;
        this.mStrMyIcon=myicon;

    }
    /**
     * Takes seven Strings with rank first, in a different order from the one above. Because every
     * argument is a String, swapping two of them still compiles, so the argument order must match
     * this list exactly.
     */
    public StarAllLoveList(String rank,String membersrl,String nick,String lovepoint,String icon,String searchnick,String total){
        this.mStrRank=rank;
        this.mStrMemberSrl=membersrl;
        this.mStrNick=nick;
        this.mStrLovePoint=lovepoint;
        this.mStrIcon=icon;
        this.mStrSearchNick=searchnick;
        this.mStrTotal=total;

    }


    /**
     * Here rank arrives as an int and is stored as its decimal text, so a rank of 3 becomes "3".
     * Name, starsrl, total and myicon stay null.
     */
    public StarAllLoveList(String membersrl,String nick,String lovepoint, String icon,String searchnick, int rank){

        this.mStrMemberSrl=membersrl;
        this.mStrNick=nick;
        this.mStrLovePoint=lovepoint;
        this.mStrIcon=icon;
        this.mStrSearchNick=searchnick;
        this.mStrRank= String.valueOf(rank);
    }


    public String getStrMemberSrl() {
        return mStrMemberSrl;
    }

    public void setStrMemberSrl(String strMemberSrl) {
        mStrMemberSrl = strMemberSrl;
    }

    public String getStrNick() {
        return mStrNick;
    }

    public void setStrNick(String strNick) {
        mStrNick = strNick;
    }

    public String getStrLovePoint() {
        return mStrLovePoint;
    }

    public void setStrLovePoint(String mStrLovePoint) {
        this.mStrLovePoint = mStrLovePoint;
    }

    public String getStrName() {
        return mStrName;
    }

    public void setStrName(String mStrName) {
        this.mStrName = mStrName;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String mStrIcon) {
        this.mStrIcon = mStrIcon;
    }

    public String getStrStarSrl() {
        return mStrStarSrl;
    }

    public void setStrStarSrl(String mStrStarSrl) {
        this.mStrStarSrl = mStrStarSrl;
    }

    public String getStrRank() {
        return mStrRank;
    }

    public void setStrRank(String mStrRank) {
        this.mStrRank = mStrRank;
    }

    public String getStrTotal() {
        return mStrTotal;
    }

    public void setStrTotal(String mStrTotal) {
        this.mStrTotal = mStrTotal;
    }

    public String getStrSearchNick() {
        return mStrSearchNick;
    }

    public void setStrSearchNick(String strSearchNick) {
        mStrSearchNick = strSearchNick;
    }

    public String getStrMyIcon() {
        return mStrMyIcon;
    }

    public void setStrMyIcon(String strMyIcon) {
        mStrMyIcon = strMyIcon;
    }
}
