/*
 * Binds chat messages to rows that hold two mirrored layouts, exactly one of which is made
 * visible. When getIsMe() equals "0", layout02 is used and its profile image gets mMeClick; any
 * other value uses layout01 with mYouClick. A date header row is shown at position 0 and wherever
 * the first eight characters of a message's date differ from the previous message's date. Each
 * profile image is tagged with its position, so the shared click listeners can tell which message
 * was tapped.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.TalkList;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class TalkAdapter extends BaseAdapter {
	 private ArrayList<TalkList> mList = null;
	 private LayoutInflater layout_In = null;
	 Context mContext;
	 /**
	  * Attached to mImgProfile01 in each row that uses layout01.
	  */
	 View.OnClickListener mYouClick;
	 /**
	  * Attached to mImgProfile02 in each row that uses layout02.
	  */
	 View.OnClickListener mMeClick;

	 public TalkAdapter (Context c, ArrayList<TalkList> list, View.OnClickListener click,View.OnClickListener meclick) {
	  mContext = c;
	  mList = list;
	  layout_In = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  mYouClick = click;
	  mMeClick = meclick;
	 }
	 /**
	  * Appends to the caller's list and notifies the view, which also rechecks the date header of
	  * the new last row.
	  */
	 public void add(TalkList data) {
	  mList.add(data);
	  notifyDataSetChanged();
	 }
	 public int getCount() {
	  return mList.size();
	 }

	 public TalkList getItem(int position) {
	  return mList.get(position);
	 }

	 public long getItemId(int position) {
	  return 0;
	 }

	 public View getView(int position, View convertview, ViewGroup parent) {
		  final Holder holder;

		  // Inflation and lookups run only for a new row; recycled rows reuse the Holder from
		  // their tag.
		  if (convertview == null) {
			  holder = new Holder();
			  convertview = layout_In.inflate(R.layout.list_msg, null);
			  
			  holder.mLayout01 = 	(RelativeLayout) convertview.findViewById(R.id.listmsg_layout01);
			  holder.mLayout02 = 	(RelativeLayout) convertview.findViewById(R.id.listmsg_layout02);
			  holder.mLayoutDate = 	(RelativeLayout) convertview.findViewById(R.id.listmsg_datelayout);
			  holder.mTvDatetitle = (TextView) convertview.findViewById(R.id.listmsg_tvdate01);
			  holder.mImgProfile01=(FadeInRoundedImageView) convertview.findViewById(R.id.listmsg_img01);
			  holder.mImgProfile02=(FadeInRoundedImageView) convertview.findViewById(R.id.listmsg_img02);
			  
			  holder.mTvNick01 = 		(TextView) convertview.findViewById(R.id.listmsg_tvnick01);
			  holder.mTvNick02 = 		(TextView) convertview.findViewById(R.id.listmsg_tvnick02);
			  holder.mTvText01 = 		(TextView) convertview.findViewById(R.id.listmsg_tvtext01);
			  holder.mTvText02 = 		(TextView) convertview.findViewById(R.id.listmsg_tvtext02);
			  holder.mTvDate01 = 		(TextView) convertview.findViewById(R.id.listmsg_tvtime01);
			  holder.mTvDate02 = 		(TextView) convertview.findViewById(R.id.listmsg_tvtime02);
			  convertview.setTag(holder);
		  } else {
			  holder = (Holder) convertview.getTag();
		  }
		  TalkList msg = mList.get(position);
		  if(msg!=null){
			  // the date header is shown only where the day changes from the previous message
			  if(position>0){
				  // Each date string needs at least eight characters; a shorter one throws
				  // StringIndexOutOfBoundsException here.
				  if(mList.get(position-1).getStrDate().substring(0,8).equals(mList.get(position).getStrDate().substring(0,8))){
					  holder.mLayoutDate.setVisibility(View.GONE);
				  }else{
					  holder.mLayoutDate.setVisibility(View.VISIBLE);
				  }
			  }else{
				  // The first message always shows its header because it has no predecessor to
				  // compare with.
				  holder.mLayoutDate.setVisibility(View.VISIBLE);
			  }
			  // The header text is set even when the header is hidden, so a recycled row never
			  // shows a stale date once it becomes visible.
			  holder.mTvDatetitle.setText(Utils.onChangeYearMonthDate(mContext,msg.getStrDate()));
			  // getIsMe() must not be null here, or equals throws.
			  if(msg.getIsMe().equals("0")){
				  holder.mLayout01.setVisibility(View.GONE);
				  holder.mLayout02.setVisibility(View.VISIBLE);
				
				  // A "null" icon decodes the bundled default image from resources on every bind;
				  // this side uses profile_basic02.
				  if(msg.getStrIcon().contains("null")){
					  Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic02);
					  holder.mImgProfile02.setImageBitmap(bm);
				  }else{
					  ImageLoader.getInstance().displayImage(msg.getStrIcon(), holder.mImgProfile02);
				  }
				  holder.mTvDate02.setText(Utils.getMessageTime(mContext,msg.getStrDate(),true));
				  holder.mTvText02.setText(msg.getStrText());
				  holder.mTvNick02.setText(msg.getStrNick());
				  // The tag is rewritten on every bind because a recycled view still carries its
				  // previous position.
				  holder.mImgProfile02.setTag(position);
				  holder.mImgProfile02.setOnClickListener(mMeClick);
			  }else{
				  holder.mLayout01.setVisibility(View.VISIBLE);
				  holder.mLayout02.setVisibility(View.GONE);
				  
				  // The mirrored side uses profile_basic01 as its default image.
				  if(msg.getStrIcon().contains("null")){
					  Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic01);
					  holder.mImgProfile01.setImageBitmap(bm);
				  }else{
					  ImageLoader.getInstance().displayImage(msg.getStrIcon(), holder.mImgProfile01);
				  }
				  holder.mImgProfile01.setTag(position);
				  holder.mImgProfile01.setOnClickListener(mYouClick);
				  holder.mTvDate01.setText(Utils.getMessageTime(mContext,msg.getStrDate(),true));
				  holder.mTvText01.setText(msg.getStrText());
				  holder.mTvNick01.setText(msg.getStrNick());
			  }
		  }
		  return convertview;
	 }

	 public class Holder {
		 RelativeLayout mLayout01,mLayout02,mLayoutDate;
		 TextView mTvDatetitle,mTvNick01,mTvNick02,mTvText01,mTvText02,mTvDate01,mTvDate02;
		 FadeInRoundedImageView mImgProfile01,mImgProfile02;
	 }

}
