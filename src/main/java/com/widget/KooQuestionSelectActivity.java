/*
 * Shows an answer prompt with up to four options, sends the chosen option through the service, and
 * tallies incoming votes into per-option percentage bars. onCreate binds four parallel arrays of
 * radio buttons, labels, progress bars and percent texts. The intent's "type" extra decides how
 * initItemData fills them and whether the last two rows are hidden. A registered broadcast
 * receiver passes "vote" intents to addVoterCount, which updates the shared total and the per-tag
 * counts in mapItemNum, and a "stop" intent closes the screen. Submitting swaps the radio group
 * for the result table, and the receiver is unregistered in onDestroy.
 */
package com.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welmetec.R;
import com.renlania.BaseClass.ModulePermisionData;
import com.utils.LogUtils;
import com.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class KooQuestionSelectActivity extends Activity {
	private KooData app;
	
	private answerReceiver answerReceiver = null;
	private TextView txtTitle;
	private TextView txtDescription;
	private RadioGroup group_select;
	private RadioButton radioSel;
	private Button btnSubmit;
	private Button btnGiveUp;
	private String sType; // 1:选择题; 2:数字选择; 3:是非判断; 5:懂/不懂
	/**
	 * Running count of vote broadcasts received; it is the denominator for every percentage and is
	 * reset to 0 in onCreate.
	 */
	private int nSumNum;
	
	/**
	 * Index i of these four arrays describes the same option: radio i, result label i, bar i and
	 * percent text i.
	 */
	private RadioButton[] radioItem = new RadioButton[4];
	private TextView[] txtItem = new TextView[4];
	private ProgressBar[] progItem = new ProgressBar[4];
	private TextView[] txtPercent = new TextView[4];
	/**
	 * Votes per option tag, keyed by the "select" extra; a tag never voted on is absent and counts
	 * as 0.
	 */
	private Map<String,Integer> mapItemNum = new HashMap<String,Integer>();
	private TableLayout table_result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_questionselect_);
		// 禁止休眠
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		app = KooData.getInstance();
		
		txtTitle = (TextView)findViewById(R.id.lab_title);
		txtDescription = (TextView)findViewById(R.id.lab_description);
		group_select = (RadioGroup)findViewById(R.id.group_select);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnGiveUp = (Button)findViewById(R.id.btn_giveup);
		
		radioItem[0] = (RadioButton)findViewById(R.id.radio_one);
		radioItem[1] = (RadioButton)findViewById(R.id.radio_two);
		radioItem[2] = (RadioButton)findViewById(R.id.radio_three);
		radioItem[3] = (RadioButton)findViewById(R.id.radio_four);
		
		table_result = (TableLayout)findViewById(R.id.table_result);
		txtItem[0] = (TextView)findViewById(R.id.lab_item1);
		txtItem[1] = (TextView)findViewById(R.id.lab_item2);
		txtItem[2] = (TextView)findViewById(R.id.lab_item3);
		txtItem[3] = (TextView)findViewById(R.id.lab_item4);
		progItem[0] = (ProgressBar)findViewById(R.id.prog_item1);
		progItem[1] = (ProgressBar)findViewById(R.id.prog_item2);
		progItem[2] = (ProgressBar)findViewById(R.id.prog_item3);
		progItem[3] = (ProgressBar)findViewById(R.id.prog_item4);
		txtPercent[0] = (TextView)findViewById(R.id.lab_itemPercent1);
		txtPercent[1] = (TextView)findViewById(R.id.lab_itemPercent2);
		txtPercent[2] = (TextView)findViewById(R.id.lab_itemPercent3);
		txtPercent[3] = (TextView)findViewById(R.id.lab_itemPercent4);
		
		// Submit stays disabled until a radio is checked, which guarantees radioSel is set before
		// the submit handler reads its tag and text.
		btnSubmit.setEnabled(false);
		// 选择事件
		group_select.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				btnSubmit.setEnabled(true);
				radioSel = (RadioButton)group.findViewById(checkedId);
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a service there is nothing to send to, so the screen closes instead.
				if (app.getService() == null) {
					onBackPressed();
					return;
				}
				
				// The vote is sent and the result table shown only when isPermisionModule returns
				// false for ANSWER_QUESTION_MODULE; when it returns true the click has no effect.
				if (!UIUtils.isPermisionModule(KooQuestionSelectActivity.this, ModulePermisionData.ANSWER_QUESTION_MODULE)) {
					// The radio's tag, not its displayed text, is sent as the answer, so types 3
					// and 5 send fixed values such as "dui" or "dong" whatever their resource
					// labels read.
					app.getService().ClientInvokeVoteDecide(sType, radioSel.getTag().toString());
					
					group_select.setVisibility(View.GONE);
					btnSubmit.setVisibility(View.GONE);
					
					table_result.setVisibility(View.VISIBLE);
					btnGiveUp.setText(R.string.close);
					txtTitle.setText(getStringById(R.string.selectResult)+radioSel.getText().toString());
					txtDescription.setText(getStringById(R.string.tongjigongyou)+nSumNum+getStringById(R.string.renzuoda));
				}
			}
		});
		btnGiveUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		answerReceiver = new answerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.answerQuestion");
        // From API 33 a runtime receiver must declare its export status, and not exported limits
        // it to this app's broadcasts; older versions instead require senders to hold a permission
        // named after the package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(answerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
        	registerReceiver(answerReceiver, filter, getPackageName() + ".permission.ANSWERQUESTION", null);
        }
        
        nSumNum = 0;
        txtTitle.setText("");
		txtDescription.setText(getStringById(R.string.qingzuoda));
		
		Intent intent = getIntent();
		// getExtras() must be non-null and hold a "type" string, or the equals checks below throw.
		sType = intent.getExtras().getString("type");
		
		int nIndex = 0;
		if (sType.equals("1")) {
			initItemData(nIndex++, "A", "A");
			initItemData(nIndex++, "B", "B");
			initItemData(nIndex++, "C", "C");
			initItemData(nIndex++, "D", "D");
		}
		else if (sType.equals("2")) {
			initItemData(nIndex++, "1", "1");
			initItemData(nIndex++, "2", "2");
			initItemData(nIndex++, "3", "3");
			initItemData(nIndex++, "4", "4");
		}
		else if (sType.equals("3")) {
			// Rows 2 and 3 still get empty text and empty tags so that addVoterCount can read a
			// tag on all four rows; their radios and table rows are then hidden.
			initItemData(nIndex++, getStringById(R.string.dui), "dui");
			initItemData(nIndex++, getStringById(R.string.cuo), "cuo");
			initItemData(nIndex++, "", "");
			initItemData(nIndex++, "", "");
			
			radioItem[2].setVisibility(View.GONE);
			radioItem[3].setVisibility(View.GONE);
			// Table children are addressed by position, so this relies on the third and fourth
			// result rows being the table's children 2 and 3.
			table_result.getChildAt(2).setVisibility(View.GONE);
			table_result.getChildAt(3).setVisibility(View.GONE);
		}
		else if (sType.equals("5")) {
			initItemData(nIndex++, getStringById(R.string.dong), "dong");
			initItemData(nIndex++, getStringById(R.string.budong), "budong");
			initItemData(nIndex++, "", "");
			initItemData(nIndex++, "", "");
			
			radioItem[2].setVisibility(View.GONE);
			radioItem[3].setVisibility(View.GONE);
			table_result.getChildAt(2).setVisibility(View.GONE);
			table_result.getChildAt(3).setVisibility(View.GONE);
		}
		
	    DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);        
        // A portrait window (narrower than tall) passes true, otherwise false.
        if(dm.widthPixels < dm.heightPixels) {
        	UIUtils.SetActivityVerticalScreen(this,true);
        }
        else {
        	UIUtils.SetActivityVerticalScreen(this,false);
        }
	}
	
	/**
	 * The tag is set on both views: the radio tag is what gets submitted, and the label tag is
	 * what addVoterCount matches vote counts against.
	 */
	private void initItemData(int nIndex, String sName, String sTag) {
		radioItem[nIndex].setText(sName);
		radioItem[nIndex].setTag(sTag);
		
		txtItem[nIndex].setText(sName);
		txtItem[nIndex].setTag(sTag);
	}
	
	/**
	 * Example: after votes A, A, B the total is 3, row A shows (int)(2/3*100) = 66% and row B 33%;
	 * truncation means the shown percentages can add up to less than 100.
	 */
	private void addVoterCount(String sType, String sSelect, String sUserName) {
		nSumNum++;
		txtDescription.setText(getStringById(R.string.gongyou)+nSumNum+getStringById(R.string.renzuoda));
		
		int nItem = 0;
		if (mapItemNum.containsKey(sSelect)) {
			nItem = mapItemNum.get(sSelect);
		}
		// Pre-increment stores the new count, so a first vote for a tag stores 1.
		mapItemNum.put(sSelect, ++nItem);
		
		// All four rows are recomputed because the total changed, which lowers the percentage of
		// every option not chosen in this vote.
		for (int nIndex=0;nIndex<4;nIndex++) {
			String sItemName = txtItem[nIndex].getTag().toString();
			nItem = 0;
			if (mapItemNum.containsKey(sItemName)) {
				nItem = mapItemNum.get(sItemName);
			}
			// nSumNum was incremented above, so it is at least 1 here and the division never
			// divides by zero.
			int nPercent = (int)((float)nItem/ (float)nSumNum*100);
			progItem[nIndex].setProgress(nPercent);
			txtPercent[nIndex].setText(nPercent+"%");
		}
	}
	
	public class answerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "action" extra selects the branch; any other value, including a missing
			// extra, is logged as an error.
			String sAction = intent.getStringExtra("action");
			
			if ("stop".equals(sAction)) {
				onBackPressed();
			}
			else if ("vote".equals(sAction)) {
				String sType = intent.getStringExtra("type");
				String sSelect = intent.getStringExtra("select");
				String sUserName = intent.getStringExtra("username");
				
				addVoterCount(sType,sSelect,sUserName);
			}
			else {
				LogUtils.Log(LogUtils.LogType.error, LogUtils.MainTag, "answerReceiver[onReceive] intent action parameter error:"+sAction);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Every exit path (give-up button, stop broadcast, missing service) comes here and returns
		// RESULT_OK with an empty intent.
		Intent intentReturn = new Intent();   
		setResult(RESULT_OK, intentReturn);
		
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(answerReceiver);
	}
	
	private String getStringById(int resId) {
		return KooData.getString(this,resId);
	}
}
