package com.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melmenix.WhiteBoard.RectInfo;
import com.melmenix.WhiteBoard.WBImageView;
import com.welmetec.R;
import com.renlania.BaseClass.BaseClassParams;
import com.utils.LogUtils;
import com.utils.ToolsUtils;
import com.utils.UIUtils;
import com.utils.WaterMarkAnimatorUtils;

import org.libsdl.app.SDLAdapterJni;

public class KooVodWhiteBFullSActivity extends Activity implements View.OnClickListener

{
    private Point 		    prePt=new Point();

    private ImageView Img_LightPen;

    private WBImageView Img_WhiteBoard;
    private Intent intentReturn = new Intent() ;//关闭此页面,回传数据
    private ImageView WBFullScreenBtn;
    private RelativeLayout tools_Whiteboard;
    private ImageView.ScaleType wb_saletype;
    private KooData app;
    private boolean isShowShape = false;

    private RelativeLayout layVideoCtrl;
    private Button leftBtn;
    private Button playBtn;
    private Button rightBtn;
    private View shuiyinLayout;

    private RelativeLayout shuiyinbk_layout;

    private TextView labStartTime;
    private TextView labEndTime;

    private RelativeLayout id_forbid_bg;
    private SeekBar SeekBarId;
    private int seekMax;
    private boolean tempVodPlayStatus = false;
    private View view_video_loading;
    private WaterMarkAnimatorUtils animatorUtils=new WaterMarkAnimatorUtils();
    private Handler handler =  new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isShowShape = false;
        setContentView(R.layout.vodwhitebroad_layout_);
        // Keeps the screen on during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = KooData.getInstance();
        Img_LightPen = (ImageView) findViewById(R.id.Img_LightPen);

        Img_WhiteBoard = (WBImageView) findViewById(R.id.Img_whiteboard);
        WBFullScreenBtn = (ImageView) findViewById(R.id.wb_FullScreenBtn);
        tools_Whiteboard = (RelativeLayout) findViewById(R.id.topTools_Whiteboard1);
        WBFullScreenBtn.setImageResource(R.drawable.tosmall);
        Img_WhiteBoard.wbshuye = (TextView)findViewById(R.id.wb_shuye);

        layVideoCtrl = (RelativeLayout) findViewById(R.id.layWBVodCtrl);
        // ARGB color: gray at alpha 0x99, about 60% opaque.
        layVideoCtrl.setBackgroundColor(0x997F7F7F);
        leftBtn = (Button) layVideoCtrl.findViewById(R.id.left_btn);
        playBtn = (Button) layVideoCtrl.findViewById(R.id.play_btn);
        rightBtn = (Button) layVideoCtrl.findViewById(R.id.right_btn);
        labStartTime = (TextView) layVideoCtrl.findViewById(R.id.labStartTime);
        labEndTime = (TextView) layVideoCtrl.findViewById(R.id.labEndTime);
        SeekBarId = (SeekBar) layVideoCtrl.findViewById(R.id.barSeekCtrl);
        id_forbid_bg = (RelativeLayout) layVideoCtrl.findViewById(R.id.id_forbid_bg);
        id_forbid_bg.setVisibility(View.GONE);
        SeekBarId.setOnSeekBarChangeListener(new OnSeekBarChangeListenerImp());
        view_video_loading = findViewById(R.id.id_include_wb);
        view_video_loading.setVisibility(View.INVISIBLE);

        shuiyinbk_layout = (RelativeLayout) findViewById(R.id.shuiyinbkWB_layout);
        LayoutInflater inflater = getLayoutInflater();
        // The watermark layout is inflated fully transparent. animatorUtils later drives its alpha
        // and position within the screen size.
        shuiyinLayout =inflater.inflate(R.layout.shuiyin_layout_, null);
        shuiyinLayout.setAlpha(0);
        shuiyinbk_layout.addView(shuiyinLayout);


        layVideoCtrl.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        Img_WhiteBoard.setOnClickListener(this);
        WBFullScreenBtn.setOnClickListener(this);
        tools_Whiteboard.setOnClickListener(this);

        Img_WhiteBoard.rectInfo().SetAutoLandscape(true);
        // The scale type is read before any page update can change it to FIT_XY, so it can be
        // restored later.
        wb_saletype = Img_WhiteBoard.getScaleType();

        updateClassStatus(BaseClassParams.classMode);

        // The calling intent must carry startTime, endTime, seekMax, curSeek and visable. A
        // missing int reads as 0, and a missing boolean reads as false.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String startTime = bundle.getString("startTime");
        String endTime = bundle.getString("endTime");

        seekMax = bundle.getInt("seekMax");
        int curSeek = bundle.getInt("curSeek");
        labStartTime.setText(startTime);
        labEndTime.setText(endTime);
        SeekBarId.setMax(seekMax);
        SeekBarId.setProgress(curSeek);

        boolean setVisable =  bundle.getBoolean("visable");
        setLoadingVisable(setVisable);

        if (BaseClassParams.vodIsPlay)
        {
            playBtn.setBackgroundResource(R.drawable.pause_btn);
        }
        else
        {
            playBtn.setBackgroundResource(R.drawable.play_btn);
        }
        Point pt = new Point();
        getWindowManager().getDefaultDisplay().getSize(pt);
        // whiteSize_type 1 opens in portrait; any other value opens in landscape.
        if (BaseClassParams.whiteSize_type ==1)
        {
            UIUtils.SetActivityVerticalScreen(this, true);
        }
        else
        {
            UIUtils.SetActivityVerticalScreen(this, false);
        }

        animatorUtils.ListenerView(shuiyinLayout,this,pt, app.getVodService().GetLocalUser().getUserName(),app.getVodService().GetLocalUser().getUserDBId());

        if (BaseClassParams.isPlayShuiyin)
        {
            animatorUtils.restoreAnim();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The receiver is registered on the first focus gain only. The null check stops a
            // second registration each time focus returns, and onDestroy unregisters it only if it
            // was registered.
            if (wbfullReceiver == null) {
                wbfullReceiver = new WbFullReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("action.wbfull.pageturn");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(wbfullReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(wbfullReceiver, filter, getPackageName() + ".permission.WBFULL_PAGETURN", null);
                }
            }
            // This runs on every focus gain. The page is redrawn from KooData's current bitmap
            // after 500 ms, and the page's shapes are added after the bitmap is set.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (app == null)
                        app = KooData.getInstance();
                    updateWBPage(app.getWbBmp(), app.getWbPageID(), app.getbWhiteBoard());
                    Img_WhiteBoard.addCurPageShape(app.getWbPageID());
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed(){
        // intentReturn is cleared here, so the back path runs only once. A later call, such as an
        // "exit" broadcast or a double tap arriving after back, does nothing. Setting
        // tempVodPlayStatus first makes onStop skip its pause, so playback keeps its current state
        // when this screen closes.
        if (intentReturn != null) {
        	tempVodPlayStatus = true;
        	setResult(Activity.RESULT_OK, intentReturn);
        	intentReturn = null;
       	 if(animatorUtils!=null)
       		 animatorUtils.finishAnim();
            finish();
        }
    }

    private void updateWBPage(Bitmap wbBmp, String sPageID, boolean bWhiteBoard) {
        Img_LightPen.clearAnimation();
        Img_LightPen.setVisibility(View.INVISIBLE);
        // In whiteboard mode the blank drawable is stretched to fill a landscape screen. Otherwise
        // the scale type saved in onCreate is restored, and a taller-than-wide bitmap switches to
        // portrait.
        if (bWhiteBoard) {
            UIUtils.SetActivityVerticalScreen(KooVodWhiteBFullSActivity.this, false);
            Img_WhiteBoard.setPageBitmap(null, sPageID);
            Img_WhiteBoard.setImageResource(R.drawable.whiteboard);
            Img_WhiteBoard.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            Img_WhiteBoard.setScaleType(wb_saletype);
            if (wbBmp != null) {
                if (wbBmp.getHeight() > wbBmp.getWidth()) {
                    UIUtils.SetActivityVerticalScreen(KooVodWhiteBFullSActivity.this, true);
                } else {
                    UIUtils.SetActivityVerticalScreen(KooVodWhiteBFullSActivity.this, false);
                }
                Img_WhiteBoard.setPageBitmap(wbBmp, sPageID);
            } else {
                // A null bitmap outside whiteboard mode shows the load-failed image and keeps the
                // current orientation.
                Img_WhiteBoard.setImageResource(R.drawable.loadfailed);
            }
        }
        // Pen and shape broadcasts are ignored until the first page update has run.
        isShowShape = true;
        app.getVodService().ClientInvokeGetShapesRQFun(sPageID);
        Point pt = new Point();
        getWindowManager().getDefaultDisplay().getSize(pt);
        // The watermark bounds are reset after each page update, because the orientation may have
        // changed above.
        animatorUtils.setBound(pt);
    }
    
    public void updateOnLaserPen(boolean bShow, double dOrgX, double dOrgY)
    {
        if (bShow)
        {
            Img_LightPen.setVisibility(View.VISIBLE);
            RectInfo rt = Img_WhiteBoard.rectInfo();
            // dOrgX and dOrgY are fractions of the original page size, mapped into view pixels and
            // truncated to int. For example, xOff 20, orgWidth 800, dOrgX 0.25 and scale 0.5 give
            // 20 + 800*0.25*0.5 = 120.
            final int nToX = (int) (rt.getXOff() + rt.getOrgWidth()*dOrgX*rt.getfWidthScale());
            final int nToY = (int) (rt.getYOff() + rt.getOrgHeight()*dOrgY*rt.getfHeightScale());

            // The pen slides from the last target, which starts at (0,0). FillAfter keeps it at
            // the new point once the 500 ms animation ends.
            final Animation penAnim = new TranslateAnimation(prePt.x, nToX, prePt.y, nToY);
            prePt.set(nToX, nToY);

            penAnim.setFillAfter(true);
            penAnim.setDuration(500);

            Img_LightPen.clearAnimation();
            Img_LightPen.startAnimation(penAnim);
        }
        else
        {
            Img_LightPen.clearAnimation();
            Img_LightPen.setVisibility(View.INVISIBLE);
        }
    }
    
    public class WbFullReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent == null)
                return;
            
            Bundle bundle = intent.getExtras();
            if(bundle == null)
                return;
            
            String strType = bundle.getString("sType");
            if (strType.equals("updatePen"))
            {
                if (isShowShape)
                {
                    updateOnLaserPen(bundle.getBoolean("bShow"), bundle.getDouble("x"), bundle.getDouble("y"));
                }
            }
            else if (strType.equals("updateShape"))
            {
                if (isShowShape)
                {
                    Img_WhiteBoard.flushShapeIDForPlayBack(bundle.getString("sShapeID"), bundle.getString("sShapeType"), bundle.getString("sPageId"));
                }
            }
            else if (strType.equals("exit"))
            {
                onBackPressed();
            }
            else if (strType.equals("addCurPageShape"))
            {
                String pageId = bundle.getString("pageId");
                Img_WhiteBoard.addCurPageShape(pageId);
            }
            else if (strType.equals("classLive_type"))
            {
                // classLive_type must be a decimal integer string, or parseInt throws
                // NumberFormatException.
                int classStatus = Integer.parseInt(bundle.getString("classLive_type"));
                updateClassStatus(classStatus);
            }
            else if (strType.equals("online_num"))
            {
            }
            else if ("updatePage".equals(strType))
            {
                updateWBPage(app.getWbBmp(), app.getWbPageID(), app.getbWhiteBoard());
            }
            else if (strType.equals("updateSeek"))//更新时间，点播播放时刷新时间的广播
        	{
	        	String end = bundle.getString("end");//seek的最大值,获取结束时间
                labEndTime.setText(end);
                String time = bundle.getString("time");//seek滚动时时间的变化
                labStartTime.setText(time);
	        	int curPos = bundle.getInt("progress");//当前进度
	        	SeekBarId.setProgress(curPos);
        	} 
            else if (strType.equals("ClearShapesBC")) {
                Img_WhiteBoard.clearAllShapeData();
            }
            else if("loadingVisableChange".equals(strType)){
                boolean setVisable =  bundle.getBoolean("visable");
                setLoadingVisable(setVisable);
            }
            else
            {
                LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag, "WbFullReceiver type error:" + strType);
            }
        }
    }
    
    private WbFullReceiver wbfullReceiver;
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(wbfullReceiver != null)
        {
            unregisterReceiver(wbfullReceiver);
        }
    }


    /**
     * Only stores the mode; no value has its own handling.
     */
    public void updateClassStatus(int classStatus)
    {
        BaseClassParams.classMode = classStatus;
        switch (classStatus)
        {
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wb_FullScreenBtn) {
            onBackPressed();
        }
        else if (id == R.id.left_btn)
        {
            // Steps back 60 units, clamped at 0: 100 gives 40, 45 gives 0. Any skip resumes
            // playback.
            int pos = (SeekBarId.getProgress() > 60) ? (SeekBarId.getProgress() - 60) : 0;
            SeekBarId.setProgress(pos);
            app.getVodService().SeekPlay(pos);
            BaseClassParams.vodIsPlay = true;
            playBtn.setBackgroundResource(R.drawable.pause_btn);

        }
        else if (id == R.id.play_btn)
        {
            if (!BaseClassParams.vodIsPlay) {
                    // Play starts only when at least 1 unit remains, so a tap at the very end does
                    // nothing.
                    if (seekMax-SeekBarId.getProgress()>=1)
                    {
                        BaseClassParams.vodIsPlay = !BaseClassParams.vodIsPlay;
                        playBtn.setBackgroundResource(R.drawable.pause_btn);
                        app.getVodService().SeekPlay(SeekBarId.getProgress());
                    }

            }
            else
            {
                BaseClassParams.vodIsPlay = !BaseClassParams.vodIsPlay;
                playBtn.setBackgroundResource(R.drawable.play_btn);
                app.getVodService().pauseBackPlay();
            }
        }
        else if (id == R.id.right_btn)
        {
            // Steps forward 60 units, clamped at the bar maximum: with max 1000, 980 gives 1000.
            int pos = (SeekBarId.getProgress()+60< SeekBarId.getMax()) ? (SeekBarId.getProgress()+60) : SeekBarId.getMax();
            SeekBarId.setProgress(pos);
            app.getVodService().SeekPlay(pos);
            BaseClassParams.vodIsPlay = true;
            playBtn.setBackgroundResource(R.drawable.pause_btn);
        }
        else if (id == R.id.layWBVodCtrl)
        {

        }
        else {
            // A second tap within 300 ms leaves full screen unless isInvokeFullEvent is set. A
            // single tap toggles the toolbar. This branch serves the whiteboard image and the
            // toolbar.
            if (UIUtils.IsDoubleEnterInTime("KooVodWhiteBFullSActivityWhiteboard", 300, true)) {
                if (!BaseClassParams.isInvokeFullEvent) {
                    ToolsUtils.setFullTrue();
                    onBackPressed();
                }
            } else {
                int isVisable = tools_Whiteboard.getVisibility();
                if (isVisable == View.VISIBLE) {
                    tools_Whiteboard.setVisibility(View.INVISIBLE);
                } else {
                    tools_Whiteboard.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The blocking layer is shown and hidden together with the loading view. GONE removes it from
     * layout, while the loading view only turns INVISIBLE.
     */
    private void setLoadingVisable(boolean visable)
    {
        if(visable){
            view_video_loading.setVisibility(View.VISIBLE);
            id_forbid_bg.setVisibility(View.VISIBLE);
        }else{
            view_video_loading.setVisibility(View.INVISIBLE);
            id_forbid_bg.setVisibility(View.GONE);
        }
    }
    private class OnSeekBarChangeListenerImp implements android.widget.SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // A 60-unit skip is disabled when it would pass either end. For example, with seekMax
            // 1000, left is off below 60 and right is off above 940.
            if (progress < 60) {
                leftBtn.setEnabled(false);
                leftBtn.setBackgroundResource(R.drawable.left_btn2);
            }
            else
            {
                leftBtn.setEnabled(true);
                leftBtn.setBackgroundResource(R.drawable.left_btn);
            }
            if (seekMax-progress<60)
            {
                rightBtn.setEnabled(false);
                rightBtn.setBackgroundResource(R.drawable.right_btn2);

            } else {
                rightBtn.setEnabled(true);
                rightBtn.setBackgroundResource(R.drawable.right_btn);

            }


            // Within 5 units of the end, playback is marked stopped. This also fires when progress
            // is set from code, including updateSeek broadcasts.
            if(seekMax-progress<5)
            {
                playBtn.setBackgroundResource(R.drawable.play_btn);
                BaseClassParams.vodIsPlay = false;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            System.out.println("开始拖动,当前值:" + seekBar.getProgress());
            app.getVodService().stopSeekTime();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("停止拖动,当前值:" + seekBar.getProgress());
            // A drop within the last 5 units stops the media instead of seeking. The bar snaps to
            // the end and the start label copies the end label.
            if(seekMax-seekBar.getProgress()>=5)
            {
                Log.d("SDL",seekBar.getProgress()+"");
                app.getVodService().SeekPlay(seekBar.getProgress());
                playBtn.setBackgroundResource(R.drawable.pause_btn);
                BaseClassParams.vodIsPlay = true;
            }
            else{
                app.getVodService().stopSeekTime();
                SDLAdapterJni.StopVodMedia("");
                seekBar.setProgress(seekMax);
                labStartTime.setText(labEndTime.getText());
            }


        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // On leaving by any route other than back, the play state is saved and playback is paused.
        // onResume then seeks back to the bar position.
        if(!tempVodPlayStatus)//退出页面时记录当前播放状态,正在播放则暂停
        {
            tempVodPlayStatus = BaseClassParams.vodIsPlay;
        	if(BaseClassParams.vodIsPlay) {
               playBtn.setBackgroundResource(R.drawable.play_btn);
               app.getVodService().pauseBackPlay();
        	}
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(tempVodPlayStatus)//返回页面时从当前进度恢复播放
        {
            app.getVodService().SeekPlay(SeekBarId.getProgress());
           // The pause icon comes back only if at least 1 unit remains after the seek.
           if(!(seekMax-SeekBarId.getProgress()<1))
            {
                playBtn.setBackgroundResource(R.drawable.pause_btn);
                BaseClassParams.vodIsPlay = true;
            }
            tempVodPlayStatus = false;
        }
    }
}
