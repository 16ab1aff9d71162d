/*
 * Holds one profile image entry: an index and a path, plus a check value and first/delete flags
 * when the five-argument constructor is used. Getter/setter pairs expose each field.
 */
package alsara.fanmaum.list;

public class SetProfileImageList {

    int mIntIDX;
    String mStrPath;
    int mIntCheck;
    boolean isFirst;
    boolean isDel;


    public SetProfileImageList(int index, String path, int check, boolean first, boolean del){
        this.mIntIDX = index;
        this.mStrPath = path;
        this.mIntCheck = check;
        this.isFirst = first;
        this.isDel = del;
    }

    /**
     * Leaves mIntCheck at 0 and both flags false, the Java defaults for unset int and boolean
     * fields.
     */
    public SetProfileImageList(int index, String path){
        this.mIntIDX = index;
        this.mStrPath = path;
    }


    public int getIntIDX() {
        return mIntIDX;
    }

    public void setIntIDX(int mIntIDX) {
        this.mIntIDX = mIntIDX;
    }

    public String getStrPath() {
        return mStrPath;
    }

    public void setStrPath(String mStrPath) {
        this.mStrPath = mStrPath;
    }

    public int getIntCheck() {
        return mIntCheck;
    }

    public void setIntCheck(int mIntCheck) {
        this.mIntCheck = mIntCheck;
    }

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * No this. prefix is needed here, because the parameter is named first while the field is
     * isFirst.
     */
    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean del) {
        isDel = del;
    }
}
