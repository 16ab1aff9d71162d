/*
 * Writes a bitmap as a JPEG at quality 100 to the path made by joining the directory and file name
 * strings. Errors are printed and swallowed, so the caller gets no signal of failure.
 */
package alsara.fanmaum.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapSave {

    public static void SaveBitmapToFileCache(Context mCon, Bitmap bitmap, String strFilePath, String filename){

        OutputStream out = null;
        Utils.makeDir(mCon);
        // The two strings are joined as they are, so strFilePath must end with a separator.
        File fileCacheItem = new File(strFilePath + filename);
        try {
            fileCacheItem.createNewFile();
            out = new FileOutputStream(fileCacheItem);

            // With a null bitmap the file is still created or truncated, and is left empty.
            if(bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(out != null){
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
