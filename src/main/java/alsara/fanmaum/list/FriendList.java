/*
 * Holds a member serial, nick and icon string for one friend row, all set by the constructor and
 * exposed through getter/setter pairs without checks.
 */
package alsara.fanmaum.list;

public class FriendList {
    String mStrMemberSrl;
    String mStrNick;
    String mStrIcon;

    /**
     * Arguments are stored in the order membersrl, nick, icon.
     */
    public FriendList(String membersrl, String nick, String icon){
        this.mStrMemberSrl = membersrl;
        this.mStrNick = nick;
        this.mStrIcon = icon;
    }

    public String getStrIcon() {
        return mStrIcon;
    }

    public void setStrIcon(String strIcon) {
        this.mStrIcon = strIcon;
    }

    public String getStrNick() {
        return mStrNick;
    }

    public void setStrNick(String strNick) {
        this.mStrNick = strNick;
    }

    public String getStrMemberSrl() {
        return mStrMemberSrl;
    }

    public void setStrMemberSrl(String strMemberSrl) {
        this.mStrMemberSrl = strMemberSrl;
    }
}
