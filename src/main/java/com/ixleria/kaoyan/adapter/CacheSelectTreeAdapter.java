/*
 * Renders a three-level tree of chapters, units and courses as list rows with checkboxes for
 * choosing courses to cache. The inherited TreeListViewAdapter supplies the visible rows in
 * mNodes, and each row's level picks one of three layouts and holders in getConvertView. Each
 * checkbox listener writes the new state into the node model and pushes it down to children and up
 * to parents. It then reports the selected-course count through OnAdapterSelectedListener, updates
 * the select-all box of the hosting CacheSelectActivity and refreshes the list. Courses with a
 * nonzero download state are left out of selection checks and counts, and their checkboxes are
 * hidden.
 */
package com.ixleria.kaoyan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.home.CacheSelectActivity;
import com.ixleria.kaoyan.home.treeview.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter is only forwarded to the base adapter; the rows handled here are
 * CourseNodeEntity nodes.
 */
public class CacheSelectTreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Edit mode starts on; when it is off, checkboxes are set GONE before the download checks in
     * binding run.
     */
    private boolean isEdit = true;
    /**
     * Receives the number of checked, not-yet-downloaded courses after each checkbox change, so it
     * must be non-null.
     */
    private OnAdapterSelectedListener selectedListener;
    private List<CourseNodeEntity> datas;

    /**
     * Passes the node list and the initial expand depth to the base adapter, which builds the
     * visible rows read later through mNodes.
     */
    public CacheSelectTreeAdapter(ListView mTree, Context context, List<CourseNodeEntity> datas, int defaultExpandLevel, OnAdapterSelectedListener selectedListener) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        this.selectedListener = selectedListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The node level doubles as the view type: 1 for chapter, 2 for unit and 3 for course,
        // matching the cases in getConvertView.
        return mNodes.get(position).getLevel();
    }

    @Override
    public View getConvertView(final CourseNodeEntity node, final int position, View convertView, ViewGroup parent) {
        ChapterHolder chapterHolder = null;
        UnitHolder unitHolder = null;
        CourseHolder courseHolder = null;
        int type = getItemViewType(position);
        // A recycled view is reused only when it carries holder tags under all three keys;
        // otherwise a new row is inflated for this level and its listener is attached, capturing
        // the node passed in on this call.
        if (convertView == null || convertView.getTag(R.string.chapter) == null || convertView.getTag(R.string.unit) == null
                || convertView.getTag(R.string.course) == null) {
            switch (type) {
                case 1:
                    convertView = mInflater.inflate(R.layout.select_cache_chapter_item, parent, false);
                    chapterHolder = new ChapterHolder();
                    chapterHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                    chapterHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                    chapterHolder.chapter_tv_teacher = (TextView) convertView.findViewById(R.id.tv_item_jiangshi);
                    chapterHolder.chapter_line = convertView.findViewById(R.id.chapter_line);
                    convertView.setTag(R.string.chapter, chapterHolder);
                    //章checkbox事件
                    chapterHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Binding calls cb.setChecked with the node's own state, which fires
                            // this listener; returning when the state already matches stops that
                            // from cascading or notifying again.
                            if (node.isChecked() == isChecked) return;
                            //被点击的CheckBox对应的状态
                            node.setChecked(isChecked);

                            //所有子节点的状态
                            List<CourseNodeEntity> childUnits = node.getChildren();
                            // The chapter state is copied to every unit and every course below it,
                            // so one tap selects or clears the whole chapter.
                            for (int i = 0; i < childUnits.size(); i++) {
                                childUnits.get(i).setChecked(isChecked);
                                List<CourseNodeEntity> childcourses = childUnits.get(i).getChildren();
                                for (int j = 0; j < childcourses.size(); j++) {
                                    childcourses.get(j).setChecked(isChecked);
                                }
                            }
                            // The count covers only checked courses with download state 0, as
                            // built by getSelected.
                            int selectCount = getSelected().size();
                            selectedListener.onSelectedCount(selectCount);

                            if (!isChecked) {//如果是被取消勾选
                                //需要改变全选checkbox的状态
                                ((CacheSelectActivity) mContext).onSelectAll(false);
                            } else {//如果是添加勾选
                                // The select-all box follows isSelectedAll over the visible rows;
                                // downloaded rows are skipped, so a list whose undownloaded rows
                                // are all checked counts as fully selected.
                                if (isSelectedAll(mNodes)) {
                                    ((CacheSelectActivity) mContext).onSelectAll(true);
                                } else {
                                    ((CacheSelectActivity) mContext).onSelectAll(false);
                                }
                            }
                            // Redraw so descendant rows pick up their new checkbox state.
                            notifyDataSetChanged();
                        }
                    });
                    break;

                case 2:
                    convertView = mInflater.inflate(R.layout.select_cache_unit_item, parent, false);
                    unitHolder = new UnitHolder();
                    unitHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                    unitHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                    unitHolder.unit_shadow = (ImageView) convertView.findViewById(R.id.unit_shadow);
                    unitHolder.unit_line = convertView.findViewById(R.id.unit_line);
                    convertView.setTag(R.string.unit, unitHolder);
                    //节checkbox事件
                    unitHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Same guard as in the chapter listener, against the callback fired
                            // during binding.
                            if (node.isChecked() == isChecked) return;
                            //被点击节点对应的CheckBox需要改成新的状态
                            node.setChecked(isChecked);
                            //如果有子节点需要改成新的状态
                            List<CourseNodeEntity> childcourses = node.getChildren();
                            // Every course in the unit takes the unit's new state.
                            for (int i = 0; i < childcourses.size(); i++) {
                                childcourses.get(i).setChecked(isChecked);
                            }

                            // Unchecking a unit clears its chapter at once, while checking one
                            // sets the chapter only when every undownloaded sibling unit is
                            // checked.
                            if (!isChecked) {//如果是被取消勾选
                                //如果取消选中，父节点必须取消选中
                                node.getParent().setChecked(isChecked);
                                //取消全选checkbox
                                ((CacheSelectActivity) mContext).onSelectAll(false);
                            } else {//是否需要选中父节点
                                // Example: units A (checked), B (just checked) and C (download
                                // state 1, unchecked) give true, because C is skipped, so the
                                // chapter is checked.
                                List<CourseNodeEntity> parentChildren = node.getParent().getChildren();
                                boolean allSelected = isSelectedAll(parentChildren);
                                if (allSelected) {
                                    //子节点全部选中，父节点也需要选中
                                    CourseNodeEntity entity = node.getParent();
                                    if (entity != null) {
                                        entity.setChecked(isChecked);
                                    }
                                }
                            }

                            // The count and redraw come after the parent is adjusted, so the
                            // header and the rows agree.
                            selectedListener.onSelectedCount(getSelected().size());
                            notifyDataSetChanged();
                        }
                    });
                    break;
                case 3:
                    convertView = mInflater.inflate(R.layout.select_cache_course_item, parent, false);
                    courseHolder = new CourseHolder();
                    courseHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                    courseHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                    courseHolder.course_shadow = (ImageView) convertView.findViewById(R.id.course_shadow);
                    convertView.setTag(R.string.course, courseHolder);
                    // 课checkbox事件
                    courseHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Same guard against the callback from binding.
                            if (node.isChecked() == isChecked) return;

                            //被点击checkbox对应的状态
                            node.setChecked(isChecked);
                            // Unchecking a course clears both its unit and its chapter; checking
                            // one updates only the unit, leaving the chapter as it was.
                            if (!isChecked) {
                                //如果取消选中，父节点必须取消选中
                                node.getParent().setChecked(isChecked);
                                //父节点的父节点也取消选中
                                node.getParent().getParent().setChecked(isChecked);
                                //取消全选checkbox
                                ((CacheSelectActivity) mContext).onSelectAll(false);
                            } else {
                                //是否需要选中父节点
                                List<CourseNodeEntity> parentChildren = node.getParent().getChildren();
                                boolean allSelected = isSelectedAll(parentChildren);

                                if (allSelected) {
                                    //子节点全部选中，父节点也需要选中
                                    CourseNodeEntity entity = node.getParent();
                                    if (entity != null) {
                                        entity.setChecked(isChecked);
                                    }
                                }
                            }
                            selectedListener.onSelectedCount(getSelected().size());
                            notifyDataSetChanged();
                        }
                    });
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    // Reuse path: fetch the holder for this level from its tag key.
                    chapterHolder = (ChapterHolder) convertView.getTag(R.string.chapter);
                    break;
                case 2:
                    unitHolder = (UnitHolder) convertView.getTag(R.string.unit);
                    break;
                case 3:
                    courseHolder = (CourseHolder) convertView.getTag(R.string.course);
                    break;
            }
        }
        CourseNodeEntity allnode = mAllNodes.get(position);
        switch (type) {
            case 1:
                chapterHolder.label.setText(node.getName());
                // 节点加讲师
                chapterHolder.chapter_tv_teacher.setText("讲师：" + node.getTeacher());
                if (isEdit) {
                    chapterHolder.cb.setVisibility(View.VISIBLE);
                } else {
                    chapterHolder.cb.setVisibility(View.GONE);
                }
                if (node.getIcon() != -1) {

                } else {

                }
                // Setting the box from the model fires the listener, which returns at once because
                // the states match.
                chapterHolder.cb.setChecked(node.isChecked());

                //判断该章下是否存在未下载节点
                boolean isChapterAllDownloaded = true;
                for (int i = 0; i < node.getChildren().size(); i++) {
                    CourseNodeEntity unit = node.getChildren().get(i);
                    for (int j = 0; j < unit.getChildren().size(); j++) {
                        CourseNodeEntity course = unit.getChildren().get(j);
                        if (course.getDownloadState() == 0) {
                            isChapterAllDownloaded = false;
                            break;
                        }
                    }
                }
                // INVISIBLE keeps the box's space in the row; this check decides the box's final
                // visibility after the edit-mode setting above.
                if (isChapterAllDownloaded) {//已经下载
                    chapterHolder.cb.setVisibility(View.INVISIBLE);
                } else {
                    chapterHolder.cb.setVisibility(View.VISIBLE);
                }

                // The separator under a chapter shows only while the chapter is collapsed.
                if (node.isExpand()) {
                    chapterHolder.chapter_line.setVisibility(View.INVISIBLE);
                } else {
                    chapterHolder.chapter_line.setVisibility(View.VISIBLE);
                }

                break;
            case 2:
                unitHolder.label.setText(node.getName());
                if (isEdit) {
                    unitHolder.cb.setVisibility(View.VISIBLE);
                } else {
                    unitHolder.cb.setVisibility(View.GONE);
                }
                if (node.getIcon() != -1) {

                } else {

                }
                unitHolder.cb.setChecked(node.isChecked());

                //判断该节下课是否全部下载
                boolean isUnitAllDownloaded = true;
                for (int i = 0; i < node.getChildren().size(); i++) {
                    CourseNodeEntity course = node.getChildren().get(i);
                    if (course.getDownloadState() == 0) {
                        isUnitAllDownloaded = false;
                        break;
                    }
                }
                if (isUnitAllDownloaded) {//已经下载
                    unitHolder.cb.setVisibility(View.INVISIBLE);
                } else {
                    unitHolder.cb.setVisibility(View.VISIBLE);
                }

                // The shadow marks the first unit under its chapter: it shows when the previous
                // visible row is at a shallower level.
                if (position > 0) {
                    CourseNodeEntity previousnode = mNodes.get(position - 1);
                    if (previousnode.getLevel() < node.getLevel()) {
                        unitHolder.unit_shadow.setVisibility(View.VISIBLE);
                    } else {
                        unitHolder.unit_shadow.setVisibility(View.GONE);
                    }
                }
                // The divider shows only when the next visible row is at the same level, e.g.
                // between two units, and hides before an expanded unit's first course or before
                // the next chapter.
                if (position < mNodes.size() - 1) {
                    CourseNodeEntity lastnode = mNodes.get(position + 1);
                    if (lastnode.getLevel() == node.getLevel()) {
                        unitHolder.unit_line.setVisibility(View.VISIBLE);
                    } else {
                        unitHolder.unit_line.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                courseHolder.label.setText(node.getName());
                if (isEdit) {
                    courseHolder.cb.setVisibility(View.VISIBLE);
                } else {
                    courseHolder.cb.setVisibility(View.GONE);
                }
                if (node.getIcon() != -1) {

                } else {

                }
                courseHolder.cb.setChecked(node.isChecked());

                // Any nonzero download state hides the course's box.
                if (node.getDownloadState() != 0) {//已经下载
                    courseHolder.cb.setVisibility(View.INVISIBLE);
                } else {
                    courseHolder.cb.setVisibility(View.VISIBLE);
                }

                //阴影
                if (position > 0) {
                    CourseNodeEntity previousnode = mNodes.get(position - 1);
                    if (previousnode.getLevel() < node.getLevel()) {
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
     * 切换编辑模式
     */
    public void onEditClick() {
        // The redraw applies the new checkbox visibility to every row.
        isEdit = !isEdit;
        notifyDataSetChanged();
    }

    /**
     * 全选课程
     */
    public void selectAll(boolean isChecked) {
        // Each visible row and the two levels below it take the new state, so a chapter row
        // reaches all its units and courses, even when collapsed. Downloaded courses are set too,
        // but getSelected filters them out, and the count listener is not called here.
        if (mNodes != null) {
            for (int i = 0; i < mNodes.size(); i++) {
                mNodes.get(i).setChecked(isChecked);
                List<CourseNodeEntity> units = mNodes.get(i).getChildren();
                for (int j = 0; j < units.size(); j++) {
                    units.get(j).setChecked(isChecked);
                    List<CourseNodeEntity> courses = units.get(j).getChildren();
                    for (int k = 0; k < courses.size(); k++) {
                        courses.get(k).setChecked(isChecked);
                    }

                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Returns false for null and true for an empty list; an entry blocks only when its download
     * state is 0 and it is unchecked. Example: [state 0 checked, state 2 unchecked] gives true,
     * and [state 0 unchecked] gives false.
     */
    public boolean isSelectedAll(List<CourseNodeEntity> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                CourseNodeEntity courseNodeEntity = list.get(i);
                if (courseNodeEntity.getDownloadState() == 0 && !courseNodeEntity.isChecked()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取已选中的课程
     */
    public List<CourseNodeEntity> getSelected() {
        // Collects the nodes two levels below each visible row, which for a chapter row are its
        // courses, and keeps those with download state 0 that are checked.
        List<CourseNodeEntity> list = new ArrayList<CourseNodeEntity>();
        for (int i = 0; i < mNodes.size(); i++) {
            List<CourseNodeEntity> units = mNodes.get(i).getChildren();
            for (int j = 0; j < units.size(); j++) {
                List<CourseNodeEntity> courses = units.get(j).getChildren();
                for (int k = 0; k < courses.size(); k++) {
                    if (courses.get(k).getDownloadState() == 0 && courses.get(k).isChecked()) {
                        list.add(courses.get(k));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Views of a course row, stored under the course tag key.
     */
    private class CourseHolder {
        TextView label;
        CheckBox cb;
        ImageView course_shadow;
    }

    /**
     * Views of a unit row, stored under the unit tag key.
     */
    private class UnitHolder {
        TextView label;
        CheckBox cb;
        ImageView unit_shadow;
        View unit_line;
    }

    /**
     * Views of a chapter row, stored under the chapter tag key.
     */
    private class ChapterHolder {
        TextView label;
        CheckBox cb;
        TextView chapter_tv_teacher;
        View chapter_line;
    }

    /**
     * Implemented by the screen that shows how many courses are picked.
     */
    public interface OnAdapterSelectedListener {
        void onSelectedCount(int count);
    }


}
