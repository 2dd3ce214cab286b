/*
 * Lists the hosts a user can switch to and marks the one stored in preferences for the logged-in
 * user. onCreate loads that user and the stored host, binds an empty list to HostListAdapter, then
 * runs GetHostListAsyncTask. The result marks the stored host checked and is handed to the
 * adapter. Tapping a row passes that host to adapter.updateChecked, and leaving through the close
 * icon or the back key sets result code 20.
 */
package com.ixleria.kaoyan.more;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.adapter.HostListAdapter;
import com.ixleria.kaoyan.more.entity.Host;
import com.ixleria.kaoyan.more.task.GetHostListAsyncTask;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.utils.PreferenceUtils;
import com.ixleria.kaoyan.utils.ConstantsUtils;

import java.util.ArrayList;
import java.util.List;

public class HostListActivity extends BaseActivity implements View.OnClickListener {
	private ListView listview;

	private TextView title_name;
	private ImageView iv_close;
	
	private List<Host> host_list;
	private HostListAdapter adapter;
	
	private UserEntity userEntity;
	private Host SpHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_host_list);
		init();
		initUI();
		initListView();
		request();
	}

	/**
	 * A logged-in user and a stored host must both exist, since getUser_id here and SpHost.getId
	 * in request are called on them directly.
	 */
	private void init() {
		userEntity = UserHelper.getInstance(this).getLoginedUser();
		SpHost = PreferenceUtils.getHost(getApplicationContext(), userEntity.getUser_id());
	}
	
	private void initUI() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("网络切换");
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);

	}

	private void initListView() {
		listview = (ListView) findViewById(R.id.listview);
		host_list = new ArrayList<Host>();
		adapter = new HostListAdapter(this, host_list,userEntity.getUser_id());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.updateChecked(host_list.get(position));
			}
		});
	}
	
	private void request(){
		new GetHostListAsyncTask(HostListActivity.this, userEntity.getSid(), new BaseAsyncTask.AsyncTaskCallBack() {
			
			@Override
			public void onAsyncTaskSucces(Object object) {
				// This replaces the list that the click listener indexes, so positions map into
				// the list the adapter now shows.
				host_list = (List<Host>) object;
				
				// mark the host currently stored in preferences as checked
				for(int i=0;i<host_list.size();i++){
					// Ids are compared with equals, and only the first matching host is checked.
					if(SpHost.getId().equals(host_list.get(i).getId())){
						host_list.get(i).setIsChecked(true);
						break;
					}
				}
				
				adapter.updateData(host_list);
			}
			
			@Override
			public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
				if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
					logout(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			this.setResult(20);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This only sets the result; super still handles the key, which by default finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(20);
		}
		return super.onKeyDown(keyCode, event);
	}
}
