package alsara.fanmaum.tag;

/**
 * A tag of a TagCloudLinkView: an id chosen by the caller and the text shown.
 */
public class Tag {

    int mIntId;
    String mStrText;

    public Tag(int id, String text) {
        this.mIntId = id;
        this.mStrText = text;
    }

    public int getId() {
        return mIntId;
    }

    public String getText() {
        return mStrText;
    }
}
