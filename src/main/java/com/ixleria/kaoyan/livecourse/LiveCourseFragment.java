package com.ixleria.kaoyan.livecourse;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.Season;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.livecourse.adapter.LiveCourseAdapter;
import com.ixleria.kaoyan.livecourse.entity.LiveCourse;
import com.ixleria.kaoyan.livecourse.interfaces.ILiveCourseDisplay;
import com.ixleria.kaoyan.livecourse.presenter.LiveCoursePresenter;

import java.util.List;

/**
 * 直播课
 */

public class LiveCourseFragment extends Fragment implements ILiveCourseDisplay {

    //背景
    private RelativeLayout icEmpty, icError;

    /**
     * The footer is shown by showLoadMore while a next page loads and is hidden the rest of the
     * time.
     */
    private LinearLayout mFooter;
    /**
     * showNoMoreData clears this and nothing sets it back for this fragment instance, so paging
     * stays off until the fragment is recreated.
     */
    private boolean hasMoreData = true;

    //课程列表
    private ListView lvLivecourse;

    private LiveCourseAdapter liveCourseAdapter;

    private Season season;

    private UserEntity userEntity;

    //P层
    private LiveCoursePresenter mPresenter;


    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Activity)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p/>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the view exists because onViewCreated requests the first
        // page through it.
        mPresenter = new LiveCoursePresenter(this, this);

    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ft_live_course, container, false);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userEntity = UserHelper.getInstance(getActivity()).getLoginedUser();

        // The fragment must be given arguments. A missing "season" leaves season null, and
        // requests then send an empty id.
        season = (Season) getArguments().getSerializable("season");

        lvLivecourse = (ListView) view.findViewById(R.id.lv_live_course);

        icEmpty = (RelativeLayout) view.findViewById(R.id.ic_empty);
        icError = (RelativeLayout) view.findViewById(R.id.ic_error);

        liveCourseAdapter = new LiveCourseAdapter(getActivity());
        lvLivecourse.setAdapter(liveCourseAdapter);


        mFooter = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_normal_refresh_footer, null);
        // From here on the list's adapter count includes the footer, and the scroll check below
        // relies on that.
        lvLivecourse.addFooterView(mFooter);
        mFooter.setVisibility(View.GONE);

        liveCourseAdapter.setOnLiveClickListener(onLiveCourseClickListener);
        lvLivecourse.setOnScrollListener(new AbsListView.OnScrollListener() {

            //当前最后一个index
            private int mLastItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This only acts when the position past the last visible row equals the adapter
                // count, meaning the footer is on screen. Example: first 5 and visible 10 give 15,
                // which equals 14 items plus the footer.
                if (!(lvLivecourse.getAdapter().getCount() == mLastItem)) return;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // mIsLoading stops repeated idle events from starting a second page request
                    // while one is still running.
                    if (hasMoreData() && !mPresenter.mIsLoading) {
                        mPresenter.requestData(true, false, userEntity.getSid(), season == null ? "" : season.getId());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is the position just past the last visible row, read by
                // onScrollStateChanged.
                mLastItem = firstVisibleItem + visibleItemCount;
            }
        });

        initData();
    }

    /**
     * 直播列表点击事件
     */
    private LiveCourseAdapter.OnLiveCourseClickListener onLiveCourseClickListener = new LiveCourseAdapter.OnLiveCourseClickListener() {
        @Override
        public void onLiveItemClick(LiveCourse.LiveCourseBean liveCourse) {
            Intent mIntent = new Intent(getContext(), LiveCourseDetailActivity.class);
            // The key must match the one LiveCourseDetailActivity.initData reads. The bean must be
            // Serializable because it is read back with getSerializableExtra.
            mIntent.putExtra("liveCourse", liveCourse);
            getContext().startActivity(mIntent);
        }
    };

    private void initData() {
        mPresenter.requestData(false, true, userEntity.getSid(), season == null ? "" : season.getId());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    public void showEmpty() {
        icEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError() {
        icError.setVisibility(View.VISIBLE);
        TextView retry = (TextView) icError.findViewById(R.id.iv_retry_txt);
        // This runs again on every error, and setOnClickListener replaces the previous listener.
        // Retry reloads the first page.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.requestData(false, true, userEntity.getSid(), season == null ? "" : season.getId());
            }
        });
    }


    @Override
    public void updateListView(List<LiveCourse.LiveCourseBean> items) {
        icError.setVisibility(View.GONE);
        liveCourseAdapter.updateItems(items);
    }

    @Override
    public void loadMoreListView(List<LiveCourse.LiveCourseBean> items) {
        liveCourseAdapter.addItems(items);
    }

    @Override
    public void showLoadMore() {
        mFooter.setVisibility(View.VISIBLE);
        ImageView iv = (ImageView) mFooter.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum);
        // The footer image must hold an animation drawable or this cast fails; stopLoadMore makes
        // the same cast.
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void stopLoadMore() {
        mFooter.setVisibility(View.GONE);
        ImageView iv = (ImageView) mFooter.findViewById(R.id.iv_normal_refresh_footer_chrysanthemum);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
        animationDrawable.stop();
    }

    @Override
    public void showNoMoreData() {
        // After this the scroll listener never requests another page.
        hasMoreData = false;
        stopLoadMore();
        Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
    }
}
