/*
 * Runs the account area as one fragment that switches between four sibling panels in a single
 * layout: login, register, password recovery and the signed-in account page. The form handlers
 * check input locally. They then post to account endpoints through OkHttpUtils and branch on an
 * integer "result" field in the JSON reply. A successful login or register stores the uid in
 * SharedPreManager and MainApplication and asks UserinfoPresenter to load the profile, which comes
 * back through addUser and addBindInfo to fill the account page. Click handlers, network
 * callbacks, countdown timers and back-key handling share the flags mIsLogin, mLoginTag,
 * isGoRegister_GetCode and mIsRunning, so the visible panel and the code mode depend on the order
 * of those calls.
 */
package com.velrelor.ibobarfm.my.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velrelor.ibobarfm.MainApplication;
import com.velrelor.ibobarfm.R;
import com.velrelor.ibobarfm.activity.CollectActivity;
import com.velrelor.ibobarfm.activity.DownActivity;
import com.velrelor.ibobarfm.activity.MybodanActivity;
import com.velrelor.ibobarfm.activity.RecordActivity;
import com.velrelor.ibobarfm.commons.Common;
import com.velrelor.ibobarfm.commons.SharedPreManager;
import com.velrelor.ibobarfm.commons.ShowManager;
import com.velrelor.ibobarfm.commons.Urls;
import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.presenter.UserinfoPresenter;
import com.velrelor.ibobarfm.my.presenter.UserinfoPresenterImpl;
import com.velrelor.ibobarfm.my.view.UserinfoView;
import com.velrelor.ibobarfm.uitl.ImageLoaderUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的Fragment
 */
public class LoginFragment extends Fragment implements UserinfoView, View.OnClickListener {
    private static final String TAG = "LoginFragment";
    /**
     * Created in onCreate with this fragment as its view; addUser and addBindInfo are the
     * UserinfoView callbacks that receive user and bind data.
     */
    private UserinfoPresenter mUserPresenter;
    // UI references.
    private AutoCompleteTextView mAccountView, mAccountRegister, mAccountFindPsw;
    private EditText mPasswordView, mPswRegister, mPsw2Register, mCodeRegister, mCodeFindPsw,
            mPasswordFindPsw, mPassword2FindPsw;
    /**
     * Root panels of the four screens; a screen change is done by toggling their visibility, and
     * goBack uses isShown on them to decide which panel is current.
     */
    private View mViewLogin, mViewRegister, mViewFindPsw, mViewAccount;
    private Button mBtnRegister, mBtnChangePswAccount, mBtnExitAccount, mBtn_FindPsw;
    private TextView mTxt_FindPsw, mTv_FindPsw_Register;
    private TextView mTvMyRecent, mTvMyCollect, mTxtAccountName;
    private Button mBtn_getCode, mBtn_getCode_FindPsw;
    private SharedPreManager mPreManager;
    /**
     * Id of the signed-in user, read from preferences in onCreateView and replaced by the uid from
     * a successful login or register reply; values above zero count as signed in.
     */
    private int mUserId;
    private ImageView iv_personal_icon;
    /**
     * Last user delivered by the presenter; updateBindView reads its nickname, so addUser must
     * arrive before addBindInfo.
     */
    private UserBean mUser;
    /**
     * Set true only by a successful login or register reply; every click handled while online
     * resets it to false, and goBack uses it to choose between closing toward login and showing
     * the account panel.
     */
    private boolean mIsLogin = false;
    /**
     * Back-navigation state: 0 after moving between form panels, 1 right after a successful login
     * or register, 3 once goBack or updateView has run; at 3 the back key is passed to the
     * activity instead of to goBack.
     */
    private int mLoginTag = 0;
    /**
     * True while either countdown timer is ticking; both get-code buttons check this one flag, so
     * a running countdown blocks code requests from both pages.
     */
    private boolean mIsRunning = false;
    /**
     * Set when leaving for the account center or a bind page, so that onResume reloads user info
     * once on return and then clears it.
     */
    private boolean isGoBind = false;
    /**
     * Selects the "k" value that getCode sends, the message for result 2, and which countdown
     * timer starts on success.
     */
    private boolean isGoRegister_GetCode = true;//注册或者找回密码获取验证码时

    private View mVSub, mVAbout, mVFeedBack, mVMyBdoan, mVExit, mVAccountCenter, mVSet,
            mVBindEmail, VBindPhone, mVVip, mDown;
    private TextView mTxtStateEmail, mTxtStatePhone;
    private List<BindInfoBean> mBindInfoData;
    private TextView mTxt_JifenCount;
    /**
     * Cleared in onDetach; onButtonPressed does nothing while it is null.
     */
    private OnFragmentInteractionListener mListener;
    private static Context applicationContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onCreateView, so the presenter already exists when a stored
        // user id triggers loadUserinfo.
        mUserPresenter = new UserinfoPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // All four panels must be looked up before the visibility changes below touch them.
        initLoginView(view);
        initAccountView(view);
        initRegisterView(view);
        initFindPswView(view);
        applicationContext = getActivity().getApplicationContext();
        mPreManager = new SharedPreManager(getActivity());
        // doExitAccount stores -1 under this key, so a signed-out user falls into the else branch.
        mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
        if (mUserId > 0) {
            mViewLogin.setVisibility(View.GONE);
            mViewRegister.setVisibility(View.GONE);
            mViewFindPsw.setVisibility(View.GONE);
            mViewAccount.setVisibility(View.VISIBLE);
            // The account panel is shown at once, and its name, avatar and bind rows fill in when
            // the presenter calls addUser and addBindInfo.
            mUserPresenter.loadUserinfo("result", "" + mUserId);
            MainApplication.getInstance().mUserId = mUserId;
        } else {
            mIsLogin = false;
        }
        return view;
    }

    /**
     * Binds the signed-in account panel and routes every row and button to onClick, which
     * dispatches on the view id.
     */
    private void initAccountView(View view) {
        mViewAccount = view.findViewById(R.id.view_account);
        mBtnExitAccount = view.findViewById(R.id.exit_account_btn);
        mBtnChangePswAccount = view.findViewById(R.id.changepwd_account_btn);
        mTxt_JifenCount = view.findViewById(R.id.my_jifen_count);

        mVBindEmail = view.findViewById(R.id.my_email_bind);
        VBindPhone = view.findViewById(R.id.my_phone_bind);
        mVMyBdoan = view.findViewById(R.id.my_bodan);
        mVExit = view.findViewById(R.id.my_exit);
        mVAccountCenter = view.findViewById(R.id.my_ac);
        mVSub = view.findViewById(R.id.my_sub);
        mDown = view.findViewById(R.id.my_down);
        mVAbout = view.findViewById(R.id.my_about);
        mVFeedBack = view.findViewById(R.id.my_feedback);
        mVSet = view.findViewById(R.id.my_set);
        mVVip = view.findViewById(R.id.my_vip);

        mTxtStateEmail = view.findViewById(R.id.bind_email_state);
        mTxtStatePhone = view.findViewById(R.id.bind_phone_state);

        iv_personal_icon = view.findViewById(R.id.img_head);
        mTxtAccountName = view.findViewById(R.id.my_account_name);

        mTvMyRecent = view.findViewById(R.id.my_history);
        mTvMyCollect = view.findViewById(R.id.my_collect);

        mBtnChangePswAccount.setOnClickListener(this);
        mBtnExitAccount.setOnClickListener(this);
        mTvMyRecent.setOnClickListener(this);
        mTvMyCollect.setOnClickListener(this);
        mTxt_JifenCount.setOnClickListener(this);

        mVMyBdoan.setOnClickListener(this);
        mVFeedBack.setOnClickListener(this);
        mVSet.setOnClickListener(this);
        mVBindEmail.setOnClickListener(this);
        VBindPhone.setOnClickListener(this);
        mVVip.setOnClickListener(this);
        iv_personal_icon.setOnClickListener(this);
        mVExit.setOnClickListener(this);
        mVAccountCenter.setOnClickListener(this);
        mVSub.setOnClickListener(this);
        mVAbout.setOnClickListener(this);
        mDown.setOnClickListener(this);
    }

    /**
     * Binds the recovery form; the shared backlistener on its fields hands focus back to the root
     * view so the root key listener can see the back key.
     */
    private void initFindPswView(View view) {
        mViewFindPsw = view.findViewById(R.id.view_find_psw);
        mAccountFindPsw = view
                .findViewById(R.id.find_psw_act_account);
        mCodeFindPsw = view.findViewById(R.id.code_find_psw_edit);
        mPasswordFindPsw = view.findViewById(R.id.psw_find_psw_edit);
        mPassword2FindPsw = view.findViewById(R.id.psw2_find_psw_edit);
        mBtn_getCode_FindPsw = view.findViewById(R.id.get_code_find_psw_btn);
        mTv_FindPsw_Register = view.findViewById(R.id.find_psw_register);
        mBtn_FindPsw = view.findViewById(R.id.find_psw_button);

        mAccountFindPsw.setOnKeyListener(backlistener);
        mBtn_getCode_FindPsw.setOnClickListener(this);
        mBtn_FindPsw.setOnClickListener(this);
        mTv_FindPsw_Register.setOnClickListener(this);
        mCodeFindPsw.setOnKeyListener(backlistener);
        mPasswordFindPsw.setOnKeyListener(backlistener);
        mPassword2FindPsw.setOnKeyListener(backlistener);
        mBtn_FindPsw.setOnKeyListener(backlistener);
    }

    /**
     * Binds the register form, with the same back-key listener on each field and button as the
     * recovery form.
     */
    private void initRegisterView(View view) {
        mViewRegister = view.findViewById(R.id.view_register);
        mAccountRegister = view
                .findViewById(R.id.register_act_account);
        mPswRegister = view.findViewById(R.id.psw_register_edit);
        mPsw2Register = view.findViewById(R.id.psw2_register_edit);
        mBtnRegister = view.findViewById(R.id.register_button);
        mBtn_getCode = view.findViewById(R.id.get_code_register_btn);
        mCodeRegister = view.findViewById(R.id.code_register_edit);

        mBtnRegister.setOnClickListener(this);
        mBtn_getCode.setOnClickListener(this);
        mAccountRegister.setOnKeyListener(backlistener);
        mPswRegister.setOnKeyListener(backlistener);
        mPsw2Register.setOnKeyListener(backlistener);
        mCodeRegister.setOnKeyListener(backlistener);
        mBtn_getCode.setOnKeyListener(backlistener);
        mBtnRegister.setOnKeyListener(backlistener);

        // The IME action on the confirmation field, or Enter reported as IME_NULL, submits the
        // form the same way the register button does.
        mPsw2Register.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.register || id == EditorInfo.IME_NULL) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Binds the login form; the login and register-link clicks go through onClick like every other
     * control.
     */
    private void initLoginView(View view) {
        mViewLogin = view.findViewById(R.id.view_login);
        mAccountView = view.findViewById(R.id.login_act_acount);
        mPasswordView = view.findViewById(R.id.login_et_password);

        Button btnLogin = view.findViewById(R.id.sign_in_button);

        TextView txtRegister = view.findViewById(R.id.register_txt);
        mTxt_FindPsw = view.findViewById(R.id.forgot_psw_txt);
        mTxt_FindPsw.setOnClickListener(this);

        // The IME action on the password field, or Enter reported as IME_NULL, runs the same
        // validation and request as the sign-in button.
        mPasswordView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                        if (id == R.id.login || id == EditorInfo.IME_NULL) {
                            attemptLogin();
                            return true;
                        }
                        return false;
                    }
                });

        txtRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    /**
     * Forwards the uri to the host listener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload happens once per return from a bind or account-center screen, so the bind rows
        // and profile show any changes made there.
        if (isGoBind) {
            mUserPresenter.loadUserinfo("result", "" + mUserId);
            isGoBind = false;
        }

        // Runs on every resume so that the root view holds focus and receives the back key.
        getFocus();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so no tick or finish callback keeps writing to the get-code
        // buttons after the fragment is destroyed.
        mCountDownTimer.cancel();
        mCountDownTimer_findpsw.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showLoadFailMsg() {
    }


    @Override
    public void showUserinfoContent(String url) {
    }

    /**
     * Callback for the host; the only caller shown is onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onClick(View v) {
        // Every action, plain navigation included, depends on connectivity; when offline the click
        // only shows the no-net toast.
        if (Common.isConnectInternet(getActivity())) {
            Animation mAnimationLeftIn = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.push_left_in);
            Animation mAnimationLeftOut = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.push_left_out);
            // Each click handled while online clears mIsLogin; only a later successful login or
            // register reply sets it again.
            mIsLogin = false;
            Intent intent;
            switch (v.getId()) {
                case R.id.sign_in_button:
                    attemptLogin();
                    break;
                case R.id.register_button:
                    attemptRegister();
                    break;
                case R.id.find_psw_button:
                    attemptFindPsw();
                    break;
                case R.id.register_txt:
                    // Opens register from login in register code mode, and resets mLoginTag to 0
                    // so the next back key runs goBack and returns to login.
                    mLoginTag = 0;
                    isGoRegister_GetCode = true;
                    mViewLogin.setVisibility(View.GONE);
                    mViewLogin.startAnimation(mAnimationLeftOut);
                    mViewRegister.setVisibility(View.VISIBLE);
                    mViewRegister.startAnimation(mAnimationLeftIn);
                    break;
                case R.id.forgot_psw_txt:
                    mLoginTag = 0;
                    // Opens recovery from login in recovery code mode; back from there returns to
                    // login through goBack.
                    isGoRegister_GetCode = false;
                    mViewLogin.setVisibility(View.GONE);
                    mViewLogin.startAnimation(mAnimationLeftOut);
                    mViewFindPsw.setVisibility(View.VISIBLE);
                    mViewFindPsw.startAnimation(mAnimationLeftIn);
                    break;
                case R.id.find_psw_register:
                    // Moves from recovery to register and switches the code mode back to register
                    // before any code is requested.
                    mLoginTag = 0;
                    isGoRegister_GetCode = true;
                    mViewFindPsw.setVisibility(View.GONE);
                    mViewFindPsw.startAnimation(mAnimationLeftOut);
                    mViewRegister.setVisibility(View.VISIBLE);
                    mViewRegister.startAnimation(mAnimationLeftIn);
                    break;
                case R.id.exit_account_btn:
                    showExitDialog();
                    break;
                case R.id.changepwd_account_btn:
                    startActivity(new Intent(getActivity(),
                            ChangePswActivity.class));
                    // Navigation targets start their activity and then register the host activity
                    // with MainApplication through addActivity.
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.get_code_register_btn:
                    // This button relies on isGoRegister_GetCode having been set true when the
                    // register panel was opened; here it only checks the account and the
                    // countdown.
                    if (TextUtils.isEmpty(mAccountRegister.getText().toString())) {
                        ShowManager.showToast(getActivity(),
                                getString(R.string.error_account_not_empty));
                    } else if (isEmail(mAccountRegister.getText().toString())
                            || checkMobileNumber(mAccountRegister.getText()
                            .toString())) {
                        // A tap while a countdown is running is ignored without a message.
                        if (!mIsRunning) {
                            getCode(mAccountRegister.getText().toString());
                        }
                    } else {
                        ShowManager.showToast(getActivity(),
                                R.string.register_account_format_error);
                    }
                    break;
                case R.id.get_code_find_psw_btn:
                    // Forces recovery mode first, so getCode sends k=0 and success starts the
                    // recovery countdown.
                    isGoRegister_GetCode = false;
                    if (TextUtils.isEmpty(mAccountFindPsw.getText().toString())) {
                        ShowManager.showToast(getActivity(),
                                getString(R.string.error_account_not_empty));
                    } else if (isEmail(mAccountFindPsw.getText().toString())
                            || checkMobileNumber(mAccountFindPsw.getText()
                            .toString())) {
                        if (!mIsRunning) {
                            getCode(mAccountFindPsw.getText().toString());
                        }
                    } else {
                        ShowManager.showToast(getActivity(),
                                R.string.register_account_format_error);
                    }
                    break;
                case R.id.my_ac:
                    intent = new Intent(getActivity(), AcountCenterActivity.class);
                    startActivity(intent);
                    MainApplication.getInstance().addActivity(getActivity());
                    // isGoBind makes onResume reload user info when the account center returns.
                    isGoBind = true;
                    break;
                case R.id.my_sub:
                    startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_down:
                    startActivity(new Intent(getActivity(), DownActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_about:
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_history:
                    startActivity(new Intent(getActivity(), RecordActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_collect:
                    startActivity(new Intent(getActivity(), CollectActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_bodan:
                    startActivity(new Intent(getActivity(), MybodanActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_set:
                    startActivity(new Intent(getActivity(), SetActivity.class));
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_feedback:
                    intent = new Intent(getActivity(), CommentActivity.class);
                    startActivity(intent);
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_exit:
                    showExitDialog();
                    break;
                case R.id.my_phone_bind:
                    // goBindPage also sets isGoBind, so the bind rows refresh on return.
                    goBindPage("phone");
                    break;
                case R.id.my_email_bind:
                    goBindPage("email");
                    break;
                case R.id.my_vip:
                    intent = new Intent(getActivity(), VipActivity.class);
                    startActivity(intent);
                    MainApplication.getInstance().addActivity(getActivity());
                    break;
                case R.id.my_jifen_count:
                    startActivity(new Intent(getActivity(), JifenActivity.class));
                    break;
                default:
                    break;
            }
        } else {
            ShowManager.showToast(getActivity(), R.string.no_net);
        }
    }

    //判断email格式是否正确
    public static Boolean isEmail(String email) {
        Boolean flag = false;
        String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        flag = matcher.matches();
        return flag;
    }

    /**
     * 对手机号码的格式进行验证
     */
    public static boolean checkPhone(String mobileNum) {
        boolean isValid = false;
        // Exactly 11 digits: a prefix from 130–139, 150–159, 180, 182, 183 or 185–189, then eight
        // more digits; '15012345678' matches, '18412345678' does not.
        String expression = "(^(13[0-9]|15[0-9]|153|15[6-9]|180|18[23]|18[5-9])\\d{8}$)";
        CharSequence inputStr = mobileNum;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 前往绑定界面
     *
     * @param type
     */
    private void goBindPage(String type) {
        // type is 'phone' or 'email' as passed from onClick; isGoBind makes onResume reload user
        // and bind info when the bind screen returns.
        Intent intent = new Intent(getActivity(), BindAcountActivity.class);
        intent.putExtra("bind_type", type);
        startActivity(intent);
        isGoBind = true;
    }

    private void showExitDialog() {
        // Both buttons dismiss the dialog first, and only the positive button goes on to sign out.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.account_exit_hint));
        builder.setTitle(R.string.str_hint);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doExitAccount();
            }
        });
        builder.setNegativeButton(R.string.str_cancal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void addUser(UserBean user) {
        // Kept so that updateBindView can fall back to a masked login name when the nickname is
        // empty.
        mUser = user;
        updateView(user);
    }

    @Override
    public void addBindInfo(List<BindInfoBean> infos) {
        // Stored, then applied to the bind rows on the account panel.
        mBindInfoData = infos;
        updateBindView(infos);
    }

    private void getFocus() {
        // The root view is made focusable and focused so its key listener gets the back key; only
        // ACTION_DOWN is handled, so one press acts once.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // With mLoginTag at 3 the press goes to the activity. Otherwise goBack changes
                    // panels and sets the tag to 3, so register → back shows login, and the next
                    // back is handled by the activity.
                    if (mLoginTag == 3) {
                        getActivity().onBackPressed();
                    } else {
                        goBack(null);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 登陆尝试
     */
    private void attemptLogin() {

        // Reset errors.
        mAccountView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mAccountView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Checks run in order and each failure overwrites focusView, so focus lands on the last
        // field that failed; with a short password and a bad account, the account field gets
        // focus.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getActivity().getString(R.string.error_psw_not_empty));
            focusView = mPasswordView;
            cancel = true;
        } else if (password.length() < 6 || password.length() > 12) {
            mPasswordView.setError(getActivity().getString(R.string.error_length));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid account.
        if (TextUtils.isEmpty(email)) {
            mAccountView.setError(getActivity().getString(R.string.error_account_not_empty));
            focusView = mAccountView;
            cancel = true;
        }

        // An empty account also fails this format check, so its format message replaces the
        // not-empty message set just above.
        if (!isEmail(email) && !checkMobileNumber(email)) {
            mAccountView.setError(getString(R.string.register_account_format_error));
            focusView = mAccountView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The keyboard is hidden before the request; doLogin runs asynchronously and reports
            // only through toasts.
            hideKeyboard();
            doLogin(email, password);
        }
    }

    /**
     * 注册尝试
     */
    private void attemptRegister() {
        // Reset errors.
        mAccountRegister.setError(null);
        mPswRegister.setError(null);
        mPsw2Register.setError(null);

        // Store values at the time of the register attempt.
        String email = mAccountRegister.getText().toString();
        String emailCode = mCodeRegister.getText().toString();
        String password = mPswRegister.getText().toString();
        String password2 = mPsw2Register.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPswRegister.setError(getActivity().getString(R.string.error_psw_not_empty));
            focusView = mPswRegister;
            cancel = true;
        } else if (password.length() < 6 || password.length() > 12) {
            mPswRegister.setError(getActivity().getString(R.string.error_length));
            focusView = mPswRegister;
            cancel = true;
        }

        // The confirmation must pass the same length rule and then equal the first password
        // exactly.
        if (TextUtils.isEmpty(password2)) {
            mPsw2Register.setError(getActivity().getString(R.string.error_psw_not_empty));
            focusView = mPsw2Register;
            cancel = true;
        } else if (password2.length() < 6 || password2.length() > 12) {
            mPsw2Register.setError(getActivity().getString(R.string.error_length));
            focusView = mPsw2Register;
            cancel = true;
        } else if (!password2.equals(password)) {
            mPsw2Register.setError(getString(R.string.register_error_psw_not_same));
            focusView = mPsw2Register;
            cancel = true;
        }

        // Check for a valid account.
        if (TextUtils.isEmpty(email)) {
            mAccountRegister
                    .setError(getActivity().getString(R.string.error_account_not_empty));
            focusView = mAccountRegister;
            cancel = true;
        }
        // The verification code only has to be non-empty here; the server judges it and answers
        // with result 4 when it is wrong.
        if (TextUtils.isEmpty(emailCode)) {
            mCodeRegister.setError(getActivity().getString(R.string.error_code_not_empty));
            focusView = mCodeRegister;
            cancel = true;
        }
        // The account must be an email or a mobile number, because doRegister derives login_type
        // from these same two tests.
        if (!isEmail(email) && !checkMobileNumber(email)) {
            mAccountRegister.setError(getString(R.string.register_account_format_error));
            focusView = mAccountRegister;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt register and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            hideKeyboard();
            doRegister(email, password, emailCode);
        }
    }

    /**
     * 找回密码尝试
     */
    private void attemptFindPsw() {
        // Reset errors.
        mAccountFindPsw.setError(null);
        mPasswordFindPsw.setError(null);
        mPassword2FindPsw.setError(null);
        mCodeFindPsw.setError(null);

        // Store values at the time of the find password attempt.
        String email = mAccountFindPsw.getText().toString();
        String emailCode = mCodeFindPsw.getText().toString();
        String password = mPasswordFindPsw.getText().toString();
        String password2 = mPassword2FindPsw.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mPasswordFindPsw.setError(getActivity().getString(R.string.error_psw_not_empty));
            focusView = mPasswordFindPsw;
            cancel = true;
        } else if (password.length() < 6 || password.length() > 12) {
            mPasswordFindPsw.setError(getActivity().getString(R.string.error_length));
            focusView = mPasswordFindPsw;
            cancel = true;
        }

        if (TextUtils.isEmpty(password2)) {
            mPassword2FindPsw.setError(getActivity().getString(R.string.error_psw_not_empty));
            focusView = mPassword2FindPsw;
            cancel = true;
        } else if (password2.length() < 6 || password2.length() > 12) {
            mPassword2FindPsw.setError(getActivity().getString(R.string.error_length));
            focusView = mPassword2FindPsw;
            cancel = true;
        } else if (!password2.equals(password)) {
            mPassword2FindPsw.setError(getString(R.string.register_error_psw_not_same));
            focusView = mPassword2FindPsw;
            cancel = true;
        }

        // Check for a valid account.
        if (TextUtils.isEmpty(email)) {
            mAccountFindPsw.setError(getActivity().getString(R.string.error_account_not_empty));
            focusView = mAccountFindPsw;
            cancel = true;
        }

        if (!isEmail(email) && !checkMobileNumber(email)) {
            mAccountFindPsw.setError(getString(R.string.register_account_format_error));
            focusView = mAccountFindPsw;
            cancel = true;
        }

        // This check runs last, so an empty code takes focus even when other fields also failed.
        if (TextUtils.isEmpty(emailCode)) {
            mCodeFindPsw.setError(getActivity().getString(R.string.error_code_not_empty));
            focusView = mCodeFindPsw;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            hideKeyboard();
            doFindpsw(email, password, emailCode);
        }
    }

    //判断手机号格式是否正确
    public static boolean checkMobileNumber(String mobileNumber) {
        // Only lengths 11 and 10 are tested, and any other length returns false with no regex run.
        // Eleven characters must be '1', one of 3,4,5,7,8,9, then nine digits ('13812345678'
        // passes, '12812345678' fails). Ten must be '09' followed by eight digits ('0912345678'
        // passes). A null argument throws on length().
        boolean flag = false;
        if (mobileNumber.length() == 11) {
            try {
                String regex = "^1[345789]\\d{9}$";
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(mobileNumber);
                flag = m.matches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mobileNumber.length() == 10) {
            try {
                String reg = "^09[0123456789]{1}\\d{7}$";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(mobileNumber);
                flag = m.matches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Uses the window token of the view that has focus; with nothing focused the keyboard is
        // left as it is.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * On the back key, whether down or up, it gives focus back to the root view through getFocus,
     * and it returns false so the event is not consumed here.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                getFocus();
            }
            return false;
        }
    };

    /**
     * 返回
     */
    private void goBack(View v) {
        if (mLoginTag == 3) {
            getActivity().onBackPressed();
        }
        Animation mAnimationRightIn = AnimationUtils.loadAnimation(
                getActivity(), R.anim.push_right_in);
        Animation mAnimationRightOut = AnimationUtils.loadAnimation(
                getActivity(), R.anim.push_right_out);
        // Not signed in: each visible form panel is closed toward login. The login check runs
        // first, so a panel switched to login later in this same call does not also trigger the
        // fragment replacement.
        if (!mIsLogin) {
            if (mViewLogin.isShown()) {
                // Back from the login panel replaces the whole fragment with NoLoginFragment in
                // R.id.frame_mine.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_mine, new NoLoginFragment()).commit();
            }
            if (mViewFindPsw.isShown()) {
                mViewFindPsw.startAnimation(mAnimationRightOut);
                mViewFindPsw.setVisibility(View.GONE);
                mViewLogin.setVisibility(View.VISIBLE);
            }
            if (mViewRegister.isShown()) {
                mViewRegister.startAnimation(mAnimationRightOut);
                mViewRegister.setVisibility(View.GONE);
                mViewLogin.setVisibility(View.VISIBLE);
            }
            if (mViewAccount.isShown()) {
                mViewAccount.startAnimation(mAnimationRightOut);
                mViewAccount.setVisibility(View.GONE);
                mViewLogin.setVisibility(View.VISIBLE);
            }
            // After this, the next back key is passed to the activity by the root key listener.
            mLoginTag = 3;
        }
        else {
            // Signed in: the account panel is forced visible, and any form panel still showing
            // slides out to the right.
            mViewAccount.setVisibility(View.VISIBLE);
            if (mViewLogin.isShown()) {
                mViewLogin.startAnimation(mAnimationRightOut);
                mViewLogin.setVisibility(View.GONE);
            }
            if (mViewFindPsw.isShown()) {
                mViewFindPsw.startAnimation(mAnimationRightOut);
                mViewFindPsw.setVisibility(View.GONE);
            }
            if (mViewRegister.isShown()) {
                mViewRegister.startAnimation(mAnimationRightOut);
                mViewRegister.setVisibility(View.GONE);
            }
            mLoginTag = 3;
        }
    }

    /**
     * 访问登陆接口
     *
     * @param email
     * @param password
     *
     */
    protected void doLogin(String email, final String password) {
        mIsLogin = false;
        // Posts login_name (an email or a phone number) and login_pass to the login endpoint.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("login_name", email);
        map.put("login_pass", password);
        OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Result 1 means success; 0, 2 and 3 each show their own toast, and any other
                    // code is ignored with no feedback.
                    if (jsonObject.getInt("result")==1) {
                        ShowManager.showToast(getActivity(), R.string.login_success);
                        JSONObject uidInfo = jsonObject.getJSONObject("uid_info");
                        // The uid is saved under USER_KEY, so onCreateView restores the signed-in
                        // state the next time it runs, and it is copied to
                        // MainApplication.mUserId.
                        mUserId = uidInfo.getInt("uid");
                        mPreManager.saveInt(SharedPreManager.USER_KEY, mUserId);
                        MainApplication.getInstance().mUserId = mUserId;
                        mUserPresenter.loadUserinfo("result", "" + mUserId);
                        MainApplication.getInstance().mIsReadMsg = true;
                        // The tag is 1 until the profile arrives and updateView sets it to 3.
                        mLoginTag = 1;
                        mIsLogin = true;
                    } else if (jsonObject.getInt("result")==0) {
                        ShowManager.showToast(getActivity(), R.string.psw_error);
                    } else if (jsonObject.getInt("result") == 2) {
                        ShowManager.showToast(getActivity(), R.string.psw_null);
                    } else if (jsonObject.getInt("result") == 3) {
                        ShowManager.showToast(getActivity(), R.string.account_null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Uses the application instance as the toast context rather than getActivity().
                ShowManager.showToast(MainApplication.getInstance(), R.string.no_net);
            }
        };

        OkHttpUtils.post(Urls.ACCOUNT_LOGIN,resultCallback,map);
    }

    /**
     * 访问注册接口
     *
     * @param email
     * @param password
     * @param emailCode
     */
    protected void doRegister(final String email, String password, String emailCode) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("login_name", email);
        map.put("login_pass", password);
        map.put("code",emailCode);
        // Email is tested before phone; attemptRegister has already required one of the two forms,
        // so on that path login_type is always set.
        if (isEmail(email)) {
            map.put("login_type","email");
        }else if (checkMobileNumber(email)){
            map.put("login_type","phone");
        }

        OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Success follows doLogin, except that mIsReadMsg is left as it was.
                    if (jsonObject.getInt("result")==1) {
                        ShowManager
                                .showToast(getActivity(), R.string.register_success);
                        JSONObject uidInfo = jsonObject.getJSONObject("uid_info");
                        mUserId = uidInfo.getInt("uid");
                        mPreManager.saveInt(SharedPreManager.USER_KEY, mUserId);
                        MainApplication.getInstance().mUserId = mUserId;
                        mUserPresenter.loadUserinfo("result", "" + mUserId);
                        mLoginTag = 1;
                        mIsLogin = true;
                    } else if (jsonObject.getInt("result")==0) {
                        ShowManager
                                .showToast(getActivity(), R.string.psw_null);
                        mLoginTag = 0;
                        mIsLogin = false;
                    } else if (jsonObject.getInt("result")==4) {
                        ShowManager
                                .showToast(getActivity(), R.string.code_error);
                        mLoginTag = 0;
                        mIsLogin = false;
                    } else if (jsonObject.getInt("result")==5) {
                        ShowManager.showToast(getActivity(),
                                R.string.account_has);
                        mLoginTag = 0;
                        mIsLogin = false;
                    } else if (jsonObject.getInt("result")==6) {
                        ShowManager.showToast(getActivity(), R.string.insert_error);
                        mLoginTag = 0;
                        mIsLogin = false;
                    }
                    else if (jsonObject.getInt("result")==7) {
                        ShowManager.showToast(getActivity(), R.string.insert_error);
                        mLoginTag = 0;
                        mIsLogin = false;
                    }
                    else {
                        mLoginTag = 0;
                        mIsLogin = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.ACCOUNT_REGISTER, resultCallback, map);
    }

    /**
     * 修改用户信息的
     * @param nickName
     * @param img
     */
    protected void doChangeUserinfo(String nickName, String img) {
        Map<String, Object> map = new HashMap<String, Object>();
        // uid is always sent, while nickname and img are added only when non-null; for example
        // ('abc', null) posts uid and nickname only.
        map.put("uid", mUserId);
        if (nickName != null) {
            map.put("nickname", nickName);
        }
        if (img != null) {
            map.put("img",img);
        }
        OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    // On success the profile is reloaded, so updateView shows the new values.
                    if (jObject.getInt("result")==1) {
                        mUserPresenter.loadUserinfo("result", "" + mUserId);
                        ShowManager.showToast(getActivity(), R.string.change_info_success);
                    } else {
                        ShowManager.showToast(getActivity(),
                                R.string.change_info_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.ACCOUNT_CHANGE_USERINFO, resultCallback, map);
    }

    /**
     * 找回密码
     * @param email
     * @param password
     * @param emailCode
     */
    protected void doFindpsw(String email, String password, String emailCode) {
        // Recovery never signs the user in: the flag is cleared here and no reply sets it true.
        mIsLogin = false;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("login_name", email);
        map.put("login_pass", password);
        map.put("code",emailCode);
        OkHttpUtils.ResultCallback<String> resultCallback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On success the recovery panel slides out and the login panel is shown, so
                    // the user can sign in with the new password.
                    if (jsonObject.getInt("result")==1) {
                        Animation mAnimationRightOut = AnimationUtils.loadAnimation(
                                getActivity(), R.anim.push_right_out);
                        mViewFindPsw.startAnimation(mAnimationRightOut);
                        mViewFindPsw.setVisibility(View.GONE);
                        mViewLogin.setVisibility(View.VISIBLE);

                        ShowManager
                                .showToast(getActivity(), R.string.find_success);
                        mIsLogin = false;
                    } else if (jsonObject.getInt("result")==0) {
                        ShowManager.showToast(getActivity(), R.string.find_fail);
                        mIsLogin = false;
                    } else if (jsonObject.getInt("result")==2) {
                        ShowManager.showToast(getActivity(),
                                R.string.find_date_error);
                        mIsLogin = false;
                    } else if (jsonObject.getInt("result")==4) {
                        ShowManager
                                .showToast(getActivity(), R.string.code_error);
                        mIsLogin = false;
                    }else if (jsonObject.getInt("result")==3) {
                        ShowManager.showToast(getActivity(), getString(R.string.changepsw_oldpsw_same));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e) {

            }
        };
        OkHttpUtils.post(Urls.ACCOUNT_FIND_PSW, resultCallback, map);
    }

    protected void getCode(String email) {
        Map<String, Object> map = new HashMap<String, Object>();
        String url = null;
        // Email is tested before phone, and callers validate the account first, so url is set on
        // those paths.
        if (isEmail(email)) {
            url = Urls.ACCOUNT_GET_CODE_EMAIL;
            map.put("email", email);
        } else if (checkMobileNumber(email)) {
            url = Urls.ACCOUNT_GET_CODE_PHONE;
            map.put("phone", email);
        }
        // k is '1' in register mode and '0' in recovery mode.
        if (isGoRegister_GetCode) {
            map.put("k", "1");
        }else {
            map.put("k", "0");
        }
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("result")==1) {
                        if (isEmail(email)) {
                            ShowManager.showToast(getActivity(),
                                    R.string.check_email);
                        } else if (checkMobileNumber(email)) {
                            ShowManager.showToast(getActivity(),
                                    R.string.check_phone);
                        }
                        // The mode flag is read again when the reply arrives, so the countdown
                        // that starts belongs to whichever mode is current at that moment.
                        if (isGoRegister_GetCode) {
                            mCountDownTimer.start();
                        } else {
                            mCountDownTimer_findpsw.start();
                        }
                    } else if (jsonObject.getInt("result")==0) {
                        ShowManager.showToast(getActivity(), R.string.send_error);
                    } else if (jsonObject.getInt("result")==2) {
                        // Result 2 is reported as an existing account in register mode and as a
                        // missing account in recovery mode.
                        if (isGoRegister_GetCode) {
                            ShowManager.showToast(getActivity(),
                                    R.string.account_has);
                        } else {
                            ShowManager.showToast(getActivity(),
                                    R.string.account_null);
                        }
                    } else if (jsonObject.getInt("result")==3) {
                        ShowManager.showToast(getActivity(),
                                R.string.code_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e) {

            }
        }, map);
    }

    /**
     * Register-page countdown: 60 s in total with 1 s ticks. Each tick shows whole seconds left
     * plus the btn_code_end suffix, so 42 500 ms left gives '42' and the suffix, and it keeps
     * mIsRunning true.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mIsRunning = true;
            Activity mActivity = (getActivity());
            if (mActivity != null) {
                // The text is updated only while the host activity exists, is neither finishing
                // nor destroyed, and passes Common.isAction.
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    if (Common.isAction(getActivity())) {
                        mBtn_getCode.setText(millisUntilFinished / 1000
                                + getActivity().getString(R.string.btn_code_end));
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // Clearing the shared flag lets either get-code button request a code again.
            mIsRunning = false;
            Activity mActivity = (getActivity());
            if (mActivity != null) {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    if (Common.isAction(getActivity())) {
                        mBtn_getCode.setText(getActivity().getString(
                                R.string.btn_code_get_again));
                    }
                }
            }
        }
    };
    /**
     * Same 60 s countdown for the recovery page; it drives mBtn_getCode_FindPsw and shares
     * mIsRunning with the register timer.
     */
    CountDownTimer mCountDownTimer_findpsw = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mIsRunning = true;
            Activity mActivity = (getActivity());
            if (mActivity != null) {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    if (Common.isAction(getActivity())) {
                        mBtn_getCode_FindPsw.setText(millisUntilFinished / 1000
                                + getString(R.string.btn_code_end));
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            mIsRunning = false;
            mBtn_getCode_FindPsw.setText(getActivity().getString(
                    R.string.btn_code_get_again));
            Activity mActivity = (getActivity());
            if (mActivity != null) {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    if (Common.isAction(getActivity())) {
                        mBtn_getCode_FindPsw.setText(getActivity().getString(
                                R.string.btn_code_get_again));
                    }
                }
            }

        }
    };

    public void updateView(UserBean user) {
        // A null user leaves the panels and the paid state unchanged.
        if (user == null) {
            return;
        }
        // With the tag at 3, the next back key goes to the activity.
        mLoginTag = 3;

        mViewLogin.setVisibility(View.GONE);
        mViewFindPsw.setVisibility(View.GONE);
        mViewAccount.setVisibility(View.VISIBLE);
        mViewRegister.setVisibility(View.GONE);

        // An empty nickname keeps the current text, which updateBindView may then replace with a
        // masked login name.
        if (!TextUtils.isEmpty(user.getNickname())) {
            mTxtAccountName.setText(user.getNickname() + "");
        }
        // A non-empty image URL is loaded through ImageLoaderUtils; otherwise the default avatar
        // resource is shown.
        if (user.getImg() != null && !user.getImg().isEmpty()) {
            ImageLoaderUtils.display(getActivity(),iv_personal_icon,user.getImg());
        } else {
            iv_personal_icon.setImageResource(R.drawable.def_avatar);
        }
        // isPaid is decided in priority order: a positive vip_lift_time wins, then a vip_end_time
        // accepted by Common.getIsValidBySystemTime, and otherwise false.
        if (user.getVip_lift_time() > 0) {
            MainApplication.getInstance().isPaid = true;
        } else if (Common.getIsValidBySystemTime(user.getVip_end_time())) {//如果用户是月度或年度vip，那么判断是否是在有效期里。
            MainApplication.getInstance().isPaid = true;
        } else {
            MainApplication.getInstance().isPaid = false;
        }
    }

    public void updateBindView(List<BindInfoBean> infos) {
        // A null list is ignored, and an empty list changes nothing.
        if (infos == null) {
            return;
        }
        for (int i = 0; i < infos.size(); i++) {
            // Login types other than email and phone are skipped.
            switch (infos.get(i).getLogin_type()) {
                case "email":
                    String loginName = infos.get(i).getLogin_name();
                    String replaceLoginName = loginName.length() < 7 ? loginName : loginName.substring(0, 3) + "****" + loginName.substring(7);
                    mTxtStateEmail.setText(replaceLoginName);
                    // A bound row is disabled, so tapping it cannot start another bind;
                    // doExitAccount enables it again.
                    mVBindEmail.setEnabled(false);
                    // Reads mUser, so addUser must have run first; the masked name becomes the
                    // display name only when no nickname is set.
                    if (TextUtils.isEmpty(mUser.getNickname())) {
                        mTxtAccountName.setText(replaceLoginName);
                    }
                    break;
                case "phone":
                    loginName = infos.get(i).getLogin_name();
                    // Phone names are masked the same way with no length check, so they need at
                    // least 7 characters: '13812345678' becomes '138****5678'.
                    replaceLoginName = loginName.substring(0, 3) + "****" + loginName.substring(7);
                    mTxtStatePhone.setText(replaceLoginName);
                    VBindPhone.setEnabled(false);
                    if (TextUtils.isEmpty(mUser.getNickname())) {
                        mTxtAccountName.setText(replaceLoginName);
                    }
                    break;
            }
        }
    }


    private void doExitAccount() {
        // Returns to the login panel and puts the bind rows back in their unbound, clickable
        // state.
        mViewLogin.setVisibility(View.VISIBLE);
        mViewFindPsw.setVisibility(View.GONE);
        mViewAccount.setVisibility(View.GONE);
        mViewRegister.setVisibility(View.GONE);
        mIsLogin = false;
        mTxtStateEmail.setText("");
        mVBindEmail.setEnabled(true);
        mTxtStatePhone.setText("");
        VBindPhone.setEnabled(true);
        // Storing -1 makes the greater-than-zero test in onCreateView treat the next start as
        // signed out; the application-wide id becomes 0.
        mPreManager.saveInt(SharedPreManager.USER_KEY, -1);
        MainApplication.getInstance().mUserId = 0;
        MainApplication.getInstance().mIsReadMsg = false;
    }

}
