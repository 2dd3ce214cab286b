/*
 * Feeds a ListView with live course cards. A caller pushes course lists in through updateItems or
 * addItems, and each of these calls notifyDataSetChanged. getView then inflates or recycles a row
 * and binds the cover image, status label, play count, name and teacher through a ViewHolder. It
 * also wires a tap on the row to the registered OnLiveCourseClickListener, which is called
 * directly on each click, so it should be set before rows can be tapped.
 */
package com.ixleria.kaoyan.livecourse.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveCourseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Every row shares these options, so covers are cached in memory and on disk. One placeholder
     * drawable stands in while loading, for an empty URI and on failure. RGB_565 uses two bytes
     * per pixel instead of four for ARGB_8888.
     */
    private DisplayImageOptions options;
    private OnLiveCourseClickListener onLiveCourseClickListener;
    /**
     * Starts empty so getCount returns 0 before any data arrives; updateItems may swap in the
     * caller's own list object.
     */
    private List<LiveCourse.LiveCourseBean> liveCourseList = new ArrayList<LiveCourse.LiveCourseBean>();

    public LiveCourseAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        //封面图片加载配置
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_live_bg)
                .showImageForEmptyUri(R.drawable.ic_live_bg)
                .showImageOnLoading(R.drawable.ic_live_bg)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Keeps the given list by reference rather than copying it, so later addItems calls append
     * into the caller's list. The argument must not be null, because getCount calls size on it.
     */
    public synchronized void updateItems(List<LiveCourse.LiveCourseBean> list) {
        liveCourseList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is current, so that list must be modifiable, since addAll runs on
     * it directly.
     */
    public synchronized void addItems(List<LiveCourse.LiveCourseBean> list) {
        liveCourseList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return liveCourseList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveCourseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as IDs, so an ID names a row only until the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a fresh inflate builds a ViewHolder; a recycled view already carries one in its
        // tag, which spares repeated findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.live_course_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        //设置参数
        initializeViews((LiveCourse.LiveCourseBean) this.getItem(position), (ViewHolder) convertView.getTag());
        // A new listener is attached on every bind, replacing the one a recycled row still had. It
        // looks the item up by position when tapped, so it reports whatever course sits at that
        // index in the list current at click time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLiveCourseClickListener.onLiveItemClick(liveCourseList.get(position));
            }
        });
        return convertView;
    }

    /**
     * Binds one course into the holder. Each field is rewritten because the holder may come from a
     * recycled row showing another course. The play count joins current and total with a slash,
     * e.g. currNum 3 and totalNum 10 give "3/10次".
     */
    private void initializeViews(LiveCourse.LiveCourseBean liveCourseBean, ViewHolder holder) {
        //设置封面
        ImageLoader.getInstance().displayImage(liveCourseBean.getPic(), holder.ivBackground, options);

        //设置课程状态
        int status = liveCourseBean.getStatus();
        //未开播
        if (status == 0) {
            // Status 0 shows only the not-started label, filled with the begin time. Status 1
            // shows only the live label, and -1 only the ended label. Any other value leaves the
            // three labels as the recycled row had them.
            holder.tvLiveStatusNotStart.setVisibility(View.VISIBLE);
            holder.tvLiveStatusNow.setVisibility(View.GONE);
            holder.tvLiveStatusEnd.setVisibility(View.GONE);
            holder.tvLiveStatusNotStart.setText(liveCourseBean.getBeginTime());
        } else if (status == 1) {
            holder.tvLiveStatusNotStart.setVisibility(View.GONE);
            holder.tvLiveStatusNow.setVisibility(View.VISIBLE);
            holder.tvLiveStatusEnd.setVisibility(View.GONE);
        } else if (status == -1) {
            holder.tvLiveStatusNotStart.setVisibility(View.GONE);
            holder.tvLiveStatusNow.setVisibility(View.GONE);
            holder.tvLiveStatusEnd.setVisibility(View.VISIBLE);
        }

        //设置回放次数
        holder.tvPlayCount.setText(liveCourseBean.getCurrNum()+"/"+liveCourseBean.getTotalNum()+"次");

        //设置课程名字
        holder.tvKechengName.setText(liveCourseBean.getGroupName());

        //设置授课老师
        holder.tvCourseTeacher.setText(context.getString(R.string.live_course_teacher, liveCourseBean.getTeacherName()));
    }

    /**
     * Holds a single receiver; a second call replaces the first.
     */
    public void setOnLiveClickListener(OnLiveCourseClickListener onLiveCourseClickListener) {
        this.onLiveCourseClickListener = onLiveCourseClickListener;
    }

    /**
     * Caches the seven child views of one row, looked up once in the constructor.
     */
    protected class ViewHolder {
        private TextView tvLiveStatusNow;
        private TextView tvLiveStatusNotStart;
        private TextView tvLiveStatusEnd;
        private TextView tvPlayCount;
        private TextView tvKechengName;
        private TextView tvCourseTeacher;
        private ImageView ivBackground;

        public ViewHolder(View convertView) {
            ivBackground = (ImageView)convertView.findViewById(R.id.iv_background);
            tvKechengName = (TextView)convertView.findViewById(R.id.tv_kecheng_name);
            tvLiveStatusNow = (TextView)convertView.findViewById(R.id.tv_live_status_now);
            tvLiveStatusNotStart = (TextView)convertView.findViewById(R.id.tv_live_status_not_start);
            tvLiveStatusEnd = (TextView)convertView.findViewById(R.id.tv_live_status_end);
            tvPlayCount = (TextView)convertView.findViewById(R.id.tv_play_count);
            tvCourseTeacher = (TextView)convertView.findViewById(R.id.tv_course_teacher);
        }
    }

    /**
     * Receives the course bean of the tapped row.
     */
    public interface OnLiveCourseClickListener {
        public void onLiveItemClick(LiveCourse.LiveCourseBean bean);
    }
}
