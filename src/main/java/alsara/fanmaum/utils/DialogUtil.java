/*
 * Shows and hides one non-cancelable progress dialog per instance, holding a looping frame
 * animation on a transparent window. The mProgress field is the shared state: showProgress creates
 * a dialog only while it is null, and dismissProgress clears it.
 */
package alsara.fanmaum.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import android.widget.ImageView;

import alsara.fanmaum.R;
import alsara.fanmaum.info.AlsaraSetting;

public class DialogUtil {

    private Dialog mProgress;

    public void showProgress(Context mCon){
        if(mProgress == null){
            mProgress = new Dialog(mCon);
            mProgress.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // The keypad setting decides whether the soft keyboard is asked to stay visible while
            // the dialog is up.
            if (AlsaraSetting.getKEYPAD_INFO(mCon)) {
                mProgress.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            final ImageView imgView = new ImageView(mCon);
            imgView.setBackgroundResource(R.anim.progress_loading);

            mProgress.setContentView(imgView);
            // The post delays start until the view is attached. The stop before it makes the
            // animation restart from its first frame.
            imgView.post(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable animation = (AnimationDrawable)imgView.getBackground();
                    animation.stop();
                    animation.start();
                }
            });
            mProgress.setCancelable(false);
            mProgress.show();
        }
    }

    public void dismissProgress(){
        if(mProgress != null){
            // If the dialog exists but is not showing, the field is kept, so a later showProgress
            // call does nothing.
            if(mProgress.isShowing()){
                mProgress.dismiss();
                mProgress = null;
            }
        }
    }
}
