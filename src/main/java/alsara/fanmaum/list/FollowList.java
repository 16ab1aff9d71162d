/*
 * Holds one follow row as strings. A five-argument constructor fills the member serial, nick,
 * icon, address and button value, and a six-argument one also fills a title. Getter/setter pairs
 * expose each field without checks.
 */
package alsara.fanmaum.list;

public class FollowList {

    String mStrMemberSrl;
    String mStrNick;
    String mStrIcon;
    String mStrAddress;
    String mStrBtn;
    String mStrTitle;

    /**
     * mStrTitle stays null with this constructor, so getStrTitle returns null for such objects.
     */
    public FollowList(String membersrl, String nick, String icon, String address, String btn){
        this.mStrMemberSrl = membersrl;
        this.mStrNick = nick;
        this.mStrIcon = icon;
        this.mStrAddress = address;
        this.mStrBtn = btn;
    }

    public FollowList(String membersrl, String nick, String icon, String address, String btn, String title){
        this.mStrMemberSrl = membersrl;
        this.mStrNick = nick;
        this.mStrIcon = icon;
        this.mStrAddress = address;
        this.mStrBtn = btn;
        this.mStrTitle = title;
    }

    public String getStrMemberSrl() {
        return mStrMemberSrl;
    }

    public void setStrMemberSrl(String strMemberSrl) {
        this.mStrMemberSrl = strMemberSrl;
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

    public String getStrAddress() {
        return mStrAddress;
    }

    public void setStrAddress(String strAddress) {
        this.mStrAddress = strAddress;
    }

    public String getStrBtn() {
        return mStrBtn;
    }

    public void setStrBtn(String strBtn) {
        this.mStrBtn = strBtn;
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    /**
     * The parameter shadows the field, so the this. prefix is needed for the assignment to reach
     * it.
     */
    public void setStrTitle(String mStrTitle) {
        this.mStrTitle = mStrTitle;
    }
}
