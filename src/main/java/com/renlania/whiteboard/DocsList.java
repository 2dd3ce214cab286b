/*
 * Keeps one process-wide list of whiteboard documents and the shapes drawn on their pages, built
 * from loosely typed maps. Documents enter through Objs2Docs and UpdateDoc, and extra pages
 * through AddPage. Shape events are first turned into a PageShape by ConvertObjectToPageShape and
 * then applied with flushObjectToShapeList. Every lookup splits a page ID into its first four
 * characters as the document ID and the next four as the page index, then scans the documents in
 * order. Shape lists are scanned and changed under the static shapeLock, and shapePagesDict
 * records the page IDs for which shape data can be requested.
 */
package com.renlania.whiteboard;

import com.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DocsList extends ArrayList<DocVo> {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Held while a method here scans or changes a document's shape list, so a concurrent add or
	 * remove cannot interrupt an iteration.
	 */
	private static final Object shapeLock=new Object();
	/**
	 * Instance methods iterate this field rather than this; both are the same object, because the
	 * constructor is private.
	 */
	private static DocsList docslist=null;
	/**
	 * Page IDs that have shape data on offer; only its keys are read here, and setShapePageDict
	 * replaces the whole map.
	 */
	private static Map<String,String> shapePagesDict = new HashMap<String,String>();
	private DocsList(){
		
	}
	public static synchronized DocsList getInstance() {
		if(docslist==null) {
			docslist = new DocsList();
		}
		return docslist;
	}
	
	public void setShapePageDict (Map map){
		shapePagesDict = map;
	}
	
	/**
	 * Reads the document list from obj[index]; a null array does nothing.
	 */
	public void Objs2Docs(Object[] obj, int index){
		if(obj!=null)
		{
			ArrayList stock_list = (ArrayList)obj[index];
			StartObjs2Docs(stock_list);
		}
	}
	public void Objs2Docs(Object[] obj){
		if(obj!=null)
		{
			ArrayList stock_list = (ArrayList)obj[0];
			StartObjs2Docs(stock_list);
		}	
	}
	/**
	 * Each element must be a map with DocID, BKFile, DocName, DocType and PageCount. Documents are
	 * appended without clearing, so loading the same list twice gives duplicates.
	 */
	private void StartObjs2Docs( ArrayList stock_list )
	{
			for(Object object : stock_list){
				Map<String,String> objMap = (Map<String,String>)object;
				
				DocVo doc = new DocVo();
				// A missing key turns into the text "null" through String.valueOf, which is why
				// BKFile is checked for null first so that its template falls back to empty.
				doc.setDocId(String.valueOf(objMap.get("DocID")));
				if(objMap.get("BKFile")!=null)
					doc.setBkFile(String.valueOf(objMap.get("BKFile")));
				else
					doc.setBkFile("");
				doc.setDocName(String.valueOf(objMap.get("DocName")));
				doc.setDocType(ToolsUtils.str2Int(String.valueOf(objMap.get("DocType"))));
				doc.setPageCount(ToolsUtils.str2Int(String.valueOf(objMap.get("PageCount"))));
				
				//////////////////填充页面
				PagesList pagelist = new PagesList();
				// Builds one page per count, e.g. PageCount 3 gives indices 1, 2 and 3; a count of
				// zero or less leaves the page list empty.
				for(int i=0;i<doc.getPageCount();i++){
					PageVo page = new PageVo();
					// The page ID and the background path both use index i+1. For i=0 the ID
					// and the image path both end in int2Str4(1).
					page.setPageId(new StringBuilder(String.valueOf(doc.getDocId())).append(ToolsUtils.int2Str4(i+1)).toString());
					//根据目录及xxxx生成页面背景图
					page.setBkFile(doc.getBkFile().replace("xxxx", ToolsUtils.int2Str4(i+1)));
					
					
					pagelist.add(page);
				}
				doc.setPageList(pagelist);
				
				docslist.add(doc);
			}
	}
	
	/**
	 * Expects obj[0] to hold key "3", whose value holds key "0" with the same fields as a loaded
	 * document. Only the first document with that ID is replaced, and nothing is added when none
	 * matches.
	 */
	public void UpdateDoc( Object[] obj )
	{
		Map<String,Object> map1 = (Map<String,Object>)obj[0];
		Map<String,Object> map2 = (Map<String,Object>)map1.get("3");
		Map<String,String> map3 = (Map<String,String>)map2.get("0");
		
		for(DocVo oldDoc : docslist) {
			
			String docId = String.valueOf(map3.get("DocID"));
			if(oldDoc != null && oldDoc.getDocId().equals(docId) ) {
				// Built new, so the replaced document's shapes are dropped and it starts with an
				// empty shape list.
				DocVo doc = new DocVo();
				
				doc.setDocId(String.valueOf(map3.get("DocID")));
				if(map3.get("BKFile")!=null)
					doc.setBkFile(String.valueOf(map3.get("BKFile")));
				else
					doc.setBkFile("");
				doc.setDocName(String.valueOf(map3.get("DocName")));
				doc.setDocType(ToolsUtils.str2Int(String.valueOf(map3.get("DocType"))));
				doc.setPageCount(ToolsUtils.str2Int(String.valueOf(map3.get("PageCount"))));
					
				//////////////////填充页面
				PagesList pagelist = new PagesList();
				for(int i=0;i<doc.getPageCount();i++){
					PageVo page = new PageVo();
					page.setPageId(new StringBuilder(String.valueOf(doc.getDocId())).append(ToolsUtils.int2Str4(i+1)).toString());
					//根据目录及xxxx生成页面背景图
					page.setBkFile(doc.getBkFile().replace("xxxx", ToolsUtils.int2Str4(i+1)));
					
					
					pagelist.add(page);
				}
				// The replacement goes to the end of the list; returning straight after the remove
				// keeps the for-each from advancing over a changed list, which would throw
				// ConcurrentModificationException.
				docslist.remove(oldDoc);
				doc.setPageList(pagelist);
				docslist.add(doc);
				return;
			}
		}
	}
	
	/**
	 * A missing numeric field in the sharp map reaches Float.valueOf or Integer.parseInt as "null"
	 * and throws NumberFormatException; a missing sharp map leaves the descriptor's fields unset.
	 */
	public synchronized PageShape ConvertObjectToPageShape(Object object)
	{
		Map<String,Object> objMap = (Map<String,Object>)object;
		PageShape pageShape = new PageShape();
		pageShape.setPageId(String.valueOf(objMap.get("PageID")));
		pageShape.setMeetBuddyID(String.valueOf(objMap.get("meetBuddyID")));
		
		pageShape.setEventType(String.valueOf(objMap.get("eventType")));
		pageShape.setSharpID(String.valueOf(objMap.get("sharpID")));
		Map<String,Object> shapeDes = (Map<String,Object>)objMap.get("sharp");
		if(null!=shapeDes)
		{
			pageShape.getSharp().shapeID = String.valueOf(shapeDes.get("shapeID"));
			pageShape.getSharp().setFactoryID(String.valueOf(shapeDes.get("factoryID")));
			pageShape.getSharp().x = Float.valueOf(String.valueOf(shapeDes.get("x")));
			pageShape.getSharp().y = Float.valueOf(String.valueOf(shapeDes.get("y")));
			pageShape.getSharp().width = Float.valueOf(String.valueOf(shapeDes.get("width")));
			pageShape.getSharp().height = Float.valueOf(String.valueOf(shapeDes.get("height")));
			pageShape.getSharp().rotation = Integer.parseInt(String.valueOf(shapeDes.get("rotation")));
			pageShape.getSharp().setPropertyData(shapeDes.get("propertyData"));
			pageShape.getSharp().setDefinitionData(shapeDes.get("definitionData"));
		}
		
		return pageShape;
	}
	
	/**
	 * Returns the document's live shape list, not a copy, or null when no document has that ID; an
	 * ID shorter than four characters makes substring throw.
	 */
	private PageShapeList getDocShapeByPageID(String sPageID)
	{
		if(null==sPageID || sPageID.isEmpty())
		{
			return null;
		}
		
		String DocID = sPageID.substring(0, 4);
		PageShapeList list=null;
		for(DocVo doc : docslist) {
			if(doc!=null && doc.getDocId()!=null && doc.getDocId().equals(DocID)){
				list=doc.getShapeList();
				break;
			}
		}
		return list;
	}
	
	/**
	 * Returns a new list of the page's shapes; it is empty for an unknown document and null only
	 * for a null or empty ID.
	 */
	public PageShapeList getPageShapeByPageID(String sPageID)
	{
		if(null==sPageID || sPageID.isEmpty())
		{
			return null;
		}
		PageShapeList pageShapeList = new PageShapeList();
		
		PageShapeList allShapeList = getDocShapeByPageID(sPageID);
		
		if(null!=allShapeList)
		{
			synchronized (shapeLock) {
				for(PageShape shape : allShapeList)
				{
					if(null!=shape && shape.getPageId().equals(sPageID))
					{
						pageShapeList.add(shape);
					}
				}
			}
		}
		return pageShapeList;
	}
	
	public PageShape getShapeByPageIDAndShapeID(String sPageID, String sShapeID)
	{
		if(null==sPageID || sPageID.isEmpty())
		{
			return null;
		}
		
		PageShape shape = null;
		PageShapeList shapeList = this.getDocShapeByPageID(sPageID);
		if(null != shapeList )
		{
			synchronized (shapeLock) {
				for(PageShape shapeTmp : shapeList)
				{
					if(shapeTmp.getPageId().equals(sPageID) && shapeTmp.getSharpID().equals(sShapeID))
					{
						shape = shapeTmp;
						break;
					}
				}
			}
		}
		
		return shape;
	}
	/**
	 * shapeAdd appends without checking for an existing ID, and shapeRemove deletes the first
	 * match. The two change events delete the first match and append the new shape, so a changed
	 * shape moves to the end of the list. Other event types and pages of unknown documents are
	 * ignored.
	 */
	public void flushObjectToShapeList(PageShape shapeNew)//eventType="shapeAdd"&&eventType="shapeRemove"&&eventType="shapePropertiesChange"&&eventType="shapePositionSizeRotationChange"
	{
		String sType = shapeNew.getEventType();
		String sPageID = shapeNew.getPageId();
		String sShapeID = shapeNew.getSharpID();
		
		PageShapeList shapeList = this.getDocShapeByPageID(sPageID);
		if(null==shapeList)
		{
			return;
		}
		
		synchronized (shapeLock) {
			if("shapeAdd".equals(sType))
			{
				shapeList.add(shapeNew);
			}
			else if("shapeRemove".equals(sType))
			{
				for(PageShape shape : shapeList)
				{
					if(shape.getPageId().equals(sPageID) && shape.getSharpID().equals(sShapeID))
					{
						// Breaking right after the remove stops the for-each before its iterator
						// sees the changed list.
						shapeList.remove(shape);
						break;
					}
				}
			}
			else if("shapePositionSizeRotationChange".equals(sType) || "shapePropertiesChange".equals(sType))
			{
				for(PageShape shape : shapeList)
				{
					if(shape.getPageId().equals(sPageID) && shape.getSharpID().equals(sShapeID))
					{
						shapeList.remove(shape);
						break;
					}
				}
				shapeList.add(shapeNew);
			}
		}
		
	}
	
	/**
	 * Fills the document's template with the page index, e.g. template "dir/xxxx.jpg" and page ID
	 * "00120003" give "dir/0003.jpg"; returns null for a blank ID or an unknown document.
	 */
	public String GetUrlByPageId(String pageId)
	{
		String s=null;
		if(pageId==null || pageId.trim().isEmpty())
			return s;
		String docId = pageId.substring(0, 4);
		String pageIndex = pageId.substring(4, 8);
		for(DocVo doc : docslist) {
			if(doc!=null && doc.getDocId()!=null && doc.getDocId().equals(docId)){
				s=doc.getBkFile().replace("xxxx", pageIndex);
				break;
			}
		}
		return s;
	}
	
	/**
	 * Adds the page only if its ID is not already in the owning document's page list. Its
	 * background path is taken as given rather than from the template, and PageCount is left
	 * unchanged.
	 */
	public void AddPage( Object object )
	{
		Map<String,String> objMap = (Map<String,String>)object;
		String pageId = String.valueOf(objMap.get("PageID"));
		String bkFile = objMap.get("BKFile")!=null?String.valueOf(objMap.get("BKFile")):"";
		if(pageId==null || pageId.trim().isEmpty())
			return;
		String docId = pageId.substring(0, 4);
		String pageIndex = pageId.substring(4, 8);
		for(DocVo doc : docslist) {
			if(doc!=null && doc.getDocId()!=null && doc.getDocId().equals(docId)){
				PagesList pagelist = doc.getPageList();
				boolean bFind = false;
				for(PageVo page : pagelist )
				{
					if(pageId.equals(page.getPageId()))
					{
						bFind = true;
						break;
					}
				}
				if(bFind)
				{
					//already exists
					return;
				}
				else
				{
					PageVo page = new PageVo();
					page.setPageId(pageId);
					page.setBkFile(bkFile);
					pagelist.add(page);
				}
				
			}
		}
	}

	/**
	 * True only when the page has no cached shapes yet and its ID is in shapePagesDict.
	 */
	public Boolean isRequestWBShapeData(String sPageID)
	{
		if(isExitsShapeByCurPageId(sPageID))
			return false;
		
		if(!shapePagesDict.containsKey(sPageID))
			return false;
		
		return true;
	}
	
	public Boolean isExitsShapeByCurPageId(String sPageID)
	{
		Boolean bFlag = false;
		if(null==sPageID || sPageID.isEmpty())
		{
			return bFlag;
		}
		
		PageShapeList shapeList = this.getDocShapeByPageID(sPageID);
		if(null != shapeList )
		{
			synchronized (shapeLock) {
				for(PageShape shapeTmp : shapeList)
				{
					if(null!=shapeTmp && shapeTmp.getPageId().equals(sPageID))
					{
						bFlag = true;
						break;
					}
				}
			}
		}
		
		return bFlag;
	}
	
	/**
	 * Example: index 3 becomes 4 and is accepted while PageCount is at least 4. The returned page
	 * ID is the document ID followed by the new four-character index.
	 */
	public PageVo getNextPage(String pageId)
	{
		PageVo pageVo =null;
		if(pageId==null || pageId.trim().isEmpty())
			return pageVo;
		String docId = pageId.substring(0, 4);
		String pageIndex = pageId.substring(4, 8);
		int pageInt = ToolsUtils.str2Int(pageIndex);
		pageInt++;
		pageIndex = ToolsUtils.int2Str4(pageInt);
		for(DocVo doc : docslist)
		{
			if(doc!=null && doc.getDocId()!=null && doc.getDocId().equals(docId))
			{
				// Returns null when the next index passes PageCount or no document matches; the
				// loop stops at the first document with that ID either way.
				if(doc.getPageCount()>=pageInt)
				{
					pageVo = new PageVo();						
					pageVo.setBkFile(doc.getBkFile().replace("xxxx", pageIndex));
					pageVo.setPageId(docId + pageIndex);
				}
				break;
			}
		}
		return pageVo;
	}
	
	
	/**
	 * Gives each document a new empty shape list, without taking shapeLock and without touching
	 * shapePagesDict.
	 */
	public void RemovePageAllShape() {
		for (DocVo doc : docslist) {
			doc.setShapeList(new PageShapeList());
		}
	}
	public void RemovePageAllShape(String sPageID)
	{
		if(null==sPageID || sPageID.isEmpty())
		{
			return;
		}
		
		// Dropping the key also makes isRequestWBShapeData return false for this page afterwards.
		if(shapePagesDict.containsKey(sPageID)) {
			shapePagesDict.remove(sPageID);
		}
		
		PageShapeList allShapeList = getDocShapeByPageID(sPageID);

		if(null!=allShapeList)
		{
			synchronized (shapeLock) {
				// Removing through the iterator deletes all of the page's shapes in one pass
				// without ConcurrentModificationException.
				Iterator<PageShape> sListIterator=allShapeList.iterator();
				while(sListIterator.hasNext())
				{
					PageShape shape=sListIterator.next();
			         if(shape!=null && shape.getPageId().equals(sPageID))
			        {
			        	 sListIterator.remove();       	 
			         }
				}
			}
		}
	}
	
	public DocVo getDocByDocId(String DocId)
	{
		if(StringUtils.isEmpty(DocId))
			return null;
		
		for(DocVo docVo : docslist) {
			if(docVo!=null && DocId.equals(docVo.getDocId())){
				return docVo;					
			}
		}
		return null;		
	}
	/**
	 * Clears the documents only; RemoveAllshapes clears only shapePagesDict and leaves the shape
	 * lists in place.
	 */
	public void RemoveAllDocs() {
		if(docslist!=null)
			docslist.clear();
	}
	
	public void RemoveAllshapes() {
		if(shapePagesDict!=null)
			shapePagesDict.clear();
	}
}
