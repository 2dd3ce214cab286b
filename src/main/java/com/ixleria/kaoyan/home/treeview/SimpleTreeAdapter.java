/*
 * Fills ListView rows for a three-level course tree in which level 1 is a chapter, level 2 a unit
 * and level 3 a course. Each level has its own layout and view holder, and the node's level serves
 * as the view type. getConvertView first inflates or reuses a row and stores its holder under a
 * tag key for that level. It then fills the row from the node and, for levels 2 and 3, looks at
 * neighbouring rows in the inherited mNodes list to set shadows and divider lines.
 */
package com.ixleria.kaoyan.home.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.CourseNodeEntity;

import java.util.List;

public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    /**
     * Declares the same checked exceptions as the superclass constructor and passes every argument
     * on unchanged.
     */
    public SimpleTreeAdapter(ListView mTree, Context context, List<CourseNodeEntity> datas, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public int getItemViewType(int position) {
        // The level both picks the layout and decides which holder tag is read.
        return mNodes.get(position).getLevel();
    }

    @Override
    public View getConvertView(CourseNodeEntity node, final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ChapterHolder chapterHolder = null;
        UnitHolder unitHolder = null;
        CourseHolder courseHolder = null;
        // A recycled view is reused only when it carries all three tags; otherwise a new row is
        // inflated for this level. Levels other than 1, 2 and 3 get no holder, no binding and the
        // incoming view back.
        if (convertView == null || convertView.getTag(R.string.chapter) == null || convertView.getTag(R.string.unit) == null
                || convertView.getTag(R.string.course) == null) {
            switch (viewType) {
                case 1:
                    convertView = mInflater.inflate(R.layout.chapter_item, parent, false);
                    chapterHolder = new ChapterHolder();
                    chapterHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                    chapterHolder.chapter_tv_teacher = (TextView) convertView.findViewById(R.id.tv_item_jiangshi);
                    chapterHolder.chapter_line = (View) convertView.findViewById(R.id.chapter_line);
                    // Each holder has its own key, so a row can be checked for the holder it was
                    // built with.
                    convertView.setTag(R.string.chapter, chapterHolder);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.unit_item, parent, false);
                    unitHolder = new UnitHolder();
                    unitHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                    unitHolder.unit_shadow = (ImageView) convertView.findViewById(R.id.unit_shadow);
                    unitHolder.unit_line = (View) convertView.findViewById(R.id.unit_line);
                    convertView.setTag(R.string.unit, unitHolder);
                    break;
                case 3:
                    convertView = mInflater.inflate(R.layout.course_item, parent, false);
                    courseHolder = new CourseHolder();
                    courseHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                    courseHolder.iv_course_flag = (ImageView) convertView.findViewById(R.id.iv_course_flag);
                    courseHolder.play_btn_layout = (FrameLayout) convertView.findViewById(R.id.play_btn_layout);
                    courseHolder.tv_download_state = (TextView) convertView.findViewById(R.id.tv_download_state);
                    courseHolder.course_shadow = (ImageView) convertView.findViewById(R.id.course_shadow);
                    convertView.setTag(R.string.course, courseHolder);
                    break;
            }
        } else {
            // On reuse, the holder for this row's level is read from the tag it was stored under.
            switch (viewType) {
                case 1:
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

        switch (viewType) {
            case 1:
                chapterHolder.label.setText(node.getName());
                chapterHolder.chapter_tv_teacher.setText("讲师："+node.getTeacher());
                // The divider under a chapter shows only while the chapter is collapsed.
                if (node.isExpand()) {
                    chapterHolder.chapter_line.setVisibility(View.INVISIBLE);
                } else {
                    chapterHolder.chapter_line.setVisibility(View.VISIBLE);
                }

                break;
            case 2:
                unitHolder.label.setText(node.getName());
                // The shadow shows when the row above is shallower, meaning this is the first unit
                // under its chapter. At position 0 the view keeps whatever visibility it already
                // had.
                if (position > 0) {
                    CourseNodeEntity mN = mNodes.get(position - 1);
                    if (mN.getLevel() < node.getLevel()) {
                        unitHolder.unit_shadow.setVisibility(View.VISIBLE);
                    } else {
                        unitHolder.unit_shadow.setVisibility(View.GONE);
                    }
                }
                // The divider line shows only when the next row is another unit. On the last row
                // the view keeps its previous visibility.
                if (position < mNodes.size() - 1) {
                    CourseNodeEntity mN = mNodes.get(position + 1);
                    if (mN.getLevel() == node.getLevel()) {
                        unitHolder.unit_line.setVisibility(View.VISIBLE);
                    } else {
                        unitHolder.unit_line.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                if (node.getIcon() == -1) {

                } else {

                }
                // The flag icon follows the node's checked state.
                if (node.isChecked()) {
                    courseHolder.iv_course_flag.setImageResource(R.drawable.ic_item_course_checked);
                } else {
                    courseHolder.iv_course_flag.setImageResource(R.drawable.ic_item_course_normal);
                }
                courseHolder.label.setText(node.getName());
                // Uses the same shadow rule as units, so only a course directly below a shallower
                // row is shaded.
                if (position > 0) {
                    CourseNodeEntity mN = mNodes.get(position - 1);
                    if (mN.getLevel() < node.getLevel()) {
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
     * The holders cache child views so a reused row skips findViewById; each holder belongs to one
     * level's layout.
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
        ImageView iv_course_flag;
        FrameLayout play_btn_layout;
        TextView tv_download_state;
        ImageView course_shadow;
    }
}
