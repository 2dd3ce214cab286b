/*
 * Gathers static UI helpers used across screens. They cover asset image loading with a placeholder
 * fallback, orientation and soft keyboard control, toasts, a per-key call debounce, a login splash
 * with a blocking dialog, a line-switch dialog, a module permission check, chat HTML formatting
 * and dp/px conversion. Most methods stand alone. showLoginAnimation stores its activity, layout,
 * image and dialog in static fields, which stopLoginAnimation later reads and clears.
 * showSwitchDialog keeps its dialog and adapter in static fields so the item click handler can
 * refresh and close them. None of the static fields is locked; only decodeStream serializes its
 * work, on a private lock.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmelia.switchline.LineListAdapterCommonViewHolder;
import com.lanmelia.switchline.LineManagerUitls;
import com.melmenix.GifCtrl.GifDecode;
import com.welmetec.R;
import com.renlania.BaseClass.BaseClassParams;
import com.renlania.BaseClass.ModulePermisionData;
import com.widget.KooData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UIUtils {

	/**
	 * Shared by every decodeStream call, so only one bitmap decode runs at a time across threads.
	 */
	private static final Object BitmapFactoryLock = new Object();// 创建用于线程同步的lock
																// object

	private static String assetsUrl = "http://10.155.20.42/lantest/";
	/**
	 * Adapter of the most recently opened switch dialog; the click handler calls
	 * notifyDataSetChanged on it after the selection changes.
	 */
	private static LineListAdapterCommonViewHolder lineListAdapterCommonViewHolder;

	/**
	 * Also hands the URL to ImageSpanUtil.initImgUrl, keeping that helper's base address in step
	 * with this field.
	 */
	public static void setAssetsUrl(String url) {
		assetsUrl = url;
		ImageSpanUtil.initImgUrl(assetsUrl);
	}

	public static String getAssetsUrl() {
		return assetsUrl;
	}

	/**
	 * UIUtils::decodeStream 功能说明: 根据InputStream创建Bitmap的线程安全的方法，使用Options采用RGB_565
	 */
	public static Bitmap decodeStream(InputStream iStream) {
		// Returns null when decoding fails or throws. RGB_565 drops alpha and halves memory
		// compared with the default four-byte ARGB_8888.
		Bitmap bitmap = null;
		try {
			synchronized (BitmapFactoryLock) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 颜色模型RGB_565是使用2个字节保存颜色信息。 RGB各占5,6,5位。
				opts.inPreferredConfig = Bitmap.Config.RGB_565;

				bitmap = BitmapFactory.decodeStream(iStream, null, opts);
			}
		} catch (Exception e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"UIUtils[decodeStream] UIUtils::decodeStream failed!"+e.getMessage());
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Strips the KOOPICTAG wrapper markers and swaps a .swf extension for .gif, so a wrapped
	 * face/e.swf becomes the asset path face/e.gif.
	 */
	private static String convertUrlToAssetsPath(String sUrlPath) {
		return sUrlPath.replace("<KOOPICTAG>", "").replace("</KOOPICTAG>", "")
				.replace(".swf", ".gif");
	}

	/**
	 * getChatImageUrl 根据表情名称得到聊天中表情对应的url地址请求串
	 * 
	 * @param sName
	 *            :表情名称
	 * @return sUrl: 对应表情地址类似如下：
	 *         <KOOPICTAG>face/e.gif</KOOPICTAG>
	 */
	public static String getChatImageUrl(String sName) {
		// Names containing neither .png nor .gif give an empty string. The check is a substring
		// match, and both branches build the same wrapped path.
		String sUrl = "";
		if (sName.indexOf(".png") != -1) {

			sUrl = "<KOOPICTAG>face/" + sName + "</KOOPICTAG>";
		}
		else if (sName.indexOf(".gif") != -1) {
			sUrl = "<KOOPICTAG>face/" + sName + "</KOOPICTAG>";
		}
		return sUrl;
	}

	/**
	 * getBitmapFromImgUrl 已失败提示的图片返回一个可用的Bitmap
	 */
	public static Bitmap getBitmapFromImgUrl(Context context, String sImgPath) {
		// The path goes through convertUrlToAssetsPath, so the wrapped string from getChatImageUrl
		// can be passed in directly.
		String sFile = convertUrlToAssetsPath(sImgPath);
		InputStream iStream = null;
		try {
			iStream = context.getResources().getAssets().open(sFile);
		} catch (IOException e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"UIUtils[getBitmapFromImgUrl] getBitmapFromImgUrl failed! imgPath:"+ sFile);
			e.printStackTrace();
		}

		Bitmap bitmap = null;
		try {
			if (iStream != null) {

				bitmap = decodeStream(iStream);
			} else {
				// A missing asset falls back to face/failed.png, so callers get the placeholder
				// instead of null unless that file also fails.
				iStream = context.getResources().getAssets()
						.open("face/failed.png");
				bitmap = decodeStream(iStream);
			}
			// The stream is closed after decoding. An IOException from opening the fallback or
			// from closing is logged, and whatever bitmap was decoded, possibly null, is returned.
			iStream.close();
			iStream = null;
		} catch (IOException e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"getBitmapFromImgUrl failed! imgPath:" +"face/failed.png");
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * getGifDecodeFromImgUrl 已失败提示的图片返回一个可用的GifDecode
	 */
	public static GifDecode getGifDecodeFromImgUrl(Context context,
			String sImgPath) {
		String sFile = convertUrlToAssetsPath(sImgPath);
		InputStream iStream = null;
		try {
			iStream = context.getResources().getAssets().open(sFile);
		} catch (IOException e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"getGifDecodeFromImgUrl failed! imgPath:" + sFile);
			e.printStackTrace();
		}

		// A GifDecode is returned in every case; when neither file can be opened, read is never
		// called on it.
		GifDecode gifDecode = new GifDecode();
		try {
			if (iStream == null) {
				iStream = context.getResources().getAssets()
						.open("face/failed.png");
			}

			gifDecode.read(iStream);
			iStream = null;
		} catch (IOException e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"getGifDecodeFromImgUrl failed! imgPath:" + "face/failed.png");
			e.printStackTrace();
		}
		return gifDecode;
	}


	/**
	 * Same flow as getBitmapFromImgUrl, but the path is used as given, with no tag stripping or
	 * extension change.
	 */
	public static Bitmap getBitmapFromAssetPath(Context context, String sImgPath) {
		 String sFile = sImgPath;
		InputStream iStream = null;
		try {
			iStream = context.getResources().getAssets().open(sFile);
		} catch (IOException e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"UIUtils[getBitmapFromImgUrl] getBitmapFromImgUrl failed! imgPath:"+ sFile);
			e.printStackTrace();
		}

		Bitmap bitmap = null;
		try {
			if (iStream != null) {

				bitmap = decodeStream(iStream);
			} else {
				iStream = context.getResources().getAssets()
						.open("face/failed.png");
				bitmap = decodeStream(iStream);
			}
			iStream.close();
			iStream = null;
		} catch (IOException e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"getBitmapFromImgUrl failed! imgPath:" +"face/failed.png");
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * SetActivityVerticalScreen activity设置横竖屏
	 */
	public static void SetActivityVerticalScreen(Activity activity,
			Boolean bToVertical) {
		// A change is requested only when the wanted direction differs from the current one. Any
		// orientation other than portrait, including undefined, counts as not vertical.
		Boolean bCurVer = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (bToVertical != bCurVer) {
			if (bToVertical) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * 
	 * @param view
	 * @param bToShow
	 * 
	 *            处理输入法的显示与隐藏
	 */

	public static void toggleSoftInput(View view, Boolean bToShow) {
		InputMethodManager inputManager = (InputMethodManager) view
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED shows the keyboard even without an explicit user request. Hiding uses the
		// view's window token, so the view must be attached to a window.
		if (bToShow) {
			inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			inputManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}
	}

	/**
	 * Last accepted call time for each key. It is shared by all callers of IsDoubleEnterInTime, so
	 * distinct features need distinct keys.
	 */
	static private Map<String, Long> mapFuncTimes = new HashMap<String, Long>();

	/**
	 * IsDoubleEnterInTime 是否在距离上次调msTime内
	 */
	public static boolean IsDoubleEnterInTime(String sFuncName, int nMsTime,
			boolean bDoubleClick) {
		// With nMsTime 500, a stored time of 1000 and a current time of 1300, the call returns
		// true. The stored time is not refreshed on a hit, unless bDoubleClick resets it to 0 so
		// the next call counts as fresh. At 1600 the same key returns false and stores 1600.
		Long uCurTime = System.currentTimeMillis();
		if (mapFuncTimes.containsKey(sFuncName)) {
			Long uLastTime = mapFuncTimes.get(sFuncName);
			if (uCurTime - uLastTime < nMsTime) {
				if (bDoubleClick) {
					mapFuncTimes.put(sFuncName, 0l);
				}
				return true;
			}
		}
		mapFuncTimes.put(sFuncName, uCurTime);
		return false;
	}

	public static String[] getPicListFromConfigFile(Context context,
			String sListFile) {
		InputStream iStream = null;
		String sData = "";
		try {
			iStream = context.getResources().getAssets().open(sListFile);
			if (iStream != null) {
				// The whole asset is read into one buffer sized by available() and decoded as
				// GB2312 text.
				byte[] buffer = new byte[iStream.available()];
				iStream.read(buffer);
				iStream.close();
				sData = new String(buffer, "GB2312");
				iStream = null;
			}
		} catch (IOException e) {
			LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag,
					"getPicListFromConfigFile failed! sListFile:" + sListFile);
			e.printStackTrace();
		}

		// \r\n
		String[] listName = sData.split("\r\n");
		return listName;
	}

	/**
	 * showToastMessage 显示提示消息
	 */
	public static void showToastMessage(Context context, CharSequence text,
			int nGravity) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// 1 centers the toast, 2 pins it to the top centre, 3 to the bottom centre; any other
		// value keeps the system default position.
		if (nGravity == 1) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else if (nGravity == 2) {
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

		} else if (nGravity == 3) {
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		toast.show();
	}

	public static void showToastMessage(Context context, int nResId,
			int nGravity) {
		String sMessage = context.getString(nResId);
		showToastMessage(context, sMessage, nGravity);
	}

	/**
	 * This field and the next three are set by showLoginAnimation and read then cleared by
	 * stopLoginAnimation; a second show before a stop overwrites them.
	 */
	private static Activity logActivity = null;
	private static LinearLayout logLayout = null;
	private static ImageView logImage = null;
	private static Dialog Loadingdlg = null;

	/**
	 * Adds a full-size image view to the layout as a splash and opens a dialog that ignores
	 * outside touches, with nViewRes as its content. The logo bitmap is set only for one specific
	 * CUSTOMER value.
	 */
	public static void showLoginAnimation(Activity activity,
			LinearLayout layout, int nViewRes) {
		logActivity = activity;
		logLayout = layout;

		logImage = new ImageView(logActivity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		logLayout.addView(logImage, layoutParams);

		logImage.setScaleType(ImageView.ScaleType.CENTER);
		logImage.setBackgroundColor(Color.parseColor("#3b82c4"));
		if (BaseClassParams.CUSTOMER.equals("koo")) {
			logImage.setImageBitmap(getBitmapFromAssetPath(logActivity,
					"pic/log_pic.png"));
		}

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes HOME and SEARCH; every other key, back included, gets default dialog
				// handling.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		};
		Loadingdlg = new AlertDialog.Builder(activity, R.style.logindialog)
				.create();
		Loadingdlg.setOnKeyListener(keyListener);
		Loadingdlg.setCanceledOnTouchOutside(false);
		Loadingdlg.show();

		Loadingdlg.setContentView(nViewRes);

	}


	/**
	 * Dismisses the dialog first, then slides the splash image off screen. Calling this with no
	 * prior show only clears the dialog field.
	 */
	public static void stopLoginAnimation() {
		if (Loadingdlg != null && Loadingdlg.isShowing())
			Loadingdlg.dismiss();
		Loadingdlg = null;
		if (logActivity != null && logLayout != null && logImage != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			logActivity.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			// Moves the image from y 0 to y equal to the display height, for example 1920 on a
			// 1080x1920 screen, so it leaves by the bottom. fillAfter holds it there until the
			// listener removes it.
			TranslateAnimation animationTranslate = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, displayMetrics.heightPixels);
			animationTranslate.setDuration(1000);
			animationTranslate.setFillAfter(true);
			animationTranslate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Fields are cleared here rather than before the animation because this
					// listener still needs logLayout and logImage.
					logLayout.removeView(logImage);
					logImage = null;
					logLayout = null;
					logActivity = null;
				}
			});
			logImage.startAnimation(animationTranslate);
		}

	}

	private static AlertDialog switchLineDialog = null;

	/**
	 * The dialog lists LineManagerUitls' lines with its current selection; nothing changes until a
	 * row is clicked.
	 */
	public static void showSwitchDialog(final Context c) {
		switchLineDialog = new AlertDialog.Builder(c, R.style.logindialog)
				.create();
		switchLineDialog.show();

		Window window = switchLineDialog.getWindow();

		// 设置窗口的内容页面为线路列表
		window.setContentView(R.layout.outsidelinelist_layout_);
		ListView lineList = (ListView) (window.findViewById(R.id.linelist));
		lineListAdapterCommonViewHolder = new LineListAdapterCommonViewHolder(c,
				LineManagerUitls.getInstance().getLineList(),
				R.layout.outsidelineitem_layout_);

		lineList.setAdapter(lineListAdapterCommonViewHolder);

		lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("position:" + position + " id:" + id);
				
				// Clicking the already selected row does nothing and leaves the dialog open.
				if (LineManagerUitls.getInstance().getSelect() != position) {
					//当前正在播放中
					if(BaseClassParams.play_status==1&&BaseClassParams.playMedia_Type==1){
						Toast toast = Toast.makeText(
								c,
								LineManagerUitls.getInstance().getLineName()  +KooData.getString(c, R.string.switchlineing),
								Toast.LENGTH_SHORT);
						toast.setGravity(
								Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 300);
						toast.show();
					}else{
						
					
				
					// When compareLine returns false, the selection is updated and the service's
					// switchLine is called. When it returns true, only the selection changes and a
					// done message is shown.
					if (!LineManagerUitls.getInstance().compareLine(
							LineManagerUitls.getInstance().getSelect(), position)){
						LineManagerUitls.getInstance().setSelectIndex(position);
						lineListAdapterCommonViewHolder.notifyDataSetChanged();
							UIUtils.showToastMessage(c, KooData.getString(c, R.string.startswitchline) + LineManagerUitls.getInstance().getLineName(), 1);
							KooData.getInstance().getService().switchLine();

						
					} else {
						LineManagerUitls.getInstance().setSelectIndex(position);
						lineListAdapterCommonViewHolder.notifyDataSetChanged();
						UIUtils.showToastMessage(c, LineManagerUitls.getInstance().getLineName() + KooData.getString(c, R.string.switchlineok), 1);

					}

					// Reached after either branch, so the dialog closes once the selection has
					// changed.
					switchLineDialog.cancel();
					switchLineDialog = null;
					}
				}
			}
		});

	}

	/**
	 * Returns true and shows a toast only when the module is mapped to
	 * ModulePermisionData.isClose. A null map or an unmapped module returns false.
	 */
	public static boolean isPermisionModule(Context context, String module){
		boolean ret = false;
		
		if(ModulePermisionData.getInstance().modulePermisionDic!=null){
			
			if((ModulePermisionData.getInstance().modulePermisionDic.containsKey(module))
					&&(ModulePermisionData.getInstance().modulePermisionDic.get(module).intValue()==ModulePermisionData.isClose)){
				
				UIUtils.showToastMessage(context, KooData.getString(context, R.string.tryListenTip), 1);
				ret = true;
			}

		}

		
		return ret;
	}
	
	
	public static String formatMsgToHtml(String username, String msg) {
		// Username and message are HTML-escaped before being embedded, and newlines become br
		// after escaping so the line breaks survive. A fixed link is appended.
		String msghtml = "<font color='#ff0000' size='14'>[置顶]</font><font color='#008aff'>" + TextUtils.htmlEncode(username) + ":</font><font color='#333333'>" + TextUtils.htmlEncode(msg).replaceAll("\n", "<br>") + "</font>";
		msghtml += "<a href='http://www.baidu.com'>link</a>";
		return msghtml;
	}

	public static String formatMsgToHtml2(String username, String msg) {
		// The message is not escaped. Paragraph openings are dropped and closings become br, so
		// two paragraphs a and b become a, break, b, break. The result is prefixed with
		// topmsgStyle inside a break-all span.
		String msghtml = msg.replaceAll("<p>", "");
		msghtml = msghtml.replaceAll("</p>", "<br/>");
		msghtml = "<span style='word-break:break-all'>" + BaseClassParams.topmsgStyle + msghtml + "</span>";
		return msghtml;
	}
	
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	public static int dip2px(Context context, float dpValue) {  
	    // Adding 0.5 before the int cast rounds to nearest: 7 dp at density 1.5 gives 10.5 + 0.5 =
	    // 11 px.
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	}  
	
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */  
	public static int px2dip(Context context, float pxValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // Same rounding in reverse: 25 px at density 3.0 gives 8.33 + 0.5, which truncates to 8
	    // dp.
	    return (int) (pxValue / scale + 0.5f);  
	}  

	/**
	 * 按所有行的高度设置 ListView 的高度（放在 ScrollView 中时整表展开）。
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Each row is measured with UNSPECIFIED specs and the heights are summed, then one divider
		// is added between each pair of rows. For example, three 100 px rows with 2 px dividers
		// give 304. Without an adapter, the height is left unchanged.
		android.widget.ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
