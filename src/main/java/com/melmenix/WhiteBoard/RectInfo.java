/*
 * Computes how a page of a given original size is scaled and centred inside a drawing view.
 * setRect records the view and the original width and height. Because the aspect ratio is kept,
 * both scale getters compare the two axis ratios and return the smaller one, and the offset
 * getters centre the scaled page. With auto-landscape on, the longer page side is matched to the
 * longer view side.
 */
package com.melmenix.WhiteBoard;

import android.view.View;

public class RectInfo {
	private View drawView=null;
	private boolean bKeepWHScale=true;//是否按宽高比显示,按高度去缩放宽度
	private boolean bAutoLandscape=false;//手机的宽度小于高度时是否自动按横屏显示
	/**
	 * Defaults of 1 avoid division by zero before setRect supplies real sizes.
	 */
	private int nOrgWidth = 1;
	private int nOrgHeight = 1;
	/**
	 * Returns 1.0 when no view is set, otherwise a view edge divided by the original edge. An
	 * original of 1751x1000 in a 1080x1920 view gives 1080/1751≈0.617 for width and 1920/1000=1.92
	 * for height. With auto-landscape on and a landscape page, width uses the view's longer side
	 * and height its shorter one, giving 1920/1751≈1.097 and 1080/1000=1.08.
	 */
	private float getZoomScale(boolean bWidth){
		float fScale=1.0f;
		if(drawView==null){
		}else{
			if(bWidth){
				if(bAutoLandscape){
					int iWidth=1;
					if(nOrgWidth>nOrgHeight){//宽大于高，横屏显示
						if(drawView.getWidth()>drawView.getHeight()){//显示框宽大于高，横屏显示
							iWidth=drawView.getWidth();
						}else{
							iWidth=drawView.getHeight();
						}
					}else{//宽小于高，竖屏显示
						if(drawView.getWidth()<drawView.getHeight()){//显示框宽小于高，竖屏显示
							iWidth=drawView.getWidth();
						}else{
							iWidth=drawView.getHeight();
						}
					}
					fScale=(float)iWidth/nOrgWidth;
				}else{
					fScale=(float)drawView.getWidth()/nOrgWidth;
				}
			}else{//高度要转换高宽
				if(bAutoLandscape){
					int iHeight=1;
					if(nOrgWidth>nOrgHeight){//宽大于高，横屏显示
						if(drawView.getWidth()<drawView.getHeight()){//显示框宽小于高，横屏显示
							iHeight=drawView.getWidth();
						}else{
							iHeight=drawView.getHeight();
						}
					}else{
						if(drawView.getWidth()>drawView.getHeight()){
							iHeight=drawView.getWidth();
						}else{
							iHeight=drawView.getHeight();
						}
					}
					fScale=(float)iHeight/nOrgHeight;
				}else{
					fScale=(float)drawView.getHeight()/nOrgHeight;
				}
			}
		}
		return fScale;
	}
	public void SetAutoLandscape(boolean bAuto){
		bAutoLandscape=bAuto;
	}
	public RectInfo(){
	}
	public void setRect(View drawView,int nOrgWidth,int nOrgHeight){
		this.drawView=drawView;
		// A zero size is reported and ignored, so the previous sizes (initially 1x1) stay in force
		// while the view is still replaced.
		if(nOrgWidth==0 || nOrgHeight==0){
			System.err.println("setRect nOrgwidth or nOrgheight equals 0");
		}else{
			this.nOrgWidth=nOrgWidth;
			this.nOrgHeight=nOrgHeight;
		}
	}
	public int getOrgWidth() {
		return nOrgWidth;
	}
	public int getOrgHeight() {
		return nOrgHeight;
	}
	
	public float getfWidthScale(){
		float fWScale=getZoomScale(true);
		float fHScale=getZoomScale(false);
		// With the 0.617 and 1.92 example both getters return 0.617, so the page keeps its shape.
		if(bKeepWHScale && (fWScale>fHScale)){
			fWScale=fHScale;
		}
		return fWScale;
	}
	public float getfHeightScale(){
		float fWScale=getZoomScale(true);
		float fHScale=getZoomScale(false);
		if(bKeepWHScale && (fHScale>fWScale)){
			fHScale=fWScale;
		}
		return fHScale;
	}
	public float getXOff() {
		// Half the unused width: in the example (1080-1751*0.617)/2 ≈ 0, while getYOff gives
		// (1920-1000*0.617)/2 ≈ 651.6, which centres the page vertically.
		float fOff=(drawView.getWidth()-nOrgWidth*getfWidthScale())/2f;
		return fOff;
	}
	public float getYOff() {
		float fOff=(drawView.getHeight()-nOrgHeight*getfHeightScale())/2f;
		return fOff;
	}
}
