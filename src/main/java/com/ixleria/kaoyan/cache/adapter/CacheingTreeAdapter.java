/*
 * Shows a three-level tree of chapters, units and courses in a ListView for items still being
 * cached, and each course row shows a download status label, an icon and a progress bar. The base
 * TreeListViewAdapter supplies mNodes, mAllNodes and mInflater. getItemViewType maps a row to its
 * node level, and that level picks the layout and view holder in getConvertView. Selection is
 * stored on the nodes themselves: selectAll writes the checked flag down the tree and refreshes
 * the list, while getSelected and isSelectedAll read it back.
 */
package com.ixleria.kaoyan.cache.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.fragment.CacheingFragment;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.home.treeview.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存中
 * 
 * @param <T>
 */
public class CacheingTreeAdapter<T> extends TreeListViewAdapter<T> {
	private OnAdapterSelectedListener selectedListener;
	private CacheingFragment fragment;
	/**
	 * The same list object that was passed to the constructor and on to the base adapter, kept
	 * public for callers.
	 */
	public List<CourseNodeEntity> originalList;

	/**
	 * Hands the tree and data to the base adapter and rethrows its reflection exceptions, then
	 * stores the listener, the fragment and the data list.
	 */
	public CacheingTreeAdapter(ListView mTree, Context context, List<CourseNodeEntity> datas, int defaultExpandLevel, OnAdapterSelectedListener selectedListener, CacheingFragment fragment) throws IllegalArgumentException, IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		this.selectedListener = selectedListener;
		this.fragment = fragment;
		originalList = datas;
	}

	@Override
	public int getItemViewType(int position) {
		// The row type is the node's level, so a chapter is 1, a unit 2 and a course 3; any other
		// level matches no case below, and getConvertView then returns convertView unbound.
		return mNodes.get(position).getLevel();
	}

	@Override
	public View getConvertView(CourseNodeEntity node, int position, View convertView, ViewGroup parent) {
		ChapterHolder chapterHolder = null;
		UnitHolder unitHolder = null;
		CourseHolder courseHolder = null;

		// 节点层级：1 章，2 单元，3 课程
		int type = getItemViewType(position);

		// A recycled view is reused only if it carries all three holder tags; otherwise a fresh
		// layout for this level is inflated and tagged with only its own holder.
		if (convertView != null && convertView.getTag(R.string.chapter) != null && convertView.getTag(R.string.unit) != null
				&& convertView.getTag(R.string.course) != null) {
			switch (type) {
			case 1:
				chapterHolder = (ChapterHolder) convertView.getTag(R.string.chapter);
				break;
			case 2:
				unitHolder = (UnitHolder) convertView.getTag(R.string.unit);
				break;
			case 3:
				courseHolder = (CourseHolder) convertView.getTag(R.string.course);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 1:// 父
				// Passing parent with false takes layout params from the list without attaching
				// the row, since the ListView adds the row itself.
				convertView = mInflater.inflate(R.layout.cache_chapter_item, parent, false);
				chapterHolder = new ChapterHolder();
				chapterHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				chapterHolder.chapter_tv_teacher = (TextView) convertView.findViewById(R.id.tv_item_jiangshi);
				chapterHolder.chapter_line = (View) convertView.findViewById(R.id.chapter_line);
				convertView.setTag(R.string.chapter, chapterHolder);
				break;

			case 2:// 子
				convertView = mInflater.inflate(R.layout.cache_unit_item, parent, false);
				unitHolder = new UnitHolder();
				unitHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				unitHolder.unit_shadow = (ImageView) convertView.findViewById(R.id.unit_shadow);
				unitHolder.unit_line = (View) convertView.findViewById(R.id.unit_line);
				convertView.setTag(R.string.unit, unitHolder);
				break;

			case 3:
				convertView = mInflater.inflate(R.layout.cache_course_item, parent, false);
				courseHolder = new CourseHolder();
				courseHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				courseHolder.downloadProgress_layout = (LinearLayout) convertView.findViewById(R.id.downloadProgress_layout);

				courseHolder.tv_downloadstate = (TextView) convertView.findViewById(R.id.tv_downloadstate);
				courseHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);

				courseHolder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.downloadProgress);
				courseHolder.course_shadow = (ImageView) convertView.findViewById(R.id.course_shadow);
				convertView.setTag(R.string.course, courseHolder);
				break;
			default:
				break;
			}
		}

		// 赋值
		CourseNodeEntity nodeKnow = mAllNodes.get(position);
		switch (type) {

		case 1:
			chapterHolder.label.setText(node.getName());
			chapterHolder.chapter_tv_teacher.setText("讲师：" + node.getTeacher());
			if (node.getIcon() == -1) { // 没有箭头时候
			} else { // 有箭头时候
			}

			// 收起的时候要看情况 是否展示 分割线
			if (node.isExpand()) {
				// INVISIBLE hides the divider under an expanded chapter but keeps its space, so
				// expanding does not shift the row height.
				chapterHolder.chapter_line.setVisibility(View.INVISIBLE);
			} else {
				chapterHolder.chapter_line.setVisibility(View.VISIBLE);
			}

			break;
		case 2:
			unitHolder.label.setText(node.getName());
			if (node.getIcon() == -1) { // 没有箭头时候
			} else { // 有箭头时候
			}

			// 下面要阴影的话 就家包
			if (position > 0) {
				// The shadow shows only on the first unit under its chapter: a chapter at row 4
				// (level 1) above a unit at row 5 (level 2) gives 1 < 2, so it is visible, while a
				// unit after a course row (level 3) hides it; row 0 skips the check and keeps the
				// holder's previous visibility.
				CourseNodeEntity nodeAbove = mNodes.get(position - 1);
				if (nodeAbove.getLevel() < node.getLevel()) {
					unitHolder.unit_shadow.setVisibility(View.VISIBLE);
				} else {
					unitHolder.unit_shadow.setVisibility(View.GONE);
				}
			}

			// 最后一级别下面其实不用展示 分割线了
			if (position < mNodes.size() - 1) {
				// The divider shows only when the next row is another unit; a course (its unit
				// expanded) or a chapter below hides it, and the last row keeps its earlier state.
				CourseNodeEntity nodeBelow = mNodes.get(position + 1);
				if (nodeBelow.getLevel() == node.getLevel()) {
					unitHolder.unit_line.setVisibility(View.VISIBLE);
				} else {
					unitHolder.unit_line.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			courseHolder.label.setText(node.getName());
			if (node.getIcon() == -1) { // 没有箭头时候
			} else { // 有箭头时候
			}

			int downloadProgress = node.getDownloadProgress();

			int downloadState = node.getDownloadState();
			// States 2 and 6 and any unlisted value push progress when it is 0 or more, while 3,
			// 4, 5 and 7 push it only above 0, so a 0 in those states leaves the bar at its
			// current value.
			if (downloadState == 2) { // 正在下载
				if (downloadProgress >= 0) {
					courseHolder.downloadProgress.setProgress(downloadProgress);
				}
				courseHolder.tv_downloadstate.setText("正在下载");
				courseHolder.iv_state.setImageResource(R.drawable.down_ic_xiazai);

			} else if (downloadState == 3) {
				// State 3 shows the same text and icon as state 2.
				if (downloadProgress > 0) {
					courseHolder.downloadProgress.setProgress(downloadProgress);
				}
				courseHolder.tv_downloadstate.setText("正在下载");
				courseHolder.iv_state.setImageResource(R.drawable.down_ic_xiazai);

			} else if (downloadState == 6) { // 等待下载

				if (downloadProgress >= 0) {
					courseHolder.downloadProgress.setProgress(downloadProgress);
				}
				courseHolder.tv_downloadstate.setText("等待下载");
				courseHolder.iv_state.setImageResource(R.drawable.down_ic_dengdai);

			} else if (downloadState == 4) { // 暂停下载

				if (downloadProgress > 0) {
					courseHolder.downloadProgress.setProgress(downloadProgress);
				}
				courseHolder.tv_downloadstate.setText("已暂停");
				courseHolder.iv_state.setImageResource(R.drawable.down_ic_zanting);

			} else if (downloadState == 5) { // 下载完成
				if (downloadProgress > 0) {
					courseHolder.downloadProgress.setProgress(downloadProgress);
				}
				courseHolder.tv_downloadstate.setText("已完成");
				// Resource id 0 clears the state icon, here for completed and below for failed
				// downloads.
				courseHolder.iv_state.setImageResource(0);

			} else if (downloadState == 7) { // 下载失败
				if (downloadProgress > 0) {
					courseHolder.downloadProgress.setProgress(downloadProgress);
				}
				courseHolder.tv_downloadstate.setText("下载失败");
				courseHolder.iv_state.setImageResource(0);

			} else {// 其他状态

				if (downloadProgress >= 0) {
					courseHolder.downloadProgress.setProgress(downloadProgress);
				}
				courseHolder.tv_downloadstate.setText("等待下载");
				courseHolder.iv_state.setImageResource(R.drawable.down_ic_dengdai);

			}

			// 下面要阴影的话 就家包
			if (position > 0) {
				// This follows the unit shadow rule: the shadow is visible when the row above has
				// a lower level, which is the first course under its unit.
				CourseNodeEntity nodeAbove = mNodes.get(position - 1);
				if (nodeAbove.getLevel() < node.getLevel()) {
					courseHolder.course_shadow.setVisibility(View.VISIBLE);
				} else {
					courseHolder.course_shadow.setVisibility(View.GONE);
				}

			}

			break;

		}

		return convertView;
	}

	/**
	 * Caches a chapter row's child views under the R.string.chapter tag so that rebinding skips
	 * findViewById.
	 */
	private class ChapterHolder {
		TextView label;
		TextView chapter_tv_teacher;
		View chapter_line;

	}

	private class UnitHolder {
		TextView label;
		ImageView unit_shadow;
		View unit_line;

	}

	/**
	 * Views of a course row, cached under the R.string.course tag.
	 */
	private class CourseHolder {
		TextView label;
		ImageView course_shadow;
		TextView tv_download_state;
		ProgressBar downloadProgress;
		LinearLayout downloadProgress_layout;
		TextView tv_downloadstate;
		ImageView iv_state;
	}

	/**
	 * Callback that takes a count of selected items; an instance is supplied through the
	 * constructor.
	 */
	public interface OnAdapterSelectedListener {
		public void onSelectedCount(int count);
	}

	/**
	 * 是否全部已经选过
	 * 
	 * @param list
	 * @return
	 */
	public boolean isSelectedAll(List<CourseNodeEntity> list) {
		// A null list gives false and an empty list gives true; otherwise the scan stops at the
		// first unchecked node.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				CourseNodeEntity node = list.get(i);
				if (!node.isChecked()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 全选
	 * 
	 * @param isChecked
	 */
	public void selectAll(boolean isChecked) {
		// Marks each row in mNodes and its children and grandchildren, so a chapter row reaches
		// its units and courses; deeper nodes are untouched. notifyDataSetChanged afterwards makes
		// the rows rebind with the new flags.
		for (int i = 0; i < mNodes.size(); i++) {
			mNodes.get(i).setChecked(isChecked);
			List<CourseNodeEntity> childs1 = mNodes.get(i).getChildren();

			for (int j = 0; j < childs1.size(); j++) {
				childs1.get(j).setChecked(isChecked);

				List<CourseNodeEntity> childs2 = childs1.get(j).getChildren();
				for (int z = 0; z < childs2.size(); z++) {
					childs2.get(z).setChecked(isChecked);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 得到所选中的课程
	 * 
	 * @return
	 */
	public List<CourseNodeEntity> getSelected() {
		List<CourseNodeEntity> selectedList = new ArrayList<CourseNodeEntity>();
		// Only nodes two levels below a row in mNodes are examined, so checked chapters and units
		// are never added themselves; order follows mNodes and then the child lists.
		for (int i = 0; i < mNodes.size(); i++) {
			List<CourseNodeEntity> childs1 = mNodes.get(i).getChildren();

			for (int j = 0; j < childs1.size(); j++) {
				List<CourseNodeEntity> childs2 = childs1.get(j).getChildren();
				for (int z = 0; z < childs2.size(); z++) {
					if (childs2.get(z).isChecked())
						selectedList.add(childs2.get(z));
				}
			}
		}
		return selectedList;
	}

}
