/*
 * An empty class: it declares no fields, constructors or methods.
 */
package alsara.fanmaum.list;

public class ReplyList {
}
