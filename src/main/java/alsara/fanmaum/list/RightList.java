package alsara.fanmaum.list;

/**
 * One row of the right-hand star menu (star srl, name, fan count, icon URL, the "btn" flag, the
 * selected-star flag and its section title), or a notice header (title and time).
 */
public class RightList {

    String mStrStarsrl;
    String mStrName;
    String mStrFan;
    String mStrPath;
    String mStrSelect;
    boolean isDel;
    String mStrTitle;
    String mStrTime;

    public RightList(String starsrl, String name, String fan, String path, String select, boolean del, String title) {
        this.mStrStarsrl = starsrl;
        this.mStrName = name;
        this.mStrFan = fan;
        this.mStrPath = path;
        this.mStrSelect = select;
        this.isDel = del;
        this.mStrTitle = title;
    }

    /** 공지 제목과 시간 */
    public RightList(String title, String time) {
        this.mStrTitle = title;
        this.mStrTime = time;
    }

    public String getStarsrl() {
        return mStrStarsrl;
    }

    public String getName() {
        return mStrName;
    }

    public String getFan() {
        return mStrFan;
    }

    public String getPath() {
        return mStrPath;
    }

    public String getSelect() {
        return mStrSelect;
    }

    /** 선택된 (현재) 스타 */
    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean del) {
        this.isDel = del;
    }

    public String getTitle() {
        return mStrTitle;
    }

    public String getTime() {
        return mStrTime;
    }
}
