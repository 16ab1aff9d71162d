/*
 * Pairs a message with a mention array. Both are set once in the constructor and only read
 * afterward, since there are no setters.
 */
package alsara.fanmaum.list;

public class MyResultList {
    String mStrMsg;
    String[] mStrMention;

    public MyResultList(String msg, String[] mention){
        this.mStrMsg = msg;
        this.mStrMention = mention;
    }

    public String getStrMsg() {
        return mStrMsg;
    }

    public String[] getStrMention(){
        return mStrMention;
    }
}
