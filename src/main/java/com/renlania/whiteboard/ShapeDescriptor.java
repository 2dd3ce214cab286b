/*
 * Describes one whiteboard shape: its factory ID, box, rotation and two loosely typed data
 * objects. getShapeFactory maps the factory ID to one of the four shape constants, and the getters
 * choose how to read propertyData or definitionData from that constant. Text shapes keep their
 * style inside an HTML string that GetPropertyDate parses at fixed offsets. Other shapes keep
 * plain map entries.
 */
package com.renlania.whiteboard;

import android.text.Html;

import com.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.Map;

import org.red5.io.utils.ObjectMap;

public class ShapeDescriptor {
    // shape factory types
    public static final int SHAPE_PATH = 1;
    public static final int SHAPE_LINE = 2;
    public static final int SHAPE_RECT = 3;
    public static final int SHAPE_TEXT = 4;
	// propertyData Index
    public static final int LINETHICKNESS = 1;
    public static final int LINECOLOR = 2;
    public static final int LINEALPHA = 3;
    public static final int HTMLTEXT = 4;
    public static final int FONTBOLD = 5;
    public static final int FONTITALIC = 6;
    public static final int FONTUNDERLINE = 7;
    public static final int HTMLTEXT2 = 8;
	public String shapeID;
	private String factoryID;
	/**
	 * Boxed, and null until ConvertObjectToPageShape fills them.
	 */
	public Float x;
	public Float y;
	public Float width;
	public Float height;
	public int rotation = 0;
	private Object propertyData;
	private Object definitionData;
	
	/**
	 * Returns 0 and logs for any other or null factory ID, so the getters below treat such a shape
	 * as neither text, path nor line.
	 */
	public int getShapeFactory() {
		if("com.adobe.coreUI.controls.whiteboardClasses.shapes::WBArrowShapeFactory".equals(factoryID)) {
			return SHAPE_LINE;
		}
		else if("com.adobe.coreUI.controls.whiteboardClasses.shapes::WBSimpleShapeFactory".equals(factoryID)){
			return SHAPE_RECT;
		}
		else if("com.adobe.coreUI.controls.whiteboardClasses.shapes::WBMarkerShapeFactory".equals(factoryID)){
			return SHAPE_PATH;
		}
		else if("com.adobe.coreUI.controls.whiteboardClasses.shapes::WBTextShapeFactory".equals(factoryID)) {
			return SHAPE_TEXT;
		}
		else { System.err.println("ShapeDescriptor unknown factoryID:"+factoryID+""); return 0;}
	}

	public void setFactoryID(String factoryID) {
		this.factoryID = factoryID;
	}

	public void setPropertyData(Object propertyData) {
		this.propertyData = propertyData;
	}

	/**
	 * For text shapes every case reads the htmlText entry, and unlisted properties, including
	 * LINEALPHA, log an error and return that raw htmlText. A propertyData that is not an
	 * ObjectMap gives an empty string.
	 */
	@SuppressWarnings("unchecked")
	public String GetPropertyDate(int property){
		String strValue = "";
		if(!(propertyData instanceof ObjectMap)) {
			System.err.println("ShapeDescriptor propertyData error");
			return strValue;
		}
		Map<String, Object> MapPro = (ObjectMap)propertyData;
		if(getShapeFactory() == SHAPE_TEXT) {
			strValue = MapPro.get("htmlText") == null ? "" : String.valueOf(MapPro.get("htmlText"));
			switch(property) {		
			case LINETHICKNESS:
				if (strValue==null || "".equals(strValue.trim()) ){
					strValue = "30";
					break;
				}
				int nStart = strValue.indexOf("SIZE=");
				int nEnd = strValue.indexOf(" COLOR=");
				if (nStart == -1 || nEnd == -1)
				{
					strValue = "30";
					break;
				}
				// Skips the six characters SIZE=" and drops the quote before COLOR=, e.g.
				// SIZE="24" COLOR="#330033" gives 24; missing either marker or empty text gives
				// the default 30.
				strValue = strValue.substring(nStart+6,nEnd-1);
				break;
			case LINECOLOR: //<font color='#330033'>
				if (strValue==null || "".equals(strValue.trim()) ){
					strValue = "0";
					break;
				}
				nStart = strValue.indexOf("COLOR=");
				if (nStart != -1 )
				{
					// six hex digits after COLOR="#
					strValue = strValue.substring(nStart+8,nStart+8+6);
				}
				// Parses the six hex digits as decimal, e.g. 330033 gives 3342387, and empty text
				// gives 0. The search is case-sensitive, so only uppercase COLOR= is found;
				// without it the whole text is parsed and must itself be hex.
				strValue = String.valueOf(Integer.parseInt(strValue,16));
				break;
			case HTMLTEXT:
				if (strValue==null || "".equals(strValue.trim()) ){
					strValue = "";
					break;
				}
				// Html.fromHtml drops the markup and keeps the visible text.
				strValue=Html.fromHtml(strValue).toString();
				break;
			case HTMLTEXT2:
				if (strValue==null || "".equals(strValue.trim()) ){
					strValue = "";
					break;
				}
				
				strValue = ToolsUtils.GetContentByHtmlForWhiteBoardText(strValue);
				break;
			case FONTBOLD:
				// True only when both the opening and the closing uppercase tag appear; italic and
				// underline follow the same rule.
				if (strValue.indexOf("<B>") != -1 && strValue.indexOf("</B>") != -1 )
				{
					strValue = Boolean.toString(true);
				}
				else
				{
					strValue = Boolean.toString(false);
				}
				break;
			case FONTITALIC:
				if (strValue.indexOf("<I>") != -1 && strValue.indexOf("</I>") != -1 )
				{
					strValue = Boolean.toString(true);
				}
				else
				{
					strValue = Boolean.toString(false);
				}
				break;
			case FONTUNDERLINE:
				if (strValue.indexOf("<U>") != -1 && strValue.indexOf("</U>") != -1 )
				{
					strValue = Boolean.toString(true);
				}
				else
				{
					strValue = Boolean.toString(false);
				}
				break;
			default: System.err.println("ShapeDescriptor GetPropertyDate param error");break;	
			}
		}
		else {
			// Non-text shapes read lineThickness, lineColor or alpha directly and assume the key
			// is present.
			switch(property) {		
			case LINETHICKNESS:
				Object obj = MapPro.get("lineThickness");
				strValue = obj.toString();
				break;
			case LINECOLOR:
				obj = MapPro.get("lineColor");
				strValue = obj.toString();
				break;
			case LINEALPHA:
				obj = MapPro.get("alpha");
				strValue = obj.toString();
				break;
			default: System.err.println("ShapeDescriptor GetPropertyDate param error");break;	}
			}
		return strValue;
	}
	
	public void setDefinitionData(Object definitionData) {
		this.definitionData = definitionData;
	}

	/**
	 * Returns the stored list itself, not a copy, and only for marker shapes; any other shape gets
	 * null after a log line.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<ObjectMap> getPathDefinitionData(){
		ArrayList<ObjectMap> ArrayMap = null;
		if(getShapeFactory() == SHAPE_PATH) {
			if(definitionData instanceof ArrayList)
				ArrayMap = (ArrayList<ObjectMap>)this.definitionData;
			else
				System.err.println("Path ShapeDescriptor definitionData error");
		}
		else
			System.err.println("ShapeDescriptor no getPathDefinitionData");
		return ArrayMap;
	}
	
	/**
	 * Picks basePercent or headPercent by bBasePoint, and X or Y by bPercentX; returns 0 when the
	 * shape is not a line or its data is not an ObjectMap.
	 */
	@SuppressWarnings("unchecked")
	public Float getLineDefinitionData(boolean bBasePoint,boolean bPercentX){
		Number fPercent = 0.0f;
		if(getShapeFactory() == SHAPE_LINE) {
		if (definitionData instanceof ObjectMap) {
			Map<String,Number> mapLine = (ObjectMap)this.definitionData;
			if (bBasePoint) {
				if (bPercentX) {
					fPercent = mapLine.get("basePercentX");
				}
				else {
					fPercent = mapLine.get("basePercentY");
				}
			}
			else {
				if (bPercentX) {
					fPercent = mapLine.get("headPercentX");
				}
				else {
					fPercent = mapLine.get("headPercentY");
				}
			}
		}
		else {
			System.err.println("Line ShapeDescriptor definitionData error");
		}
	}
	else
		System.err.println("ShapeDescriptor no getLineDefinitionData");
	return fPercent.floatValue();
	}
	
}
