/*
 * Turns a course tree into the rows of a ListView and keeps them in step with the user's expand
 * and collapse clicks. The constructor walks the tree from each root into mAllNodes and then
 * builds mNodes, the visible rows. A click first toggles the node and rebuilds mNodes, and only
 * then calls the listener. Both lists share the node objects, so an expand flag set on a node
 * changes what the next rebuild shows. Subclasses supply only the row view, through
 * getConvertView.
 */
package com.ixleria.kaoyan.home.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixleria.kaoyan.entity.CourseNodeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程树列表的基类。输入可以是带父子链接的先序平铺列表，也可以是只含根节点、子节点嵌套的列表：
 * mAllNodes 为从各根节点（parent 为空）先序展开的全部节点，mNodes 为祖先都已展开（isExpand）的可见节点。
 * 点击非叶子节点切换其展开状态并刷新，然后交给点击监听；长按交给长按监听。
 * 子类以节点层级 1..3 作为 view type。
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	/**
	 * Kept so subclasses can inflate their row layouts in getConvertView.
	 */
	protected Context mContext;
	protected LayoutInflater mInflater;
	/** 可见节点 */
	protected List<CourseNodeEntity> mNodes;
	/** 全部节点 */
	protected List<CourseNodeEntity> mAllNodes;

	private OnTreeNodeClickListener onTreeNodeClickListener;
	private OnTreeNodeLongClickListener onTreeNodeLongClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(CourseNodeEntity node, int position);
	}

	public interface OnTreeNodeLongClickListener {
		void onItemLongClick(CourseNodeEntity node, int position);
	}

	public TreeListViewAdapter(ListView mTree, Context context, List<CourseNodeEntity> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Starting only from parentless nodes means each node is reached once, through its
		// ancestor's children. A flat input list therefore adds no duplicates, as long as every
		// non-root node has its parent set.
		mAllNodes = new ArrayList<CourseNodeEntity>();
		for (CourseNodeEntity node : datas) {
			if (node.getParent() == null) {
				addWithChildren(node);
			}
		}
		// Must run before the listeners are attached, because both listeners read mNodes by
		// position.
		mNodes = filterVisibleNodes();
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked node keeps its position after the toggle, since only its
				// descendants, which come after it, are added or removed. So mNodes.get(position)
				// on the next line is still the clicked node.
				expandOrCollapse(position);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(mNodes.get(position), position);
				}
			}
		});
		mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (onTreeNodeLongClickListener != null) {
					onTreeNodeLongClickListener.onItemLongClick(mNodes.get(position), position);
				}
				// Returning true consumes the long press, so no ordinary click, and no toggle,
				// follows it.
				return true;
			}
		});
	}

	/**
	 * Pre-order walk: a node goes in before its children, so each subtree sits in one contiguous
	 * run of mAllNodes.
	 */
	private void addWithChildren(CourseNodeEntity node) {
		mAllNodes.add(node);
		if (node.getChildren() != null) {
			for (CourseNodeEntity child : node.getChildren()) {
				addWithChildren(child);
			}
		}
	}

	/**
	 * Rebuilt from scratch on every toggle. It also refreshes the arrow icon of every node, hidden
	 * ones included, so a node already shows the right arrow when it becomes visible again.
	 */
	private List<CourseNodeEntity> filterVisibleNodes() {
		List<CourseNodeEntity> result = new ArrayList<CourseNodeEntity>();
		for (CourseNodeEntity node : mAllNodes) {
			// Leaves get -1. An expanded node gets the up arrow and a collapsed one the down
			// arrow.
			node.setIcon(node.isLeaf() ? -1
					: node.isExpand ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
			if (node.getParent() == null) {
				addVisible(node, result);
			}
		}
		return result;
	}

	/**
	 * Example: root A is expanded and has children B (collapsed, with child C) and D. The result
	 * is A, B, D, because C is skipped while B is collapsed.
	 */
	private void addVisible(CourseNodeEntity node, List<CourseNodeEntity> result) {
		result.add(node);
		if (node.isExpand && node.getChildren() != null) {
			for (CourseNodeEntity child : node.getChildren()) {
				addVisible(child, result);
			}
		}
	}

	/**
	 * 切换一个非叶子节点的展开状态并刷新可见节点。
	 */
	public void expandOrCollapse(int position) {
		// The position indexes mNodes, the visible rows, not mAllNodes.
		CourseNodeEntity node = mNodes.get(position);
		// Leaves are ignored, so clicking a leaf neither redraws the list nor changes any state.
		if (node != null && !node.isLeaf()) {
			node.setExpand(!node.isExpand());
			mNodes = filterVisibleNodes();
			notifyDataSetChanged();
		}
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener onTreeNodeLongClickListener) {
		this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they change whenever rows are shown or hidden above a node.
		return position;
	}

	/** 层级 1..3 作为 view type，故为 4。 */
	@Override
	public int getViewTypeCount() {
		// Adapter view types must fall in 0..count-1, so a type of 3 needs a count of 4.
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Hands the visible node to the subclass, which is responsible for reusing or inflating
		// convertView.
		return getConvertView(mNodes.get(position), position, convertView, parent);
	}

	public abstract View getConvertView(CourseNodeEntity node, int position, View convertView, ViewGroup parent);
}
