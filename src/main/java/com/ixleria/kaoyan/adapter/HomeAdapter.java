/*
 * Shows subjects as expandable groups, each with its list of stages as children. Group rows show
 * the subject name, an icon chosen from that name, the chapter, unit and lesson counts, and an
 * expand indicator. A child row shows either a recent-learning banner with a date, when the first
 * stage is flagged as a record, or the stage name, with a shadow on the first ordinary stage.
 * setData swaps in the whole list and refreshes, and both row kinds share one Holder class, each
 * filling only its own fields.
 */
package com.ixleria.kaoyan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.entity.StageEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.utils.CourseIcon;

import java.util.List;

public class HomeAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<SubjectEntity> list;
    private LayoutInflater inflater;

    /**
     * getGroupCount reads list.size() directly, so the list must be non-null before the view asks
     * for counts.
     */
    public HomeAdapter(Context context, List<SubjectEntity> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<SubjectEntity> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each subject's stage list supplies its child count and must be non-null.
        return list.get(groupPosition).getStageList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getStageList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves; for children, the position is counted within the
        // group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_home_item_group, parent, false);
            holder = new Holder();
            holder.group_layout_kecheng = (LinearLayout) convertView.findViewById(R.id.layout_kecheng);
            holder.group_iv_kecheng_logo = (ImageView) convertView.findViewById(R.id.iv_kecheng_logo);
            holder.group_tv_kecheng_name = (TextView) convertView.findViewById(R.id.tv_kecheng_name);
            holder.group_tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.group_iv_indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SubjectEntity subjectEntity = list.get(groupPosition);
        holder.group_tv_kecheng_name.setText(subjectEntity.getName());
        // The icon is looked up by the subject name rather than by an id.
        holder.group_iv_kecheng_logo.setImageResource(CourseIcon.getIcon(subjectEntity.getName()));

        String chapterC = subjectEntity.getChapterCount();
        String unitC = subjectEntity.getUnitCount();
        String classC = subjectEntity.getClassCount();

        // The counts arrive as strings and are joined with unit labels; e.g. 12, 40 and 96 give
        // "12章节  40单元  96课时".
        holder.group_tv_count.setText(chapterC + "章节  " + unitC + "单元  " + classC + "课时");

        // tree_ex shows while the group is open, and tree_ec while it is closed.
        if (isExpanded) {
            holder.group_iv_indicator.setImageResource(R.drawable.tree_ex);
        } else {
            holder.group_iv_indicator.setImageResource(R.drawable.tree_ec);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_home_item_child, parent, false);
            holder = new Holder();
            holder.child_ll_record = (LinearLayout) convertView.findViewById(R.id.ll_record);
            holder.child_tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.child_ll_item = (RelativeLayout) convertView.findViewById(R.id.ll_item);
            holder.child_tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_shadow = (ImageView) convertView.findViewById(R.id.iv_shadow);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        StageEntity stageEntity = list.get(groupPosition).getStageList().get(childPosition);
        // Only the first stage can become the banner: if it is flagged as a record, the row shows
        // the subject's last study date in place of a name.
        if(childPosition == 0 && stageEntity.isRecord()){
            holder.child_ll_record.setVisibility(View.VISIBLE);
            holder.child_ll_item.setVisibility(View.GONE);
            holder.child_tv_date.setText(list.get(groupPosition).getOnLearningDate());
        }else{
            holder.child_ll_record.setVisibility(View.GONE);
            holder.child_ll_item.setVisibility(View.VISIBLE);
        }

        //如果显示【近期学习】，过滤掉阴影
        StageEntity firstStage = list.get(groupPosition).getStageList().get(0);
        if(childPosition == 0 && !firstStage.isRecord()){
            holder.iv_shadow.setVisibility(View.VISIBLE);
        }else if(childPosition == 1 && firstStage.isRecord()){
            holder.iv_shadow.setVisibility(View.VISIBLE);
        }else{
            holder.iv_shadow.setVisibility(View.GONE);
        }
        // The name is set even on the banner row, whose item layout is hidden.
        holder.child_tv_name.setText(stageEntity.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        //返回true，Child可点击
        return true;
    }

    /**
     * One holder type serves both row kinds: group rows leave the child fields null, and child
     * rows leave the group fields null.
     */
    class Holder {
        //分组布局
        LinearLayout group_layout_kecheng;
        ImageView group_iv_kecheng_logo;
        TextView group_tv_kecheng_name;
        TextView group_tv_count;
        ImageView group_iv_indicator;

        //子项布局
        LinearLayout child_ll_record;        //近期学习布局
        TextView child_tv_date;              //上课日期
        RelativeLayout child_ll_item;        //正常课布局
        TextView child_tv_name;              //课程name
        ImageView iv_shadow;                 //阴影
        View line;

    }
}
