/*
 * Turns chat text with image tags into either Android spans or a TextFlow HTML string. A tag is a
 * KOOPICTAG element around a short name ending in .png for still faces or .gif/.swf for animated
 * ones. initImgUrl compiles the patterns and must run first with a non-empty argument, or every
 * matcher call hits a null pattern. Still faces become 26 dp image spans; only the first animated
 * tag becomes an 80 dp looping AnimationDrawable span.
 */
package com.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.melmenix.GifCtrl.GifDecode;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class ImageSpanUtil {

	private static Pattern picPattern,gifPattern;
	private static String sPicPattern,sGifPattern;
	private static Map<String, GifDecode> mapStrGifDecode= new HashMap<String, GifDecode>();
	
	public static void initImgUrl(String assetsUrl) {
		if(assetsUrl==null || assetsUrl.isEmpty()){
			return;
		}
		// The name inside the tag is 1 to 20 characters other than line breaks; the compiled
		// patterns ignore case, but the raw strings used by replaceAll do not.
		sPicPattern = "<KOOPICTAG>.{1,20}\\.png</KOOPICTAG>";
		sGifPattern = "<KOOPICTAG>.{1,20}\\.(gif|swf)</KOOPICTAG>";
		picPattern = Pattern.compile(sPicPattern, Pattern.CASE_INSENSITIVE);
		gifPattern = Pattern.compile(sGifPattern, Pattern.CASE_INSENSITIVE);
	}
	
	private static void dealPicExpression(Context mContext, SpannableString spannableString,int start) throws Exception {
		Matcher matcher = picPattern.matcher(spannableString);
		while (matcher.find()) {
			
			String key = matcher.group();
			// Each call spans the first match at or after start, then recurses from its end, so
			// recursion depth grows with the tag count. Example: with tags at 2 and 30, the first
			// call spans the tag at 2; the recursive call skips it and spans the tag at 30.
			if (matcher.start() < start) {
				continue;
			}
			// The whole tag text, wrapper included, is the key handed to UIUtils.
			Drawable draw = new BitmapDrawable(mContext.getResources(),UIUtils.getBitmapFromImgUrl(mContext, key));
			
			draw.setBounds(0, 0, UIUtils.dip2px(mContext, 26), UIUtils.dip2px(mContext, 26));
			ImageSpan imageSpan = new ImageSpan(draw);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Match the smiley following the current Match
			if (end < spannableString.length()) {
				dealPicExpression(mContext, spannableString,end);
			}
			break;
		}
	}
	private static void dealGifExpression(Context mContext,
			SpannableString spannableString,AnimationDrawable Animation) throws Exception {
			
			Matcher matcher = gifPattern.matcher(spannableString);
			if (matcher.find()) {
				String strKey = matcher.group();
					
				// 目前不支持，有大于1个的gif在同一个文本中显示。
				GifDecode gifDecode ;
				// Decoders stay in a static map keyed by tag text, so a repeated gif reuses its
				// frames without decoding again.
				if(mapStrGifDecode.containsKey(strKey)){
					gifDecode = mapStrGifDecode.get(strKey);
				}else{
					gifDecode = UIUtils.getGifDecodeFromImgUrl(mContext, strKey);
					mapStrGifDecode.put(strKey, gifDecode);
				}
					 
					
					
				// Each frame is added with its own delay, and setOneShot(false) makes the
				// animation repeat.
				for (int i = 0; i < gifDecode.getFrameCount(); i++) {
						BitmapDrawable BmpDraw = new BitmapDrawable(mContext.getResources(),gifDecode.getFrame(i));
						Animation.addFrame(BmpDraw,gifDecode.getDelay(i));
					}
					Animation.setBounds(0, 0, UIUtils.dip2px(mContext,80), UIUtils.dip2px(mContext,80));
					Animation.setOneShot(false);
					ImageSpan imageSpan = new ImageSpan(Animation);
					int end = matcher.start() + strKey.length();
					spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);		
			}

		}
	
	private static String addSpanMark(String strMsg){
		// Only < and > are escaped; example: "a<b" becomes "<span>a&lt;b</span>".
		return new StringBuilder().append("<span>")
				.append(strMsg.replace( "<", "&lt;").replace(">", "&gt;"))
				.append("</span>").toString();
	}
	
	private static String dealStringExpression(String strMsg){
		String strResult="";
		Matcher matcher = picPattern.matcher(strMsg);
		// Example: "hi", then a face/1.png tag, then "!" gives a span for hi, the img for 1.png
		// and a span for !; empty input gives an empty span.
		if(matcher.find()){
			int nStart =0;
			do{
				String key = matcher.group();
				String key1 = ImageSpanUtil.convertToHtml(key,true);
				//非表情的文字
				if(matcher.start()>nStart){
					strResult = new StringBuilder().append(strResult)
							.append(addSpanMark(strMsg.substring(nStart, matcher.start()))).toString();
				}
				//表情
				strResult = new StringBuilder().append(strResult).append(key1).toString(); 
				nStart = matcher.start()+ key.length();
			}while(matcher.find());
			//最后的文字
			if(nStart<strMsg.length()){
				strResult = new StringBuilder().append(strResult)
						.append(addSpanMark(strMsg.substring(nStart, strMsg.length()))).toString(); 
			}
		}else{//全部是文字
			strResult=addSpanMark(strMsg);
		}
		
		return strResult;
	}
	
	public static Boolean isHasPic(String strMsg){
		return picPattern.matcher(strMsg).find();
	}
	
	public static Boolean isHasGif(String strMsg){
		return gifPattern.matcher(strMsg).find();
	}
	public static SpannableString getPicSpannableString(Context context,String str){
		SpannableString spannableString = new SpannableString(str);
		
		try {
			dealPicExpression(context, spannableString,0);
		} catch (Exception e) {
			LogUtils.Log(LogUtils.LogType.error,LogUtils.MainTag, "ImageSpaneUtils [SpannableString] dealPicExpression:"+e.getMessage());
		}
		return spannableString;
	}
	
	public static Object[] getGifSpannableString(Context context,String str){
		Matcher matcher = gifPattern.matcher(str);
		// 只保留第一个gif，其后的gif标签被移除
		if(matcher.find()){
			// strLeft runs through the end of the first gif tag; if a second tag exists, every
			// later gif tag is removed from strRight.
			String strLeft = str.substring(0,matcher.end());
			String strRight = str.substring(matcher.end(), str.length());
			if(matcher.find()){
				str = new StringBuilder().append(strLeft).append(strRight.replaceAll(sGifPattern, "")).toString();
			}
		}
		
		// Slot 0 holds the SpannableString and slot 1 the AnimationDrawable; on an exception the
		// error is logged and both come back as far as they got.
		Object[] objRt = new Object[2];
		SpannableString spannableString = new SpannableString(str);
		AnimationDrawable  Animation =  new AnimationDrawable();
		objRt[0]=spannableString;
		objRt[1]= Animation;
		try {
			dealGifExpression(context, spannableString,Animation);
		} catch (Exception e) {
			LogUtils.Log(LogUtils.LogType.error,LogUtils.MainTag, "ImageSpaneUtils [getGifSpannableString]  dealGifExpression:"+e.getMessage());
		}
		return objRt;
		
	}
	
	/**
	 * If there is any gif tag, each gif tag goes through convertToHtml(false) and the text between
	 * them is escaped and wrapped in span. Otherwise it goes through dealStringExpression.
	 */
	public static String getHtmlbyContent(String text){
		
		String temp = text;
		
		//有GIF的情况，不在进行其他操作
		if(ImageSpanUtil.isHasGif(temp)){
			// In this branch still-face tags are escaped by addSpanMark and show as text, not as
			// images.
			Matcher matcher = gifPattern.matcher(temp);
			StringBuilder sb = new StringBuilder();
			int nStart = 0;
			while(matcher.find()){
				if(matcher.start()>nStart){
					sb.append(addSpanMark(temp.substring(nStart, matcher.start())));
				}
				sb.append(convertToHtml(matcher.group(),false));
				nStart = matcher.end();
			}
			if(nStart<temp.length()){
				sb.append(addSpanMark(temp.substring(nStart)));
			}
			temp = sb.toString();
		}else//处理表情
			temp= dealStringExpression(temp);
		// whiteSpaceCollapse="preserve" keeps the spaces and line breaks of the message.
		String resultStr = "<TextFlow whiteSpaceCollapse=\"preserve\" version=\"3.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><p>"
				+ temp
				+"</p></TextFlow>";
		return 	resultStr;
	}
	/**
	 * 	isPic==True, 普通图片显示的转换。
	 * 		False,	gif动态显示图片的转换。
	 * @param strMsg
	 * @param isPic
	 * @return
	 */
	public static String convertToHtml(String strMsg,Boolean isPic) {    
	  
		// Strips the tag wrapper and prefixes the asset root. Example: a "face/1.png" tag becomes
		// an img whose source ends in "images/chat/1.png".
		String resultMsg = new String(strMsg);
		String sRootPath;
		// The gif branch also swaps .gif for .swf; example: a gif/2.gif tag becomes an img sourced
		// from student/assets/swf/dynamicface/2.swf under the assets URL. Prefixes are stripped as
		// exact, case-sensitive text, so a tag in other case keeps its wrapper.
		if (!isPic) {
			resultMsg = resultMsg.replace("<KOOPICTAG>gif/", "");
			resultMsg = resultMsg.replace("</KOOPICTAG>", "");
			resultMsg = resultMsg.replace(".gif", ".swf");		//动态效果
			sRootPath = UIUtils.getAssetsUrl() + "student/assets/swf/dynamicface/";

			resultMsg = "<img source=\"" + sRootPath + resultMsg + "\"/>";
		} else {
			resultMsg = resultMsg.replace("<KOOPICTAG>face/", "");
			resultMsg = resultMsg.replace("</KOOPICTAG>", "");
			sRootPath = UIUtils.getAssetsUrl() + "student/assets/images/chat/";
			resultMsg = "<img source=\"" + sRootPath + resultMsg + "\"/>";
		}
		
		return resultMsg;
	}
	
	/**
	 * 统计消息发送时的字数
	 * @param sendMsg
	 * @return
	 */
	public static int statisticsWordSCount(String sendMsg){
		int len ;
		// Each still tag counts as one character and other text at its length. Example: "ab" plus
		// a face/1.png tag leaves 2 once tags are removed, and splitting on the opening tag gives
		// 2 pieces, so 2 + 1 = 3. A gif tag keeps its full length and also adds 1.
		if(StringUtils.isEmpty(sendMsg)){
			len = 0;
		}else{
			String sendMsgNoTag = new String(sendMsg);
			sendMsgNoTag = sendMsgNoTag.replaceAll(sPicPattern, "");
			String[] str = sendMsg.split("<KOOPICTAG>");
			len = sendMsgNoTag.length();
			if(str != null && str.length>0)
			len = len + str.length-1;
			System.out.println("1222 "+len);
		}
		return len;
	}
}
