/*
 * Lists the logged-in user's cash transactions and opens CashDetailsActivity for a tapped row.
 * onCreate gives the adapter an empty list before request() starts GetCashListAsyncTask with the
 * user's session id, so the list shows nothing until the callback delivers data. An invalid
 * session ends in logout. On success, the fetched list replaces the field and is handed to the
 * adapter; if it is empty, the empty-state text is shown instead.
 */
package com.ixleria.kaoyan.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.more.account.adapter.CashListAdapter;
import com.ixleria.kaoyan.more.account.entity.CashEntity;
import com.ixleria.kaoyan.more.account.task.GetCashListAsyncTask;
import com.ixleria.kaoyan.task.BaseAsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.ixleria.kaoyan.utils.ConstantsUtils;

/**
 * 现金列表
 *
 */
public class CashListActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private ImageView iv_close;

    private TextView tv_none;

    private ListView listview;
    private List<CashEntity> cash_list;
    private CashListAdapter adapter;

    private UserEntity userEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_list);
        init();
        initUI();
        initListView();
        request();
    }

    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("交易明细");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        tv_none = (TextView) findViewById(R.id.tv_none);
        // Hidden until a response arrives, so the empty message does not show while loading or
        // after a failure.
        tv_none.setVisibility(View.GONE);
    }

    private void initListView() {
        listview = (ListView) findViewById(R.id.listview);
        cash_list = new ArrayList<CashEntity>();
        adapter = new CashListAdapter(this, cash_list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转
                Intent intent = new Intent(CashListActivity.this, CashDetailsActivity.class);
                // Reads from cash_list, which the success callback replaces, so positions follow
                // the list last given to the adapter.
                intent.putExtra("cashEntity", (Serializable) cash_list.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * 请求数据
     */
    private void request() {
        new GetCashListAsyncTask(this, userEntity.getSid(), new BaseAsyncTask.AsyncTaskCallBack() {
            @Override
            public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                // 请求出错时返回此方法
                if (errorNo == ConstantsUtils.CODE_SID_INVALID) {
                    // Other failures are not handled here: the list stays empty and the empty
                    // message stays hidden.
                    logout(true);
                }
            }

            @Override
            public void onAsyncTaskSucces(Object object) {
                // 请求成功时返回此方法
                cash_list = (List<CashEntity>) object;
                if (cash_list.size() > 0) {
                    adapter.updateData(cash_list);
                    tv_none.setVisibility(View.GONE);
                } else {
                    tv_none.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            default:
                break;
        }
    }

}
