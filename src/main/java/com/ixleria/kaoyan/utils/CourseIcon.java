/*
 * Maps a course title to a drawable resource id by testing substrings in a fixed order and
 * returning the first match. 0 comes back when nothing matches, including a null title, since
 * StringUtils.contains is false for null.
 */
package com.ixleria.kaoyan.utils;

import com.ixleria.kaoyan.R;

import org.apache.commons.lang3.StringUtils;

public class CourseIcon {
	public static int getIcon(String courseStr){
		int iconRid = 0;
		if(StringUtils.contains(courseStr, "政治")){
			iconRid = R.drawable.ic_course_zhengzhi;
		}else if(StringUtils.contains(courseStr, "英语一")){
			iconRid = R.drawable.ic_course_yingyu1;
		}else if(StringUtils.contains(courseStr, "英语二")){
			iconRid = R.drawable.ic_course_yingyu2;
		}else if(StringUtils.contains(courseStr, "数学一")){
			iconRid = R.drawable.ic_course_shuxue;
		}else if(StringUtils.contains(courseStr, "数学二")){
			iconRid = R.drawable.ic_course_shuxue2;
		}else if(StringUtils.contains(courseStr, "数学三")){
			iconRid = R.drawable.ic_course_shuxue3;
		}else if(StringUtils.contains(courseStr, "日语") && !StringUtils.contains(courseStr, "日语（第二外语）")){
			iconRid = R.drawable.ic_course_riwen;
		}else if(StringUtils.contains(courseStr, "西医")){
			iconRid = R.drawable.ic_course_xiyi;
		}else if(StringUtils.contains(courseStr, "中医")){
			iconRid = R.drawable.ic_course_zhongyi;
		}else if(StringUtils.contains(courseStr, "经济")){
			iconRid = R.drawable.ic_course_jingji;
		}else if(StringUtils.contains(courseStr, "管理") && !StringUtils.contains(courseStr, "工程管理") && !StringUtils.contains(courseStr, "旅游管理")){
			iconRid = R.drawable.ic_course_guanli;
		}else if(StringUtils.contains(courseStr, "心理") && !StringUtils.contains(courseStr, "应用心理")){
			iconRid = R.drawable.ic_course_xinlixue;
		}else if(StringUtils.contains(courseStr, "教育学")){
			iconRid = R.drawable.ic_course_jiaoyu;
		}else if(StringUtils.contains(courseStr, "美术")){
			iconRid = R.drawable.ic_course_meishuxue;
		}else if(StringUtils.contains(courseStr, "音乐")){
			iconRid = R.drawable.ic_course_yinyue;
		}else if(StringUtils.contains(courseStr, "设计")){
			iconRid = R.drawable.ic_course_sheji;
		}else if(StringUtils.contains(courseStr, "舞蹈")){
			iconRid = R.drawable.ic_course_wudao;
		}else if(StringUtils.contains(courseStr, "计算机")){
			iconRid = R.drawable.ic_course_jisuanji;
		}else if(StringUtils.contains(courseStr, "历史")){
			iconRid = R.drawable.ic_course_lishi;
		}else if(StringUtils.contains(courseStr, "日语（第二外语）")){
			iconRid = R.drawable.ic_course_riwen2;
		}else if(StringUtils.contains(courseStr, "MBA")){
			iconRid = R.drawable.ic_course_mba;
		}else if(StringUtils.contains(courseStr, "会计")){
			iconRid = R.drawable.ic_course_kuaiji;
		}else if(StringUtils.contains(courseStr, "工程管理")){
			iconRid = R.drawable.ic_course_gsgl;
		}else if(StringUtils.contains(courseStr, "旅游管理")){
			iconRid = R.drawable.ic_course_lygl;
		}else if(StringUtils.contains(courseStr, "法律")){
			iconRid = R.drawable.ic_course_falv;
		}else if(StringUtils.contains(courseStr, "翻译")){
			iconRid = R.drawable.ic_course_fanyi;
		}else if(StringUtils.contains(courseStr, "汉语")){
			iconRid = R.drawable.ic_course_hyss;
		}else if(StringUtils.contains(courseStr, "教育硕士")){
			iconRid = R.drawable.ic_course_jyss;
		}else if(StringUtils.contains(courseStr, "应用心理")){
			iconRid = R.drawable.ic_course_yyxl;
		}else if(StringUtils.contains(courseStr, "金融硕士")){
			iconRid = R.drawable.ic_course_jrss;
		}else if(StringUtils.contains(courseStr, "应用统计")){
			iconRid = R.drawable.ic_course_yytj;
		}else if(StringUtils.contains(courseStr, "资产评估")){
			iconRid = R.drawable.ic_course_zcpgss;
		}else if(StringUtils.contains(courseStr, "艺术")){
			iconRid = R.drawable.ic_course_ysgl;
		}
		return iconRid;
	}
}
