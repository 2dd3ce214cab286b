/*
 * Builds a process-wide table from playback time index, as a decimal string, to the page id
 * showing at that index. initData clears it, formatePageTimeData records each page start, and
 * formateOtherData then fills every index from 0 to the total on a background thread by carrying
 * the last seen page forward. getPageId and getPrePageId read the table under the same lock. Each
 * initData bumps a generation counter, so a fill started before the clear stops.
 */
package com.evvarel.playbackdata;

import com.renlania.BaseClass.BaseClassParams;

import java.util.HashMap;

public class PlayBackPageTimeMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
	private static PlayBackPageTimeMap mInstance;
	private static long alltime=0;
	/**
	 * Bumped by initData so that a fill started before the clear stops writing into the map.
	 */
	private static volatile int fillGeneration=0;
	
    private PlayBackPageTimeMap() {

    }

    public static PlayBackPageTimeMap getInstance() {
        if (mInstance == null) {
            synchronized (PlayBackPageTimeMap.class) {
                if (mInstance == null) {
                	mInstance = new PlayBackPageTimeMap();
                }
            }
        }
        return mInstance;
    }
    
    public static void initData(){
    	PlayBackPageTimeMap playBackPageTime=getInstance();
    	synchronized (playBackPageTime) {
    		fillGeneration++;
    		playBackPageTime.clear();
    	}
    	
    }
    
    public static void formatePageTimeData(long startTime,String pageId){
    	PlayBackPageTimeMap playBackPageTime=getInstance();
    	synchronized (playBackPageTime) {
    		playBackPageTime.put(String.valueOf(startTime), pageId);
    	}
    }
    public static void formateOtherData(long totalTime){
    	alltime=totalTime;
    	final int generation=fillGeneration;
    	Thread th=new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	PlayBackPageTimeMap playBackPageTime=getInstance();
		    	String curPage="00010001";
		    	long i=0;
		    	// Example: with "0"->A, "5"->B and a total of 7, indexes 1 to 4 get A, 5 switches
		    	// the carried page to B, and 6 and 7 get B. Indexes before the first recorded
		    	// start get the fixed default id, and page starts count only if present before the
		    	// loop reaches their key.
		    	for (; i <= totalTime; i++) {
		    		if(!BaseClassParams.isVodSigin){
		    			break;
		    		}
					String stri=String.valueOf(i);
		    		synchronized (playBackPageTime) {
		    			if(generation!=fillGeneration){
		    				break;
		    			}
		    			if(playBackPageTime.containsKey(stri)){
		    				curPage=playBackPageTime.get(stri);
		    			}else{
		    				playBackPageTime.put(stri, curPage);
		    			}
		    		}
				}
			}
		});
    	th.start();
    	
    }
    
    public static String getPageId(String indexTime){
    	
    	//偶尔出场播放进度超出总时间长出现意外
    	if(Long.parseLong(indexTime)>alltime){
    		// Clamping keeps reads past the end on the last page; a non-numeric index throws from
    		// parseLong, and null comes back if the fill has not reached the index yet.
    		indexTime= String.valueOf(alltime);
    	}
    	
    	PlayBackPageTimeMap playBackPageTime=getInstance();
    	synchronized (playBackPageTime) {
    		if(playBackPageTime.containsKey(indexTime))
    			return playBackPageTime.get(indexTime);
    		else
    			return null;
    	}
    }
    
    public static String getPrePageId(String indexTime){
    	
    	String str=null;
    	long time=Long.parseLong(indexTime);
    	if(time>0){
        	PlayBackPageTimeMap playBackPageTime=getInstance();
	    	// Walks back from one before the index and returns the first stored page; null for an
	    	// index of 0 or below, or when nothing earlier is stored.
	    	for (long i = time-1; i >=0 ; i--) {
	    		synchronized (playBackPageTime) {
	    			if(playBackPageTime.containsKey(String.valueOf(i))){
	    				return playBackPageTime.get(String.valueOf(i));
	    			}
	    		}
			}
    	}
    	return str;
    }
}
