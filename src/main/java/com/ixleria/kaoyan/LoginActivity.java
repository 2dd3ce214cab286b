/*
 * Login screen. On create it goes straight to the home screen if UserHelper still holds a
 * logged-in user. Otherwise it plays an intro animation that moves the logo views up, fades out a
 * cover view and reveals the form rows after a delay. Text watchers on both fields enable the
 * login button only while both hold text, and they toggle each field's clear button. A login runs
 * LoginAsyncTask to get a session id, then GetUserInfoAsyncTask with that id. On success the user
 * is stored, an analytics event is logged and the app moves to home.
 */
package com.ixleria.kaoyan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;
import com.ixleria.kaoyan.home.HomeActivity;
import com.ixleria.kaoyan.task.BaseAsyncTask;
import com.ixleria.kaoyan.task.GetUserInfoAsyncTask;
import com.ixleria.kaoyan.task.LoginAsyncTask;
import com.ixleria.kaoyan.utils.AnimUtils;
import com.ixleria.kaoyan.utils.Utils;
import com.ixleria.kaoyan.view.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Vertical pixel offset for the logo's upward move. initAnim replaces this default with
     * AnimUtils.getIconDistace before any translate uses it.
     */
    private static float DISTACE_ICON = -320;
    private static final int DURATION_ICON = 600;   //icon 耗时
    private static final int DURATION_LOGIN = 450;   //登录耗时
    private static final int DURATION_BG = 1000;   //背景耗时
    private static final int OFFSET_ICON = 500;   //icon 延迟
    private static final int OFFSET_NAME = 900;   //用户名 延迟
    private static final int OFFSET_PSW = 900;   //密码 延迟
    private static final int OFFSET_BTN = 900;   //按钮 延迟
    private static final int OFFSET_BG = 500;   //背景 延迟
    /**
     * Small upward shift in pixels for the name and password rows; a negative value means up.
     */
    private static final float DISTACE_LOGIN = -5;

    private EditText et_username;
    private EditText et_password;
    private Button login_clear;
    private Button password_clear;
    private Button btn_login;
    private UserEntity userEntity;
    /**
     * Used only by onTouchEvent to hide the soft keyboard.
     */
    InputMethodManager manager;
    /**
     * True when this screen was opened by BaseActivity.logout(true); init then shows the
     * forced-logout dialog.
     */
    private boolean isForced;
    private ProgressBar loading_progress;


    private View anim_view;
    private ImageView anim_icon;
    private ImageView anim_text;
    private LinearLayout layout_anim_name;
    private LinearLayout layout_anim_password;
    private FrameLayout layout_anim_btn;

    Handler handler = new Handler();
    /**
     * Makes the three form rows visible. initAnim posts it with the OFFSET_BTN delay, so the rows
     * appear about 900 ms after the screen opens, while the logo move (500 ms offset, 600 ms long)
     * is still running.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                layout_anim_name.setVisibility(View.VISIBLE);
                layout_anim_password.setVisibility(View.VISIBLE);
                layout_anim_btn.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Order matters: init may already call goHome, which starts home and finishes this
        // activity, but onCreate still goes on to bind views and start the animations.
        init();
        initUI();
        initAnim();
    }


    /**
     * Reads the stored user and the isForced extra. Either one can end this screen early or put a
     * dialog over it.
     */
    private void init() {
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A non-null user means a previous login is still saved, so the form is skipped.
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        isForced = getIntent().getBooleanExtra("isForced", false);
        if (userEntity != null){
            goHome();
        }
        if (isForced){
            // Tells the user that the session was ended by a forced logout.
            Utils.showSingleButtonFragment(this,R.string.forced_logout,R.string.wozhidaole,null);
        }
    }

    /**
     * Binds the views and wires the rule that the login button is enabled only when both fields
     * are non-empty, each with its own clear button.
     */
    private void initUI() {
        login_clear = (Button) findViewById(R.id.login_clear);
        login_clear.setOnClickListener(this);
        password_clear = (Button) findViewById(R.id.password_clear);
        password_clear.setOnClickListener(this);
        loading_progress = (ProgressBar) findViewById(R.id.loading_progress);

        et_username = (EditText) findViewById(R.id.et_username);
        et_username.addTextChangedListener(new TextWatcher() {
            CharSequence temp;
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabling rule: the button is on only if this field and the password are both
                // non-empty. For example, typing "a" with an empty password keeps the button off
                // but shows the username clear button.
                if (s.length() > 0) {
                    String password = et_password.getText().toString();
                    if (!TextUtils.isEmpty(password)) {
                        btn_login.setEnabled(true);
                    } else {
                        btn_login.setEnabled(false);
                    }
                    login_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_login.setEnabled(false);
                    login_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String username = et_username.getText().toString();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(username)) {
                        login_clear.setVisibility(View.VISIBLE);
                    } else {
                        login_clear.setVisibility(View.INVISIBLE);
                    }
                } else {
                    login_clear.setVisibility(View.INVISIBLE);
                }
            }
        });

        et_password = (EditText) findViewById(R.id.et_password);
        et_password.addTextChangedListener(new TextWatcher() {
            CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // This mirrors the username watcher. Between them, whichever field changes last
                // decides, and the button is on only when both hold text.
                if (s.length() > 0) {
                    String username = et_username.getText().toString();
                    if (!TextUtils.isEmpty(username)) {
                        btn_login.setEnabled(true);
                    } else {
                        btn_login.setEnabled(false);
                    }
                    password_clear.setVisibility(View.VISIBLE);
                } else {
                    btn_login.setEnabled(false);
                    password_clear.setVisibility(View.INVISIBLE);
                }
            }
        });
        et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = et_password.getText().toString();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(password)) {
                        password_clear.setVisibility(View.VISIBLE);
                    } else {
                        password_clear.setVisibility(View.INVISIBLE);
                    }
                } else {
                    password_clear.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        // Starts disabled; only the two text watchers turn it on.
        btn_login.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Clearing a field with setText("") fires that field's watcher, which disables the login
        // button and hides the clear button.
        switch (v.getId()){
            case R.id.login_clear:
                et_username.setText("");
                break;

            case R.id.password_clear:
                et_password.setText("");
                break;

            case R.id.btn_login:
                login();
                break;

            default:
                break;
        }
    }

    /**
     * Repeats the empty checks and toasts a message for a blank username or password. The loading
     * state replaces the button with the progress bar, so a second tap can't start another request
     * while this one runs.
     */
    public void login() {
        String userName = et_username.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            String password = et_password.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                showLoading();
                // The success value is cast to String and passed on as the session id for the
                // user-info request. A failure only restores the button.
                new LoginAsyncTask(this,userName,password,new BaseAsyncTask.AsyncTaskCallBack() {
                    @Override
                    public void onAsyncTaskSucces(Object object) {
                        dismissLoading();
                        String sid = (String) object;
                        getUserInfo(sid);
                    }

                    @Override
                    public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {
                        dismissLoading();
                    }

                });
            }
        }
    }

    /**
     * Hides the button entirely (GONE) so the progress bar takes its place in the layout.
     */
    private void showLoading(){
        loading_progress.setVisibility(View.VISIBLE);
        btn_login.setVisibility(View.GONE);
    }


    private void dismissLoading(){
        loading_progress.setVisibility(View.GONE);
        btn_login.setVisibility(View.VISIBLE);
    }

    /**
     * A success saves the user through UserHelper, which init checks on the next launch to skip
     * the form. It then logs a kaoyan_User_Login event carrying the user id and goes home. Failure
     * does nothing in this callback.
     */
    public void getUserInfo(String sid){
            new GetUserInfoAsyncTask(this, sid, new BaseAsyncTask.AsyncTaskCallBack() {
                @Override
                public void onAsyncTaskSucces(Object object) {
                    CustomToast.makeText(LoginActivity.this, R.drawable.ic_right, "登录成功", Toast.LENGTH_SHORT).show();
                    UserEntity userEntity = (UserEntity) object;
                    UserHelper.getInstance(LoginActivity.this).addUser(userEntity);
                    HashMap<String,String> map=new HashMap<String, String>();
                    map.put("userID",userEntity.getUser_id());
                    MobclickAgent.onEvent(LoginActivity.this, "kaoyan_User_Login",map);
                    goHome();
                }

                @Override
                public void onAsyncTaskFailure(Throwable t, int errorNo, String strMsg) {

                }
            });
    }

    /**
     * Finishing after starting home removes this screen from the back stack, so pressing back on
     * home does not return here.
     */
    private void goHome() {
        Utils.goActivity(LoginActivity.this,HomeActivity.class);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            if (getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.buttomout);
    }


    /**
     * Starts every intro animation at once and staggers them with start offsets: logo moves from
     * 500 ms to 1100 ms, rows are revealed at 900 ms, and the cover fades from 500 ms to 1500 ms
     * before it is hidden.
     */
    private void initAnim() {
        //logo
        DISTACE_ICON = AnimUtils.getIconDistace(this);

        anim_view = findViewById(R.id.anim_view);
        anim_icon = (ImageView) findViewById(R.id.anim_icon);
        anim_text = (ImageView) findViewById(R.id.anim_text);

        layout_anim_name = (LinearLayout) findViewById(R.id.layout_anim_name);
        layout_anim_password = (LinearLayout) findViewById(R.id.layout_anim_password);
        layout_anim_btn = (FrameLayout) findViewById(R.id.layout_anim_btn);

        // The rows start GONE so that the posted runnable is what reveals them.
        layout_anim_name.setVisibility(View.GONE);
        layout_anim_password.setVisibility(View.GONE);
        layout_anim_btn.setVisibility(View.GONE);


        scaleAnimation(anim_icon);
        scaleAnimation(anim_text);

        handler.postDelayed(runnable, OFFSET_BTN);

        translateUpView(anim_icon, DURATION_ICON, OFFSET_ICON, DISTACE_ICON);
        translateUpView(anim_text, DURATION_ICON, OFFSET_ICON, DISTACE_ICON);

        translateUpView(layout_anim_name, DURATION_LOGIN, OFFSET_NAME, DISTACE_LOGIN);
        translateUpView(layout_anim_password, DURATION_LOGIN, OFFSET_PSW, DISTACE_LOGIN);


        //anim out
        AnimationSet animationSet = new AnimationSet(true);
        // Fades the cover view from fully opaque to transparent over 1000 ms after a 500 ms delay.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(DURATION_BG);
        alphaAnimation.setStartOffset(OFFSET_BG);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim_view.setVisibility(View.GONE);
            }
        });
        animationSet.addAnimation(alphaAnimation);
        anim_view.startAnimation(animationSet);
    }


    /**
     * Moves the view vertically by distace pixels (negative is up), waiting startOffset ms and
     * running for duration ms. Fill-after keeps the view drawn at its end position.
     */
    private void translateUpView(View view, int duration, int startOffset, float distace) {

        AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, distace);
        translateAnimation.setDuration(duration);
        translateAnimation.setStartOffset(startOffset);
        animationSet.addAnimation(translateAnimation);

        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }

    /**
     * Shrinks the view from full size to zero on the logo's timing, pivoting at half the parent's
     * width and height. Fill-after keeps it drawn at zero size.
     */
    private void scaleAnimation(View view) {
        ScaleAnimation animation = new ScaleAnimation(1, 0f, 1, 0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
        animation.setDuration(DURATION_ICON);
        animation.setFillAfter(true);
        animation.setStartOffset(OFFSET_ICON);
        view.startAnimation(animation);
    }
}
