/*
 * Holds the process-wide list of media lines and the index of the chosen one, shared through a
 * lazily created singleton. setOutLineList builds the list from string maps, keeping only entries
 * whose isp is at least minIsp, and sorts it; initData then numbers and names the entries and
 * selects the first. Selection, name lookup, next-line rotation and comparison all read the same
 * list and selectIndex, so they need setOutLineList to have run first; releaseData drops the list.
 */
package com.lanmelia.switchline;

import android.content.Context;

import com.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LineManagerUitls {
	private static LineManagerUitls lineManager;
	private List<LineEntity> lineList = null;
	public int minIsp = 4; //最低网络
	public boolean isNull = true;
	public int selectIndex = -1;
	private LineManagerUitls(){
	}
	
	public static LineManagerUitls getInstance(){
		if(lineManager == null){
			lineManager = new LineManagerUitls();
		}
		
		return lineManager;
	}
	
	public List<LineEntity> setOutLineList(List<Map<String, String>> meidaList){
		lineList = new ArrayList<LineEntity>();
		Iterator<Map<String, String>> iter = meidaList.iterator();
		while (iter.hasNext()) {
			Map<String, String> map = iter.next();
			if(map != null && map.containsKey("isp")){
				// A missing or non-numeric isp value makes parseInt throw, which aborts the whole
				// rebuild.
				int isp = Integer.parseInt(map.get("isp"));
				if(minIsp <= isp){
					Map<String, String> mediaMap = new HashMap<String, String>();
					LineEntity line = new LineEntity();
					line.setIp(map.get("ip"));
					line.setPort(map.get("port"));
					line.setIsp(Integer.parseInt(map.get("isp")));
					lineList.add(line);
				}
			}
		}
	
		if(lineList == null || lineList.size() == 0) {
			isNull = true;
		} else {
			isNull = false;
		}
		
		// Sorting uses LineEntity's natural ordering, and the indexes that initData sets later
		// follow this sorted order.
		Collections.sort(lineList);
		return lineList;
	}

	public List<LineEntity> getLineList() {
		return lineList;
	}

	//设置当前选中
	public void setSelectIndex(int index){
		int i = 0;
		for(LineEntity line:lineList){
			if(i == index){
				line.setSelect(true);
			} else {
				line.setSelect(false);
			}
			
			i++;
		}
		
		// An index outside the list clears every flag but is still stored.
		selectIndex = index;
	}
	
	//获取当前线路
	public LineEntity getCurLine(){
		//获取选中对象
		return lineList.get(selectIndex);
	}
	
	//获取线路名称
	public String getLineName(){
		String lineName = "";
		
		//获取选中对象
		LineEntity lineEntity = lineList.get(selectIndex);
		if(lineEntity != null){
			lineName = lineEntity.getLineName();
		}
		
		return lineName;
	}
	
	//获取选择索引
	public int getSelect(){
		return selectIndex;
	}
	
	//获取下一条线路
	public LineEntity getNextLine(){
		// From -1 (nothing chosen), the first call yields index 0; after that the index wraps, so
		// with 3 lines index 2 becomes 0.
		if(selectIndex == -1) {
			selectIndex++;
		} else {
			selectIndex++;
			int len = lineList.size();
			if(selectIndex >= len){
				selectIndex = 0;
			}
		}

		//获取选中对象
		LineEntity lineEntity = lineList.get(selectIndex);
		return lineEntity;
	}
	
	//线路比较
	public boolean compareLine(int lineOne,int linoTwo){
		boolean isEqual = false;
		//1. 索引比较
		if(lineOne == linoTwo){
			isEqual = true;
		} else {
			//2. 对象比较
			//获取选中对象
			LineEntity line1 = lineList.get(lineOne);
			LineEntity line2 = lineList.get(linoTwo);
			
			if(line1 != null && line2 != null){
				isEqual = line1.equal(line2);
			}
		}
		
		return isEqual;
	}
	
	//初始化
	public void initData(Context context){
		int i = 0;
		for(LineEntity line:lineList){
			//设置索引
			line.setIndex(i);
			
			//设置线路名称
			String ipname = ToolsUtils.getLineName(context, i);
			line.setLineName(ipname);
			i++;
		}
		
		//设置默认index
		setSelectIndex(0);
	}
	
	//数据释放
	public void releaseData(){
		if(lineList != null){
			lineList.clear();
			lineList = null;
		}
	}
}
