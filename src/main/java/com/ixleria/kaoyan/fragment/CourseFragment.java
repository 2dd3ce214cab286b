/*
 * Shows the lessons of one stage as an expandable tree and decides, for each tapped or stepped-to
 * lesson, whether to play it, show a dialog or send the user to login. Arguments read in onAttach
 * fix the subject, stage, user, sid and two flags; onCreateView starts courseRequest, whose
 * callback fills courseNodeList, builds mAdapter and may start one lesson on its own. Play
 * decisions go through handleCourse, which checks the subject's available and hasTry codes, and
 * then videoFilesRequest, which picks a cached local path or a built URL and hands it to the
 * host's OnCourseSelectedListener. selectedCourseEntity holds the current lesson, and playPrevious
 * and playNext step from it.
 */
package com.ixleria.kaoyan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.ixleria.downloader.utils.NetUtil;
import com.ixleria.kaoyan.LoginActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.cache.CacheUtils;
import com.ixleria.kaoyan.database.CourseHelper;
import com.ixleria.kaoyan.database.SubjectRecordHelper;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.CourseNodeEntity;
import com.ixleria.kaoyan.entity.SubjectEntity;
import com.ixleria.kaoyan.entity.SubjectRecordEntity;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.PlayActivity;
import com.ixleria.kaoyan.home.treeview.SimpleTreeAdapter;
import com.ixleria.kaoyan.home.treeview.TreeListViewAdapter;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.GetCourseTreeAsyncTask;
import com.ixleria.kaoyan.task.GetProgressAsyncTask;
import com.ixleria.downloader.utils.SharkJoinPlayUrl;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.List;

public class CourseFragment extends Fragment {

	private ListView course_listview;
	/**
	 * Flat list of tree nodes from the server, null until courseRequest succeeds; its order is the
	 * play order that playPrevious and playNext walk.
	 */
	private List<CourseNodeEntity> courseNodeList;
	private SimpleTreeAdapter<CourseNodeEntity> mAdapter;
	private String subjectId;
	private String stageId;
	private String userId;
	private String sid;
	private SubjectEntity subjectEntity;
	/**
	 * With isAutoPlayRecord also true, the node whose id equals the subject's onLearning is
	 * selected and played after loading; when false, the first node of type "2" is handled
	 * instead.
	 */
	private boolean isOnLearning;
	private boolean isAutoPlayRecord;

	/**
	 * Same object as onSelectedListener, kept as PlayActivity so an invalid sid can call logout.
	 */
	private PlayActivity activity;
	private CourseNodeEntity firstCourseEntity;
	private OnCourseSelectedListener onSelectedListener;

	/**
	 * Current lesson; handleCourse sets it before any availability check, and playNext and
	 * playPrevious read its node id.
	 */
	public CourseNodeEntity selectedCourseEntity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the host is a PlayActivity.
		this.activity = (PlayActivity) activity;

		try {
			onSelectedListener = (OnCourseSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectedListener");
		}
		// Arguments must be set before attach; a missing key gives a null string or false.
		Bundle bundle = getArguments();
		subjectId = bundle.getString("subjectId");
		stageId = bundle.getString("nodeId");
		userId = bundle.getString("userId");
		sid = bundle.getString("sid");
		subjectEntity = (SubjectEntity) bundle.getSerializable("subjectEntity");
		isOnLearning = bundle.getBoolean("isOnLearning");
		isAutoPlayRecord = bundle.getBoolean("isAutoPlayRecord");
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Once the tree has loaded, the earlier view is reused with no new request: it is detached
		// from its old parent so it can be returned again, and the checks are reset so only the
		// onLearning lesson stays checked, and only when isAutoPlayRecord is set.
		if (rootView != null && this.courseNodeList != null && this.courseNodeList.size() > 0) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			for (int i = 0; i < this.courseNodeList.size(); i++) {
				CourseNodeEntity courseNodeEntity = this.courseNodeList.get(i);
				if (courseNodeEntity.getNodeId().equals(subjectEntity.getOnLearning()) && isAutoPlayRecord) {
					courseNodeEntity.setChecked(true);
				} else {
					courseNodeEntity.setChecked(false);
				}
			}
			mAdapter.notifyDataSetChanged();
			return rootView;
		}
		rootView = inflater.inflate(R.layout.ft_play_course, null);
		initUI(rootView);

		// Reached on first creation, or while the list is still null or empty, so the tree is
		// loaded again.
		courseRequest(stageId);
		return rootView;
	}

	private void initUI(View rootView) {
		course_listview = (ListView) rootView.findViewById(R.id.course_listview);

	}

	public void courseRequest(final String stageId) {
		new GetCourseTreeAsyncTask(this.getActivity(), subjectId, sid,
				stageId, new BaseAsyncTask.AsyncTaskCallBack() {
					@Override
					public void onAsyncTaskSucces(Object object) {
						courseNodeList = (List<CourseNodeEntity>) object;

						// The list is saved for the user on a background thread, before the empty
						// check below, so a null or empty result is passed to insertList too.
						if (userId != null) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									CourseHelper.getInstance(getActivity()).insertList(userId, courseNodeList);
								}
							}).start();
						}

						// No lessons: the host is told and no adapter is built.
						if (courseNodeList == null || courseNodeList.size() == 0) {
							onSelectedListener.noCourse();
							return;

						}

						for (int i = 0; i < courseNodeList.size(); i++) {
							CourseNodeEntity courseNodeEntity = courseNodeList.get(i);

							// Resume case: the matching node is checked, its name is sent to the
							// host and it is played with server progress (videoFilesRequest with
							// true). Every node is expanded either way, so the whole tree shows.
							if (courseNodeEntity.getNodeId().equals(subjectEntity.getOnLearning()) && isAutoPlayRecord && isOnLearning) {

								courseNodeEntity.setChecked(true);
								onSelectedListener.onSetName(courseNodeEntity.getName());
								selectedCourseEntity = courseNodeEntity;
								videoFilesRequest(selectedCourseEntity, true);
							} else {
								courseNodeEntity.setChecked(false);
							}
							courseNodeEntity.setExpand(true);
						}

						try {
							mAdapter = new SimpleTreeAdapter<CourseNodeEntity>(course_listview, getActivity(),
									courseNodeList, 3);
							mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
								@Override
								public void onClick(CourseNodeEntity node, int position) {
									// Only leaf nodes of type "2" react to taps; taps on other
									// nodes do nothing here.
									if (node.isLeaf() && node.getType().equals("2")) {
										// The running lesson's progress is saved before any
										// switch.
										onSelectedListener.onSaveProgress();

										// A cached file plays at once from 0 without the
										// availability checks in handleCourse; without one, a
										// network is required and handleCourse decides.
										String path = CacheUtils.getLocalPath(getActivity(), userId, subjectId,
												stageId, node.getNodeId());
										if (path != null) {
											setAllUnChecked();
											node.setChecked(true);
											mAdapter.notifyDataSetChanged();
											onSelectedListener.onSelected(node.getVideoId(), node.getNodeId(),
													node.getName(), path, 0);
											selectedCourseEntity = node;
										} else {
											int netType = NetUtil.getNetWorkType(getActivity());
											// netType 0 shows the neterror toast and leaves the
											// selection unchanged.
											if (netType == 0) {
												Toast.makeText(getActivity(), R.string.neterror, Toast.LENGTH_SHORT)
														.show();
											} else {
												handleCourse(node);
											}

										}
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						course_listview.setAdapter(mAdapter);

						// Without a learning record, the first node of type "2" in list order is
						// handled, which may play it or show a dialog.
						if (!isOnLearning) {
							for (int i = 0; i < courseNodeList.size(); i++) {
								CourseNodeEntity courseNodeEntity = courseNodeList.get(i);
								if (courseNodeEntity.getType().equals("2")) {
									firstCourseEntity = courseNodeEntity;
									handleCourse(firstCourseEntity);
									break;
								}
							}
						}
					}

					@Override
					public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
						// An invalid sid logs the user out; any other error goes to onNetError.
						if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
							activity.logout(true);
						} else {
							onSelectedListener.onNetError();
						}
					}
				});

	}

	/**
	 * Clears flags only; callers call notifyDataSetChanged afterwards.
	 */
	private void setAllUnChecked() {
		for (int i = 0; i < courseNodeList.size(); i++) {
			CourseNodeEntity courseNodeEntity = courseNodeList.get(i);
			courseNodeEntity.setChecked(false);
		}
	}

	/**
	 * Outcome by the subject's available code: "1" plays the node; "0" with hasTry "1" plays nodes
	 * whose isFree is "1" and otherwise shows a dialog to a logged-in user or opens LoginActivity
	 * and finishes the host; "0" with hasTry "0", "2" and "3" show single-button dialogs; any
	 * other value does nothing.
	 */
	public void handleCourse(CourseNodeEntity node) {
		selectedCourseEntity = node;
		if (subjectEntity.getAvailable().equals("0")) {

			if (subjectEntity.getHasTry().equals("0")) {
				Utils.showSingleButtonFragment(getActivity(), R.string.use_pc_unlock, R.string.wozhidaole, null);
			} else if (subjectEntity.getHasTry().equals("1")) {
				if (node.getIsFree().equals("1")) {
					setAllUnChecked();
					node.setChecked(true);
					mAdapter.notifyDataSetChanged();
					// Storing the node id as onLearning makes it the lesson onCreateView checks
					// again when the view is re-created.
					subjectEntity.setOnLearning(node.getNodeId());
					videoFilesRequest(node, false);
				} else {
					UserEntity userEntity = UserHelper.getInstance(getActivity()).getLoginedUser();
					if (userEntity != null) {
						Utils.showSingleButtonFragment(getActivity(), R.string.use_pc_unlock, R.string.wozhidaole, null);
					} else {
						// No logged-in user: LoginActivity opens with the buttomin animation and
						// the player activity is closed.
						Utils.goActivity(getActivity(), LoginActivity.class);
						getActivity().overridePendingTransition(R.anim.buttomin, 0);
						getActivity().finish();
					}

				}
			}

		} else if (subjectEntity.getAvailable().equals("1")) {
			setAllUnChecked();
			node.setChecked(true);
			mAdapter.notifyDataSetChanged();
			subjectEntity.setOnLearning(node.getNodeId());
			videoFilesRequest(node, false);
		} else if (subjectEntity.getAvailable().equals("2")) {
			Utils.showSingleButtonFragment(getActivity(), R.string.kechengyidongjie, R.string.wozhidaole, null);
		} else if (subjectEntity.getAvailable().equals("3")) {
			Utils.showSingleButtonFragment(getActivity(), R.string.use_pc_unlock, R.string.wozhidaole, null);
		}
	}

	/**
	 * Finds the selected lesson among leaf nodes of type "2", then walks back to the nearest
	 * earlier such node and hands it to handleCourse. Example: such leaves at 1, 4 and 6 with 4
	 * selected, so index 1 is handled and true returns. If the selection is the first one or is
	 * not found, a toast shows and false returns. True means handleCourse ran, not that playback
	 * started.
	 */
	public boolean playPrevious() {
		for (int i = 0; i < courseNodeList.size(); i++) {
			CourseNodeEntity courseNodeEntity = courseNodeList.get(i);
			if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
				if (courseNodeEntity.getNodeId().equals(selectedCourseEntity.getNodeId())) {
					for (int index = i - 1; index >= 0; index--) {
						courseNodeEntity = courseNodeList.get(index);
						if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
							handleCourse(courseNodeEntity);
							return true;
						}
					}
					break;
				}
			}
		}
		Toast.makeText(getActivity(), R.string.first_course, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Mirror of playPrevious walking forward; example: leaves at 1, 4 and 6 with 4 selected hands
	 * 6 to handleCourse. A null list returns false with no toast.
	 */
	public boolean playNext() {
		if (courseNodeList == null) {
			return false;
		}
		for (int i = 0; i < this.courseNodeList.size(); i++) {
			CourseNodeEntity courseNodeEntity = this.courseNodeList.get(i);
			if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
				if (courseNodeEntity.getNodeId().equals(selectedCourseEntity.getNodeId())) {
					for (int index = i + 1; index < this.courseNodeList.size(); index++) {
						courseNodeEntity = this.courseNodeList.get(index);
						if (courseNodeEntity.isLeaf() && courseNodeEntity.getType().equals("2")) {
							this.handleCourse(courseNodeEntity);
							return true;
						}
					}
					break;
				}
			}
		}
		Toast.makeText(getActivity(), R.string.last_course, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * istrue asks the server for the lesson's saved position first; false plays at once from 0.
	 */
	public void videoFilesRequest(final CourseNodeEntity courseEntity, boolean istrue) {
		if (istrue) {

			new GetProgressAsyncTask(this.getActivity(), sid,
					courseEntity.getNodeId(), subjectEntity.getCourseId(), new BaseAsyncTask.AsyncTaskCallBack() {

						@Override
						public void onAsyncTaskSucces(Object object) {

							// The result holds seconds as a decimal string first, turned into
							// milliseconds: "12.5" gives 12500.
							String[] result = (String[]) object;
							String seconds = result[0];
							String version = result[1];
							int serviceTimeRecord = (int) (Double.valueOf(seconds) * 1000);
							SubjectRecordEntity entity = SubjectRecordHelper.getInstance(getActivity()).query(userId,
									subjectId);
							int timeHistory;
							// A positive local record takes precedence over the server time only
							// when it is of this lesson: it is kept per user and subject, not node.
							if (entity != null && entity.getRecordTime() > 0
									&& courseEntity.getNodeId().equals(entity.getCourseId())) {
								timeHistory = entity.getRecordTime();
							} else {
								timeHistory = serviceTimeRecord;
							}

							// A cached file is preferred over a streaming URL built from the user,
							// sid, video id and node id; the video id must parse as a long.
							String path = CacheUtils.getLocalPath(getActivity(), userId, subjectId, stageId,
									courseEntity.getNodeId());
							if (path == null) {
								path = SharkJoinPlayUrl.makeUrl(userId, sid, Long.parseLong(courseEntity.getVideoId()),
										courseEntity.getNodeId());
							}

							onSelectedListener.onSelected(courseEntity.getVideoId(), courseEntity.getNodeId(),
									courseEntity.getName(), path, timeHistory);
						}

						@Override
						public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
							// Other failures are silent and nothing plays.
							if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
								activity.logout(true);
							}
						}
					});
		} else {

			// Same path choice as above, but with no server progress, so playback starts at 0.
			String path = CacheUtils.getLocalPath(getActivity(), userId, subjectId, stageId, courseEntity.getNodeId());
			if (path == null) {
				path = SharkJoinPlayUrl.makeUrl(userId, sid, Long.parseLong(courseEntity.getVideoId()),
						courseEntity.getNodeId());
			}
			onSelectedListener.onSelected(courseEntity.getVideoId(), courseEntity.getNodeId(), courseEntity.getName(),
					path, 0);
		}
	}

	/**
	 * Must be implemented by the hosting activity, as onAttach checks.
	 */
	public interface OnCourseSelectedListener {
		void onReTry();

		void onSetName(String name);

		/**
		 * The last argument gets either the server position times 1000, the stored local record
		 * time, or 0.
		 */
		void onSelected(String videoId, String nodeId, String selectedName, String url, int seconds);

		void onSaveProgress();

		void onNetError();

		void noCourse();
	}
}
