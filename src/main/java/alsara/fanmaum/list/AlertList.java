/*
 * Holds one alert row as plain strings. A seven-argument constructor fills the core fields, and a
 * nine-argument one also fills a name and a heart value. Getter/setter pairs then read or replace
 * each field. No value is checked or converted; each is stored exactly as given, null included.
 */
package alsara.fanmaum.list;

public class AlertList {

    /**
     * Fields are package-private, so classes in this package can read and write them directly
     * without going through the setters.
     */
    String mStrType;
    String mStrBoard;
    String mStrSrl;
    String mStrTitle;
    String mStrNick;
    String mStrIcon;
    String mStrTime;
    String mStrName;
    String mStrHeart;

    /**
     * Leaves mStrName and mStrHeart null, so getStrName and getStrHeart return null for objects
     * built here.
     */
    public AlertList(String type, String board, String srl, String title, String nick, String icon, String time) {
        this.mStrType = type;
        this.mStrBoard = board;
        this.mStrSrl = srl;
        this.mStrTitle = title;
        this.mStrNick = nick;
        this.mStrIcon = icon;
        this.mStrTime = time;
    }

    /**
     * Same as the seven-argument form, with name and heart stored after time in that order.
     */
    public AlertList(String type, String board, String srl, String title, String nick, String icon, String time, String name, String heart) {
        this.mStrType = type;
        this.mStrBoard = board;
        this.mStrSrl = srl;
        this.mStrTitle = title;
        this.mStrNick = nick;
        this.mStrIcon = icon;
        this.mStrTime = time;
        this.mStrName = name;
        this.mStrHeart = heart;
    }

    public String getStrName() {
        return mStrName;
    }

    public void setStrName(String strName) {
        mStrName = strName;
    }

    public String getStrHeart() {
        return mStrHeart;
    }

    public void setStrHeart(String strHeart) {
        mStrHeart = strHeart;
    }

    public String getStrType() {
        return mStrType;
    }

    public void setStrType(String strType) {
        mStrType = strType;
    }

    public String getStrBoard() {
        return mStrBoard;
    }

    public void setStrBoard(String strBoard) {
        mStrBoard = strBoard;
    }

    public String getStrSrl() {
        return mStrSrl;
    }

    public void setStrSrl(String strSrl) {
        mStrSrl = strSrl;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String strTitle) {
        mStrTitle = strTitle;
    }

    public String getStrNick() {
        return mStrNick;
    }

    public void setStrNick(String strNick) {
        mStrNick = strNick;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        mStrIcon = strIcon;
    }

    public String getStrTime() {
        return mStrTime;
    }

    public void setStrTime(String strTime) {
        mStrTime = strTime;
    }
}
