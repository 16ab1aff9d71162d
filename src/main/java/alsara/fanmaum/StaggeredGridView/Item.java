/*
 * Holds an image URL together with its height and width.
 */
package alsara.fanmaum.StaggeredGridView;

public class Item
{
	public String url;
	public int height;
	public int width;
}
