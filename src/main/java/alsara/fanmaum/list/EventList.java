/*
 * Holds one event row as six strings, all set together by the constructor and exposed through
 * getter/setter pairs. Nothing is parsed, so the end time and view count stay strings exactly as
 * given.
 */
package alsara.fanmaum.list;

public class EventList {

    String mStrSrl;
    String mStrTitle;
    String mStrType;
    String mStrIcon;
    String mStrEndtime;
    String mStrViewCnt;

    /**
     * Argument order is srl, title, type, icon, endtime, viewcnt. Since all six are String,
     * swapping two arguments still compiles.
     */
    public EventList(String srl, String title, String type, String icon, String endtime, String viewcnt) {
        this.mStrSrl = srl;
        this.mStrTitle = title;
        this.mStrType = type;
        this.mStrIcon = icon;
        this.mStrEndtime = endtime;
        this.mStrViewCnt = viewcnt;
    }

    public String getStrSrl() {
        return mStrSrl;
    }

    /**
     * Setter parameters share the field names, so only the this. prefix makes each assignment
     * reach the field.
     */
    public void setStrSrl(String mStrSrl) {
        this.mStrSrl = mStrSrl;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String mStrTitle) {
        this.mStrTitle = mStrTitle;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String mStrIcon) {
        this.mStrIcon = mStrIcon;
    }

    public String getStrEndtime() {
        return mStrEndtime;
    }

    public void setStrEndtime(String mStrEndtime) {
        this.mStrEndtime = mStrEndtime;
    }

    public String getStrViewCnt() {
        return mStrViewCnt;
    }

    public void setStrViewCnt(String mStrViewCnt) {
        this.mStrViewCnt = mStrViewCnt;
    }

    public String getStrType() {
        return mStrType;
    }

    public void setStrType(String mStrType) {
        this.mStrType = mStrType;
    }
}
