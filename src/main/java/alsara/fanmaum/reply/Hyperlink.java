/*
 * Holds a text span together with its start and end positions.
 */
package alsara.fanmaum.reply;

public class Hyperlink {
    public CharSequence textSpan;
    public int start;
    public int end;
}
