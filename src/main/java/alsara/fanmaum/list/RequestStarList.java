/*
 * Holds one star request row: standby serial, name, vote goal, current votes, icon, button value
 * and point. All are strings set by one constructor and exposed through getter/setter pairs.
 */
package alsara.fanmaum.list;

public class RequestStarList {

    String mStrStandBySrl;
    String mStrName;
    /**
     * Goal and current votes are strings, so progress needs parsing first. For example, goal "100"
     * and now "40" must become ints to give 40 of 100.
     */
    String mStrVoteGoal;
    String mStrVoteNow;
    String mStrIcon;
    String mStrBtn;
    String mStrPoint;

    /**
     * All seven arguments are Strings stored in the field order above, so a swapped pair still
     * compiles.
     */
    public RequestStarList(String standbysrl, String name, String votegoal, String votenow, String icon, String btn, String point){
        this.mStrStandBySrl = standbysrl;
        this.mStrName = name;
        this.mStrVoteGoal = votegoal;
        this.mStrVoteNow =votenow;
        this.mStrIcon = icon;
        this.mStrBtn = btn;
        this.mStrPoint = point;
    }

    public String getStrStandBySrl() {
        return mStrStandBySrl;
    }

    public void setStrStandBySrl(String strStandBySrl) {
        this.mStrStandBySrl = strStandBySrl;
    }

    public String getStrName() {
        return mStrName;
    }

    public void setStrName(String strName) {
        this.mStrName = strName;
    }

    public String getStrVoteGoal() {
        return mStrVoteGoal;
    }

    public void setStrVoteGoal(String strVoteGoal) {
        this.mStrVoteGoal = strVoteGoal;
    }

    public String getStrVoteNow() {
        return mStrVoteNow;
    }

    public void setStrVoteNow(String strVoteNow) {
        this.mStrVoteNow = strVoteNow;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        this.mStrIcon = strIcon;
    }

    public String getStrBtn() {
        return mStrBtn;
    }

    public void setStrBtn(String strBtn) {
        this.mStrBtn = strBtn;
    }

    public String getStrPoint() {
        return mStrPoint;
    }

    public void setStrPoint(String strPoint) {
        this.mStrPoint = strPoint;
    }
}
