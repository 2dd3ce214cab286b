/*
 * Backs a chat list with two message lists: every added entry goes into the full list, and entries
 * whose user type is 1 or 2 also go into a second list. showMessage picks which list getCount,
 * getItem and getView read. addMessage inserts at the head or the tail, caps the full list and
 * then redraws. getView recycles rows through ViewHolder, whose resetData shows either the left or
 * the right set of views and returns the name, message, icon and time views that getView then
 * fills.
 */
package com.widget.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmenix.ChatEntity;
import com.melmenix.GifCtrl.GifTextView;
import com.welmetec.R;
import com.utils.ImageSpanUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatViewAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	/**
	 * Every message in display order; only this list is trimmed when it grows long.
	 */
	private List<ChatEntity>  listAllMsg;
	private List<ChatEntity>  listTeacherMsg;
	/**
	 * Chooses the list that getCount and getItem read; true, the default, means the full list.
	 */
	private boolean    bShowAllMsg;
	private Context    context;	

	public ChatViewAdapter(Context context)
	{	this.context = context;
		inflater = LayoutInflater.from(context);
		listAllMsg = new ArrayList<ChatEntity>();  
		listTeacherMsg = new ArrayList<ChatEntity>(); 
		bShowAllMsg    = true;
	}
	
	/**
	 * bHeader true inserts at index 0 of each list the message belongs to, and false appends;
	 * every call ends with a redraw.
	 */
	public void addMessage(ChatEntity message, Boolean bHeader)
	{
		if(bHeader)
		{
			listAllMsg.add(0, message); 
			if(message.getUserType() == 1 || message.getUserType() == 2)
			{
				listTeacherMsg.add(0, message);
			}
		}
		else
		{
			listAllMsg.add(listAllMsg.size(), message); 
			if(message.getUserType() == 1 || message.getUserType() == 2)
			{
				listTeacherMsg.add(listTeacherMsg.size(), message);
			}
		}
		// At 3000 entries, 500 are removed from the end opposite the insertion: after an append
		// reaching 3000, indices 0 to 499 go and 2500 remain, while after a head insert the last
		// 500 go.
		int MaxLines = 3000;
		if(listAllMsg.size() >= MaxLines)
		{   
			int nStart = 0;
			int nEnd   = 0;
			if(bHeader)
			{
				nStart = listAllMsg.size() - 500;
				nEnd   = listAllMsg.size();
			}
			else
			{
				nStart = 0;
				nEnd   = MaxLines/6;
			}
			// remove from the end of the range so earlier indices stay valid
			for(int i=nEnd-1;i >=nStart;i--)
			{
				listAllMsg.remove(i);
			}
		}
		notifyDataSetChanged();
	}
	
	public void showMessage(boolean bAllMsg)
	{
		bShowAllMsg = bAllMsg;
		notifyDataSetChanged();
	}

	public void clearAllMessage()
	{
		listAllMsg.clear();
		listTeacherMsg.clear();
		notifyDataSetChanged();
	}
		
	@Override
	public int getCount()
	{
		return (bShowAllMsg ? listAllMsg.size() : listTeacherMsg.size());
	}
	@Override
	public Object getItem(int position) 
	{
		return (bShowAllMsg ? listAllMsg.get(position) : listTeacherMsg.get(position));
	}
	
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ChatEntity  chatEntity = (ChatEntity)getItem(position); 
		// User type -1 selects the right-hand views, and any other type the left-hand ones.
		boolean isComMsg = chatEntity.getUserType() != -1;
		
		//对于VO复用 他的View
		ViewHolder viewHolder;
		// A recycled row carries its ViewHolder as tag, so child lookups happen only when a row is
		// inflated.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.chat_listview_item_, parent,
					false);

			viewHolder = new ViewHolder(convertView.findViewById(R.id.leftname),convertView
					.findViewById(R.id.leftmessage), convertView.findViewById(R.id.rightname),
					convertView.findViewById(R.id.rightmessage), convertView.findViewById(R.id.midTime),
					convertView.findViewById(R.id.leftVipIcon),convertView.findViewById(R.id.rightVipIcon));
			convertView.setTag(viewHolder);
		}
		
		/**是否显示时间**/
		View[] objView = viewHolder.resetData(isComMsg);
		TextView txtName = (TextView)objView[0];
		GifTextView txtMsg = (GifTextView)objView[1];
		ImageView userIcon = (ImageView)objView[2];
		TextView txtTime = (TextView)objView[3];
		
		// Types 1 and 2 share a blue name color; all others are green.
		if(chatEntity.getUserType() == 1){//老师颜色
			txtName.setTextColor(Color.rgb(60, 130, 196));
		}else if (chatEntity.getUserType() == 2) {
			txtName.setTextColor(Color.rgb(60, 130, 196));
		} else {//学生颜色
			txtName.setTextColor(Color.rgb(0, 153, 0));
		}
		
		txtName.setText(chatEntity.getsName());

		String strMsg = chatEntity.getContent();
		// The time shows only at positions 0, 3, 6 and so on, and only when it is non-empty.
		if(position % 3 == 0 && !chatEntity.getTime().isEmpty())
		{
			txtTime.setText(chatEntity.getTime());
			txtTime.setVisibility(View.VISIBLE);
		}
		// Picture markup is checked before animated markup, then plain text; the animated branch
		// hands the span and its AnimationDrawable to the view and clears the bubble background
		// that resetData set.
		if(ImageSpanUtil.isHasPic(strMsg))
		{
			txtMsg.setText( ImageSpanUtil.getPicSpannableString(context, strMsg));
		}
		else if(ImageSpanUtil.isHasGif(strMsg))//swf格式图片
		{
			Object[] obj = ImageSpanUtil.getGifSpannableString(context, strMsg);
			txtMsg.setGifSpannableString((SpannableString)obj[0], (AnimationDrawable)obj[1]);
			txtMsg.setBackgroundDrawable(null);
		}
		else
		{
			txtMsg.setText(strMsg);//直接显示文本
		}
		/**非VIP或SVIP用户不显示图标或表情**/
		if(chatEntity.getUserAccountType() == 0){
			if(isComMsg){//非VIP或SVIP用户不显示图标或表情
				userIcon.setVisibility(View.GONE);
			}else{
				userIcon.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtName.getLayoutParams();
				lp.addRule(RelativeLayout.LEFT_OF,0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
				txtName.setLayoutParams(lp);
			}
		}else if(chatEntity.getUserAccountType() == 1){
			userIcon.setImageResource(R.drawable.vip_icon);
		}else if(chatEntity.getUserAccountType() == 2){
			// Type 3 uses the same badge drawable as type 2.
			userIcon.setImageResource(R.drawable.svip_icon);
		}else if(chatEntity.getUserAccountType() == 3){
			userIcon.setImageResource(R.drawable.svip_icon);
		}
		return convertView;		
	}
	
	/**
	 * Holds one row's left, right and time views plus the right name's LEFT_OF and
	 * ALIGN_PARENT_RIGHT values as inflated, so resetData can restore them after getView changes
	 * them.
	 */
	static class ViewHolder {
		private TextView  leftName;
		private ImageView leftTypeIcon;
		private GifTextView leftMsg;
		private TextView  rightName;
		private ImageView rightTypeIcon;
		private GifTextView rightMsg;
		private TextView midTime;
		private boolean isComMsg = true;
		private int rightNameLeftOf;
		private int rightNameAlignRight;

		public ViewHolder(View lName,View lMsg,  View rName,View rMsg,View mTime, View leftIcon,View rightIcon) {
			this.leftName = (TextView) lName;
			this.leftMsg = (GifTextView)lMsg;
			this.rightName = (TextView)rName;
			int[] rightNameRules = ((RelativeLayout.LayoutParams)rName.getLayoutParams()).getRules();
			this.rightNameLeftOf = rightNameRules[RelativeLayout.LEFT_OF];
			this.rightNameAlignRight = rightNameRules[RelativeLayout.ALIGN_PARENT_RIGHT];
			this.rightMsg = (GifTextView)rMsg;
			this.midTime = (TextView)mTime;
			this.rightTypeIcon = (ImageView)rightIcon;
			this.leftTypeIcon = (ImageView)leftIcon;
			isComMsg = true;
		}

		public View[] resetData(boolean bCom)
		{ 
			View[] viewRt = new View[4];
			// Both message views stop GIF playback, since either side may have animated for the
			// row's previous message.
			midTime.setVisibility(View.GONE);
			leftMsg.StopPlayGif();
			rightMsg.StopPlayGif();
			
			isComMsg = bCom;
			if(isComMsg)
			{
				rightName.setVisibility(View.GONE);
				rightMsg.setVisibility(View.GONE);
				rightTypeIcon.setVisibility(View.GONE);
				leftName.setVisibility(View.VISIBLE);
				leftMsg.setVisibility(View.VISIBLE);
				leftMsg.setBackgroundResource(R.drawable.chat_left);
				leftTypeIcon.setVisibility(View.VISIBLE);
				viewRt[0] = leftName;
				viewRt[1] = leftMsg;
				viewRt[2] = leftTypeIcon;
			}
			else
			{
				leftName.setVisibility(View.GONE);
				leftMsg.setVisibility(View.GONE);
				leftTypeIcon.setVisibility(View.GONE);
				rightName.setVisibility(View.VISIBLE);
				rightMsg.setVisibility(View.VISIBLE);
				rightMsg.setBackgroundResource(R.drawable.chat_right);
				rightTypeIcon.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)rightName.getLayoutParams();
				lp.addRule(RelativeLayout.LEFT_OF, rightNameLeftOf);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, rightNameAlignRight);
				rightName.setLayoutParams(lp);
				viewRt[0] = rightName;
				viewRt[1] = rightMsg;
				viewRt[2] = rightTypeIcon;
			}
			viewRt[3] = midTime;
			return viewRt;
		}	
	}
}
