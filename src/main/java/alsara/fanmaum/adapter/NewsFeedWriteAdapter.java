/*
 * Shows locally picked images by file path, each with a close icon tagged with its position. On a
 * cache miss getView decodes the file, resizes it through BitmapOption.resizeBitmapImage with
 * 1000, reads the EXIF orientation, and rotates the bitmap by the matching degrees. It then shows
 * the bitmap and stores it in a BitmapLruCache keyed by path, so later binds of that path reuse
 * it. add appends a path and refreshes the view.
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

import alsara.fanmaum.R;
import alsara.fanmaum.utils.BitmapLruCache;
import alsara.fanmaum.utils.BitmapOption;

import java.io.IOException;
import java.util.ArrayList;

public class NewsFeedWriteAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * File paths of the images; the caller's list object is kept, so add changes it too.
     */
    private ArrayList<String> mList = null;
    private LayoutInflater layout_In = null;
    BitmapLruCache mLru;

    public NewsFeedWriteAdapter(Context context, ArrayList<String> list)
    {
        mContext = context;
        mList = list;
        layout_In = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLru = new BitmapLruCache();
    }

    public void add(String data)
    {
        mList.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    public class Holder {
        ImageView mImgImage;
        ImageView mImgClose;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null ) {
            holder = new Holder();
            convertView = layout_In.inflate(R.layout.list_newsfeedwrite, null);
            holder.mImgImage = (ImageView) convertView.findViewById(R.id.listwrite_img01);
            holder.mImgClose = (ImageView) convertView.findViewById(R.id.listwrite_img02);
            convertView.setTag(holder);
        }
        else holder = (Holder) convertView.getTag();

        String lockList = mList.get(position);
        // A null path leaves a recycled view's previous image and tag in place.
        if (lockList != null) {

            Bitmap getBit = mLru.get(lockList);
            if(getBit == null) {
                // Decoding runs on the calling thread inside getView, but only when the path is
                // not cached.
                Bitmap image = BitmapOption.resizeBitmapImage(BitmapFactory.decodeFile(lockList), 1000);
                ExifInterface exif = null;
                try {
                    // If the EXIF data cannot be read, exif stays null and the orientation falls
                    // back to ORIENTATION_NORMAL.
                    exif = new ExifInterface(lockList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int exifOrientation = exif != null
                        ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        : ExifInterface.ORIENTATION_NORMAL;
                int exifDegree = BitmapOption.exifOrientationToDegrees(exifOrientation);
                image = BitmapOption.rotate(image, exifDegree);
                holder.mImgImage.setImageBitmap(image);
                // Cached after rotation, so a cache hit is shown as is, without rotating again.
                mLru.put(lockList, image);
            }
            else{
                holder.mImgImage.setImageBitmap(getBit);
            }
            // Only the position tag is set on the close icon; no listener is attached to it here.
            holder.mImgClose.setTag(position);

        }
        return convertView;
    }
}
