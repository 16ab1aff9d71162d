/*
 * Shows the images of a feed post, each entry coming from either a remote URL or a local file path
 * held in the item's category name. Items whose category serial is "1" are loaded through
 * ImageLoader, and when loading completes the bitmap is stored in mBitmap at the item's position
 * for the caller to use. Other items are local files that are decoded, resized, EXIF-rotated,
 * shown and cached in a BitmapLruCache keyed by path. Each bound row's close icon is tagged with
 * its position.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import alsara.fanmaum.R;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.utils.BitmapLruCache;
import alsara.fanmaum.utils.BitmapOption;

import java.io.IOException;
import java.util.ArrayList;

public class NewsFeedWriteInsertAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<NewsFeedList> mList = null;
    private LayoutInflater layout_In = null;
    /**
     * Downloaded bitmaps indexed by list position; there are six slots, so positions run 0 to 5,
     * and local-file items leave their slot null.
     */
    public Bitmap[] mBitmap = new Bitmap[6];
    int mArrayIDX;
    BitmapLruCache mLru;

    public NewsFeedWriteInsertAdapter(Context context, ArrayList<NewsFeedList> list)
    {
        mContext = context;
        mList = list;
        layout_In = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLru = new BitmapLruCache();
    }

    public void add(NewsFeedList data)
    {
        mList.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NewsFeedList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        ImageView mImgImage;
        ImageView mImgClose;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null ) {
            holder = new Holder();
            mArrayIDX = 0;
            convertView = layout_In.inflate(R.layout.list_newsfeedwrite, null);
            holder.mImgImage = (ImageView) convertView.findViewById(R.id.listwrite_img01);
            holder.mImgClose = (ImageView) convertView.findViewById(R.id.listwrite_img02);
            convertView.setTag(holder);
        }
        else holder = (Holder) convertView.getTag();

        final NewsFeedList newsfeed = mList.get(position);
        if (newsfeed != null) {

            // Serial "1" marks an entry whose category name is an image URL rather than a file
            // path.
            if (newsfeed.getStrCategorySrl().equals("1")) {
                ImageLoader.getInstance().displayImage(newsfeed.getStrCategoryName(), holder.mImgImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Runs after the download finishes and uses the position captured when
                        // this bind started.
                        mBitmap[position] = loadedImage;

                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
            else{
                // Here the category name is a local file path, and it also serves as the cache
                // key.
                Bitmap getBit = mLru.get(mList.get(position).getStrCategoryName());
                if(getBit == null) {
                    Bitmap image = BitmapOption.resizeBitmapImage(BitmapFactory.decodeFile(mList.get(position).getStrCategoryName()), 1000);
                    ExifInterface exif = null;
                    try {
                        exif = new ExifInterface(mList.get(position).getStrCategoryName());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the EXIF data could not be read, the orientation falls back to
                    // ORIENTATION_NORMAL.
                    int exifOrientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int exifDegree = BitmapOption.exifOrientationToDegrees(exifOrientation);
                    image = BitmapOption.rotate(image, exifDegree);
                    holder.mImgImage.setImageBitmap(image);
                    // Cached after rotation, so a later cache hit needs no decoding or rotating.
                    mLru.put(mList.get(position).getStrCategoryName(), image);
                }
                else{
                    holder.mImgImage.setImageBitmap(getBit);
                }

            }
        }
        // Set even for a null item, so the close icon always carries the current row position.
        holder.mImgClose.setTag(position);
        return convertView;
    }


}
