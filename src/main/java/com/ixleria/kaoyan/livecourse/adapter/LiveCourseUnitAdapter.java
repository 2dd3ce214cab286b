/*
 * Lists the sessions of one live course, each row showing name, time, teacher, a status label and
 * a play button. The session list comes in through the constructor and is kept by reference, and
 * nothing here replaces it. getView recycles rows through a ViewHolder, and initializeViews
 * decides from status and the replay flag whether the play button shows and with which text.
 * Tapping the button, not the row, passes that session to the registered listener.
 */
package com.ixleria.kaoyan.livecourse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
import com.ixleria.kaoyan.livecourse.presenter.LiveSDKPresenter;

import java.util.List;

public class LiveCourseUnitAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private LiveSDKPresenter mPresenter;

    private OnLiveCourseUnitClickListener onLiveCourseClickListener;
    /**
     * Held as given and must not be null, since getCount calls size on it. Changes made to it
     * elsewhere reach the screen only after notifyDataSetChanged.
     */
    private List<LiveCourse.LiveCourseBean.LivesBean> liveBeanList;

    public LiveCourseUnitAdapter(Context context, List<LiveCourse.LiveCourseBean.LivesBean> liveBeanList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.liveBeanList = liveBeanList;
    }

    @Override
    public int getCount() {
        return liveBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the ID.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets a ViewHolder; recycled rows reuse the one in their tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.live_course_detail_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        //设置参数
        initializeViews((LiveCourse.LiveCourseBean.LivesBean) this.getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Rewrites text and visibility on each bind because the holder may belong to a recycled row.
     */
    private void initializeViews(final LiveCourse.LiveCourseBean.LivesBean livesBean, ViewHolder holder) {
        holder.tvCourseName.setText(livesBean.getName());
        holder.tvLiveTime.setText(livesBean.getDateTime());
        holder.tvCourseTeacher.setText(context.getString(R.string.live_course_teacher, livesBean.getTeacherName()));

        //设置课程状态
        int status = livesBean.getStatus();
        //未开播
        if (status == 0) {
            // Status 0 shows only the not-started label and hides the button with INVISIBLE, not
            // GONE, so the row keeps its layout. Status 1 shows the live label and a button
            // reading 进入直播. Status -1 shows the ended label, and the button reads 观看回放 only when
            // isCanReplay is true. Other values leave labels and button as the recycled row had
            // them.
            holder.tvLiveStatusNotStart.setVisibility(View.VISIBLE);
            holder.tvLiveStatusNow.setVisibility(View.GONE);
            holder.tvLiveStatusEnd.setVisibility(View.GONE);
            holder.tvPlay.setVisibility(View.INVISIBLE);
        } else if (status == 1) {
            holder.tvLiveStatusNotStart.setVisibility(View.GONE);
            holder.tvLiveStatusNow.setVisibility(View.VISIBLE);
            holder.tvLiveStatusEnd.setVisibility(View.GONE);
            holder.tvPlay.setVisibility(View.VISIBLE);
            holder.tvPlay.setText("进入直播");
        } else if (status == -1) {
            holder.tvLiveStatusNotStart.setVisibility(View.GONE);
            holder.tvLiveStatusNow.setVisibility(View.GONE);
            holder.tvLiveStatusEnd.setVisibility(View.VISIBLE);

            if (livesBean.isCanReplay()) {
                holder.tvPlay.setVisibility(View.VISIBLE);
                holder.tvPlay.setText("观看回放");
            }else {
                holder.tvPlay.setVisibility(View.INVISIBLE);
            }
        }

        // Rebound on every bind so the captured livesBean matches the row's current session. The
        // same callback serves live and replay, so the receiver must tell them apart, for example
        // by the bean's status.
        holder.tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLiveCourseClickListener.onLiveItemClick(livesBean);
            }
        });
    }

    /**
     * Holds a single receiver; a later call replaces an earlier one.
     */
    public void setOnLiveClickListener(OnLiveCourseUnitClickListener onLiveCourseClickListener) {
        this.onLiveCourseClickListener = onLiveCourseClickListener;
    }

    /**
     * Holds the seven child views found once when the row is inflated.
     */
    protected class ViewHolder {
        private TextView tvCourseName;
        private TextView tvLiveTime;
        private TextView tvCourseTeacher;

        private TextView tvPlay;
        private TextView tvLiveStatusNow;
        private TextView tvLiveStatusNotStart;
        private TextView tvLiveStatusEnd;

        public ViewHolder(View convertView) {
            tvLiveStatusEnd = (TextView) convertView.findViewById(R.id.tv_live_status_end);
            tvLiveStatusNow = (TextView) convertView.findViewById(R.id.tv_live_status_now);
            tvLiveStatusNotStart = (TextView) convertView.findViewById(R.id.tv_live_status_not_start);
            tvPlay = (TextView)convertView.findViewById(R.id.tv_play);

            tvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
            tvLiveTime = (TextView) convertView.findViewById(R.id.tv_live_time);
            tvCourseTeacher = (TextView) convertView.findViewById(R.id.tv_course_teacher);
        }
    }

    /**
     * Receives the session whose play button was tapped.
     */
    public interface OnLiveCourseUnitClickListener {
        public void onLiveItemClick(LiveCourse.LiveCourseBean.LivesBean bean);
    }
}
