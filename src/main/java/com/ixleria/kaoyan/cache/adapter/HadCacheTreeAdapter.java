/*
 * Shows the chapter, unit and course tree for items already cached, and course rows here carry
 * only a name and a shadow. getItemViewType maps a row to its node level, and that level picks the
 * had_cache layout and holder in getConvertView. Rows of a given level are inflated and bound the
 * same way as in the caching list. Selection lives on the nodes: selectAll writes the checked flag
 * down the tree and refreshes the list, and getSelected reads the checked courses back.
 */
package com.ixleria.kaoyan.cache.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.fragment.HadCacheFragment;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.home.treeview.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 已缓存
 * 
 * @param <T>
 */
public class HadCacheTreeAdapter<T> extends TreeListViewAdapter<T> {
	private OnAdapterSelectedListener selectedListener;
	private HadCacheFragment hadCacheFragment;
	/**
	 * The same list object that was passed to the constructor and to the base adapter, exposed for
	 * callers.
	 */
	public List<CourseNodeEntity> originalList;

	/**
	 * Passes the data to the base adapter, rethrowing its reflection exceptions, then stores the
	 * listener, the fragment and the list.
	 */
	public HadCacheTreeAdapter(ListView mTree, Context context, List<CourseNodeEntity> datas, int defaultExpandLevel, OnAdapterSelectedListener selectedListener, HadCacheFragment hadCacheFragment) throws IllegalArgumentException,
			IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		this.selectedListener = selectedListener;
		this.hadCacheFragment = hadCacheFragment;
		originalList = datas;
	}

	@Override
	public int getItemViewType(int position) {
		// The level is used as the row type: 1 is a chapter, 2 a unit and 3 a course; other levels
		// leave convertView returned as it came.
		return mNodes.get(position).getLevel();
	}

	@Override
	public View getConvertView(CourseNodeEntity node, int position, View convertView, ViewGroup parent) {
		ChapterHolder chapterHolder = null;
		UnitHolder unitHolder = null;
		CourseHolder courseHolder = null;

		// 节点层级：1 章，2 单元，3 课程
		int type = getItemViewType(position);

		// Reuse happens only when a recycled view holds all three holder tags; otherwise this
		// level's layout is inflated and given just its own tag.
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
				// Inflating against parent without attaching lets the ListView add the row itself.
				convertView = mInflater.inflate(R.layout.had_cache_chapter_item, parent, false);
				chapterHolder = new ChapterHolder();
				chapterHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				chapterHolder.chapter_tv_teacher = (TextView) convertView.findViewById(R.id.tv_item_jiangshi);
				chapterHolder.chapter_line = (View) convertView.findViewById(R.id.chapter_line);
				convertView.setTag(R.string.chapter, chapterHolder);
				break;

			case 2:// 子
				convertView = mInflater.inflate(R.layout.had_cache_unit_item, parent, false);
				unitHolder = new UnitHolder();
				unitHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				unitHolder.unit_shadow = (ImageView) convertView.findViewById(R.id.unit_shadow);
				unitHolder.unit_line = (View) convertView.findViewById(R.id.unit_line);
				convertView.setTag(R.string.unit, unitHolder);
				break;

			case 3:
				convertView = mInflater.inflate(R.layout.had_cache_course_item, parent, false);
				courseHolder = new CourseHolder();
				courseHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
				courseHolder.course_shadow = (ImageView) convertView.findViewById(R.id.course_shadow);
				convertView.setTag(R.string.course, courseHolder);
				break;
			default:
				break;
			}
		}

		// 赋值
		switch (type) {

		case 1:
			chapterHolder.label.setText(node.getName());
			chapterHolder.chapter_tv_teacher.setText("讲师：" + node.getTeacher());
			if (node.getIcon() == -1) { // 没有箭头时候
			} else { // 有箭头时候
			}

			// 收起的时候要看情况 是否展示 分割线
			if (node.isExpand()) {
				// An expanded chapter keeps the divider's space but hides it; a collapsed one
				// shows it.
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
				// Shown only for the first unit after its chapter, where the row above has a lower
				// level (for example 1 < 2); row 0 keeps its old visibility.
				CourseNodeEntity nodeAbove = mNodes.get(position - 1);
				if (nodeAbove.getLevel() < node.getLevel()) {
					unitHolder.unit_shadow.setVisibility(View.VISIBLE);
				} else {
					unitHolder.unit_shadow.setVisibility(View.GONE);
				}
			}

			// 最后一级别下面其实不用展示 分割线了
			if (position < mNodes.size() - 1) {
				// Hidden when the next row is a course or a chapter, for example a unit at level 2
				// followed by a course at level 3; the last row is not changed.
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
			// 播放状态：未播放、已经播放、看完的
			int playState = node.getPlayState();
			if (playState == CourseNodeEntity.PlayState.NOTPLAY.getValue()) {
			} else if (playState == CourseNodeEntity.PlayState.PLAYING.getValue()) {
			} else if (playState == CourseNodeEntity.PlayState.DONE.getValue()) {
			}

			// 下面要阴影的话 就家包
			if (position > 0) {
				// The course shadow follows the same rule, so it appears on the first course
				// directly under its unit.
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
	 * View holders are stored under separate R.string tag keys, one per row level.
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

	private class CourseHolder {
		TextView label;
		ImageView course_shadow;
	}

	public interface OnAdapterSelectedListener {
		public void onSelectedCount(int count);
	}

	/**
	 * 全选
	 * 
	 * @param isChecked
	 */
	public void selectAll(boolean isChecked) {
		// Sets the flag on each row of mNodes and two levels of its children, then notifies the
		// list so the rows rebind.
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
		// Returns the checked nodes found exactly two levels below each row in mNodes, which are
		// courses under chapter rows; checked chapters or units are not included.
		List<CourseNodeEntity> selectedList = new ArrayList<CourseNodeEntity>();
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
