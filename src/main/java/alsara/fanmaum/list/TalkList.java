/*
 * Holds one talk message as six Strings, all set at once by the single constructor and exposed
 * through plain getters and setters.
 */
package alsara.fanmaum.list;

public class TalkList {
    String mStrIcon;
    String mStrNick;
    String mStrText;
    String mStrDate;
    String mStrMemberSrl;
    /**
     * A String rather than a boolean, so callers must compare its text; no parsing happens here.
     */
    String isMe;

    /**
     * Arguments map to fields in the order given. Since all are Strings, a swapped pair still
     * compiles and only shows at runtime.
     */
    public TalkList(String icon, String nick, String text, String date, String membersrl, String me){

        this.mStrIcon=icon;
        this.mStrNick=nick;
        this.mStrText=text;
        this.mStrDate=date;
        this.mStrMemberSrl=membersrl;
        this.isMe=me;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        mStrIcon = strIcon;
    }

    public String getStrNick() {
        return mStrNick;
    }

    public void setStrNick(String strNick) {
        mStrNick = strNick;
    }

    public String getStrText() {
        return mStrText;
    }

    public void setStrText(String strText) {
        mStrText = strText;
    }

    public String getStrDate() {
        return mStrDate;
    }

    public void setStrDate(String strDate) {
        mStrDate = strDate;
    }

    public String getStrMemberSrl() {
        return mStrMemberSrl;
    }

    public void setStrMemberSrl(String strMemberSrl) {
        mStrMemberSrl = strMemberSrl;
    }

    public String getIsMe() {
        return isMe;
    }

    public void setIsMe(String isMe) {
        this.isMe = isMe;
    }
}
