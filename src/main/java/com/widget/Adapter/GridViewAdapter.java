/*
 * Lists picture names read from a configuration file for a grid of either static faces or animated
 * pictures, chosen by bGif. getView loads each cell's bitmap from the tag string built by
 * getImgSrc1, while getImgSrc builds an img element for the same entry.
 */
package com.widget.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmetec.R;
import com.utils.UIUtils;

public class GridViewAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	private String[] listName;
	private Boolean  bGif;
	private Context context; 
	public GridViewAdapter(Context context, String listFile, Boolean bGif)
	{   this.bGif    = bGif;
		this.context = context;
		inflater = LayoutInflater.from(context);
		listName = UIUtils.getPicListFromConfigFile(context, listFile);      
	}
	
	/**
	 * In bGif mode the .gif suffix becomes .swf and the path points at the dynamicface folder; for
	 * example, a.gif gives source="<assets url>student/assets/swf/dynamicface/a.swf".
	 */
	public String getImgSrc(int position)
	{
		String imgName = listName[position];
		String sRootPath = "";
		if (bGif)
		{imgName = imgName.replace(".gif", ".swf");
	     sRootPath = UIUtils.getAssetsUrl()+ "student/assets/swf/dynamicface/";}
		else
		{sRootPath = UIUtils.getAssetsUrl()+ "student/assets/images/chat/";}    
		return "<img source=\"" + sRootPath + imgName + "\"" + "/>";
	}

	/**
	 * Wraps the name in the tag pair with a gif/ or face/ prefix, according to bGif.
	 */
	public String getImgSrc1(int position)
	{
		String sRootPath = "";
		if (bGif)
		{sRootPath = "<KOOPICTAG>gif/"+listName[position]+"</KOOPICTAG>";}
		else
		{sRootPath = "<KOOPICTAG>face/"+listName[position]+"</KOOPICTAG>";}    
		return sRootPath;
	}	

	@Override
	public int getCount() { return listName.length; }
	@Override
	public Object getItem(int position) { return listName[position]; }
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		ImageView image = null;
		// The item layout and its image id depend on bGif, and a new item view is inflated on each
		// call.
		if(bGif)
		{ view = inflater.inflate(R.layout.gifitem_, parent, false);
		  image   = (ImageView)view.findViewById(R.id.gifImage); 
		}
		else
		{view = inflater.inflate(R.layout.faceitem_, parent, false);
		 image   = (ImageView)view.findViewById(R.id.ItemImage);
		}
		Bitmap bitmap = UIUtils.getBitmapFromImgUrl(context, getImgSrc1(position));
		image.setImageBitmap(bitmap);
		return view;
	}

}
