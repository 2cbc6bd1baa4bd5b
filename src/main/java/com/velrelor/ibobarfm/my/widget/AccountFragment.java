/*
 * Shows the signed-in user's profile screen. It reads the stored user id and asks a
 * UserinfoPresenter, built with this fragment as its view, to load profile and binding data. When
 * addUser and addBindInfo are called back, it fills in the name, avatar, paid flag and masked
 * email and phone rows. Tapping a row opens another activity; the account-center and bind pages
 * set isGoBind, so on return onResume either reloads the data or, if the stored id was cleared
 * meanwhile, swaps in NoLoginFragment. The back key finishes the host activity through a key
 * listener that is put back on every resume.
 */
package com.velrelor.ibobarfm.my.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.velrelor.ibobarfm.fragment.BackHandledFragment;
import com.velrelor.ibobarfm.json.BindInfoBean;
import com.velrelor.ibobarfm.json.UserBean;
import com.velrelor.ibobarfm.my.presenter.UserinfoPresenter;
import com.velrelor.ibobarfm.my.presenter.UserinfoPresenterImpl;
import com.velrelor.ibobarfm.my.view.UserinfoView;
import com.velrelor.ibobarfm.uitl.CommonUtils;
import com.velrelor.ibobarfm.uitl.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BackHandledFragment implements UserinfoView, View.OnClickListener {
    private static final String TAG = "AccountFragment";
    private Button mBtnExitAccount;
    private Button mBtnChangePswAccount;
    private TextView mTxt_JifenCount;
    private View mVBindEmail;
    private View VBindPhone;
    private View mDown;

    private View mVMyBdoan;
    private View mVExit;

    private View mVAccountCenter;
    private View mVSub;
    private View mVAbout;
    private View mVFeedBack;
    private View mVSet;
    private View mVVip;

    private TextView mTxtStateEmail, mTxtStatePhone, mTxtAccountName;
    private ImageView iv_personal_icon;
    private TextView mTvMyRecent, mTvMyCollect;

    private UserinfoPresenter mUserPresenter;
    private UserBean mUser;
    private List<BindInfoBean> mBindInfoData;
    /**
     * Set when the account-center or bind page is opened. onResume reads it on return to refresh
     * the data, then clears it.
     */
    private boolean isGoBind = false;
    private boolean isGoRegister_GetCode = true;
    private static Context applicationContext;
    /**
     * Stored user id read in onCreateView; a positive value means signed in, and it is the uid
     * sent with every presenter load and profile change here.
     */
    private int mUserId;
    private SharedPreManager mPreManager;

    /**
     * Every call returns a new fragment, so no host keeps an earlier host's views.
     */
    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserPresenter = new UserinfoPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_account, container, false);
        initAccountView(rootView);
        applicationContext = getActivity().getApplicationContext();
        //获取用户id+
        mPreManager = new SharedPreManager(getActivity());
        // USER_KEY holds the id; doExitAccount writes -1 there, so a value of zero or less is read
        // as signed out and no load is started.
        mUserId = mPreManager.getInt(SharedPreManager.USER_KEY);
        if (mUserId > 0) {
            mUserPresenter.loadUserinfo("result", "" + mUserId);
            // Mirrors the id in the application-wide field that doExitAccount resets to 0.
            MainApplication.getInstance().mUserId = mUserId;
        }
        //设置toolbar
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        // The top padding equals the height from CommonUtils.getStatusHeight, which keeps the
        // toolbar content clear of the status bar area.
        toolbar.setPadding(0, CommonUtils.getStatusHeight(getActivity()), 0, 0);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow finishes the whole host activity rather than removing only this
                // fragment.
                getActivity().finish();
            }
        });
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.str_mine);
        return rootView;
    }

    /**
     * Looks up each row and wires each clickable one to this fragment's onClick, which switches on
     * the view id, so the ids here must match the cases there.
     */
    private void initAccountView(View rootView) {
        mBtnExitAccount = rootView.findViewById(R.id.exit_account_btn);
        mBtnChangePswAccount = rootView.findViewById(R.id.changepwd_account_btn);
        mTxt_JifenCount = rootView.findViewById(R.id.my_jifen_count);
        mVBindEmail = rootView.findViewById(R.id.my_email_bind);
        VBindPhone = rootView.findViewById(R.id.my_phone_bind);
        mVMyBdoan = rootView.findViewById(R.id.my_bodan);
        mVExit = rootView.findViewById(R.id.my_exit);
        mVAccountCenter = rootView.findViewById(R.id.my_ac);
        mVSub = rootView.findViewById(R.id.my_sub);
        mDown = rootView.findViewById(R.id.my_down);
        mVAbout = rootView.findViewById(R.id.my_about);
        mVFeedBack = rootView.findViewById(R.id.my_feedback);
        mVSet = rootView.findViewById(R.id.my_set);
        mVVip = rootView.findViewById(R.id.my_vip);
        mTxtStateEmail = rootView.findViewById(R.id.bind_email_state);
        mTxtStatePhone = rootView.findViewById(R.id.bind_phone_state);
        iv_personal_icon = rootView.findViewById(R.id.img_head);
        mTxtAccountName = rootView.findViewById(R.id.my_account_name);
        mTvMyRecent = rootView.findViewById(R.id.my_history);
        mTvMyCollect = rootView.findViewById(R.id.my_collect);

        mBtnChangePswAccount.setOnClickListener(this);
        mBtnExitAccount.setOnClickListener(this);
        mTvMyRecent.setOnClickListener(this);
        mTvMyCollect.setOnClickListener(this);
        mDown.setOnClickListener(this);

        mTxt_JifenCount.setOnClickListener(this);

        mVMyBdoan.setOnClickListener(this);
        mVFeedBack.setOnClickListener(this);
        mVSet.setOnClickListener(this);
        mVBindEmail.setOnClickListener(this);
        VBindPhone.setOnClickListener(this);

        mVVip.setOnClickListener(this);
        mVExit.setOnClickListener(this);
        mVAccountCenter.setOnClickListener(this);
        mVSub.setOnClickListener(this);
        mVAbout.setOnClickListener(this);
        mDown.setOnClickListener(this);
    }

    @Override
    public void showLoadFailMsg() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the account-center and bind launches set isGoBind, so returning from any other page
        // skips this reload.
        if (isGoBind) {
            // 在账号中心退出了登录
            if (mPreManager.getInt(SharedPreManager.USER_KEY) <= 0) {
                doExitAccount();
                return;
            }
            //重新获取绑定信息
            mUserPresenter.loadUserinfo("result", "" + mUserId);
            isGoBind = false;
        }
        //拦截返回键
        getFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen. Most also pass the host activity to
        // MainApplication.addActivity; the points row and the two bind rows do not.
        switch (v.getId()) {
            case R.id.exit_account_btn:
                showExitDialog();
                break;
            case R.id.changepwd_account_btn:
                startActivity(new Intent(getActivity(), ChangePswActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                break;

            case R.id.my_down:
                startActivity(new Intent(getActivity(), DownActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                break;
            case R.id.my_bodan:
                startActivity(new Intent(getActivity(), MybodanActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                break;
            case R.id.my_exit:
                showExitDialog();
                break;
            case R.id.my_ac:
                startActivity(new Intent(getActivity(), AcountCenterActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                // Makes onResume re-check the sign-in state and reload, since the account center
                // can sign out or change bindings.
                isGoBind = true;
                break;
            case R.id.my_sub:
                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                break;
            case R.id.my_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                break;
            case R.id.my_feedback:
                startActivity(new Intent(getActivity(), CommentActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                break;
            case R.id.my_email_bind:
                goBindPage("email");
                break;
            case R.id.my_phone_bind:
                goBindPage("phone");
                break;
            case R.id.my_set:
                startActivity(new Intent(getActivity(), SetActivity.class));
                MainApplication.getInstance().addActivity(getActivity());
                break;
            case R.id.my_vip:
                startActivity(new Intent(getActivity(), VipActivity.class));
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
            case R.id.my_jifen_count:
                startActivity(new Intent(getActivity(), JifenActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * 拦截返回键
     */
    private void getFocus() {
        // A view only receives key events through OnKeyListener while it holds focus, so the root
        // is made focusable in touch mode and then focused.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is consumed and finishes the activity; its
                // ACTION_UP and all other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getActivity().finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 正则判断邮箱地址
     *
     * @param email
     * @return false or true
     */
    public static Boolean isEmail(String email) {
        Boolean flag = false;

        String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        flag = matcher.matches();
        return flag;
    }

    /**
     * 验证手机号码
     */
    public static boolean checkPhone(String phoneNumber) {
        // The number needs eleven digits: a listed three-digit prefix, then eight more.
        // 13812345678 matches through 13[0-9]; 18412345678 fails because 184 is not among 180,
        // 182, 183 and 185 to 189; 17012345678 fails because no 17 prefix is listed.
        String phoneRegex = "^(13[0-9]|15[0-9]|153|15[6-9]|180|18[23]|18[5-9])\\d{8}$";
        Pattern pattern = Pattern.compile(phoneRegex);
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches()) return true;
        else return false;
    }

    /**
     * bindType travels as the bind_type extra that BindAcountActivity reads, and isGoBind makes
     * onResume reload the bindings when the user comes back.
     */
    private void goBindPage(String bindType) {
        Intent intent = new Intent(getActivity(), BindAcountActivity.class);
        intent.putExtra("bind_type", bindType);
        startActivity(intent);
        isGoBind = true;
    }

    /**
     * Confirming dismisses the dialog and then runs doExitAccount; cancelling only dismisses it.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.account_exit_hint));
        builder.setTitle(getActivity().getString(R.string.str_hint));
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

    /**
     * Posts a profile change for mUserId. A null nickname or imgUrl is left out of the map, so one
     * field can change on its own. A JSON result of 1 reloads the user info through the presenter
     * and shows a success toast; any other result shows a failure toast.
     */
    protected void doChangeUserinfo(String nickname, String imgUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", mUserId);
        if (nickname != null) {
            map.put("nickname", nickname);
        }
        if (imgUrl != null) {
            map.put("img", imgUrl);
        }
        OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int result = object.getInt("result");
                    if (result == 1) {
                        //重新获取用户名等信息
                        mUserPresenter.loadUserinfo("result", "" + mUserId);
                        ShowManager.showToast(getActivity(), R.string.change_info_success);
                    } else {
                        ShowManager.showToast(getActivity(), R.string.change_info_fail);
                    }
                } catch (JSONException e) {
                    // An unparsable body is only logged, and onFailure is empty, so in neither
                    // case is anything shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        };
        OkHttpUtils.post(Urls.ACCOUNT_CHANGE_USERINFO, callback, map);
    }

    /**
     * Fills in the name, avatar and paid flag from a loaded user; null input returns before any
     * view or flag changes.
     */
    public void updateView(UserBean data) {
        if (data == null) return;
        // 从服务器获取用户名，显示
        String username;
        // A non-empty nickname is the shown name; the phone row is left to updateBindView.
        if (!TextUtils.isEmpty(data.getNickname())) {
            username = data.getNickname();
            mTxtAccountName.setText(username);

        }
        // The avatar is set to the bundled default every time; no image from the user is loaded
        // here.
        iv_personal_icon.setImageResource(R.drawable.def_avatar);
        //获取用户Vip
        if (data.getVip_lift_time() > 0) {
            MainApplication.getInstance().isPaid = true;
            return;
        }
        boolean isValidTime = Common.getIsValidBySystemTime(data.getVip_end_time());
        if (isValidTime) {
            MainApplication.getInstance().isPaid = true;
        } else {
            MainApplication.getInstance().isPaid = false;
        }
    }

    /**
     * Walks the binding list. Only email and phone entries change the screen, and other login
     * types fall through the switch. A bound row shows the masked value and is disabled so it no
     * longer takes taps. It reads the nickname from mUser, so addUser must have run first.
     */
    public void updateBindView(List<BindInfoBean> data) {
        if (data == null) return;
        //获取用户的绑定信息
        for (int i = 0; i < data.size(); i++) {
            String bindType = data.get(i).getLogin_type();
            String bindValue;
            switch (bindType) {
                case "email":
                    bindValue = data.get(i).getLogin_name();
                    // Characters 3–6 become "****", so "13812345678" becomes "138****5678". The
                    // value needs at least 7 characters or substring throws.
                    String maskedEmail = bindValue.substring(0, 3) + "****" + bindValue.substring(7);
                    mTxtStateEmail.setText(maskedEmail);
                    mVBindEmail.setEnabled(false);
                    if (TextUtils.isEmpty(mUser.getNickname())) {
                        mTxtAccountName.setText(maskedEmail);
                    }
                    break;
                case "phone":
                    bindValue = data.get(i).getLogin_name();
                    // Uses the same mask as the email row. When the nickname is empty, the masked
                    // value also becomes the account name, so with both bindings present the later
                    // entry in the list is the one shown.
                    String maskedPhone = bindValue.substring(0, 3) + "****" + bindValue.substring(7);
                    mTxtStatePhone.setText(maskedPhone);
                    VBindPhone.setEnabled(false);
                    if (TextUtils.isEmpty(mUser.getNickname())) {
                        mTxtAccountName.setText(maskedPhone);
                    }
                    break;
            }
        }
    }

    /**
     * Puts the signed-out fragment into frame_mine, then stores -1 under USER_KEY so that
     * onCreateView and onResume treat the user as signed out. It also resets the application-wide
     * id and read flag.
     */
    private void doExitAccount() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_mine, new NoLoginFragment()).commit();
        mPreManager.saveInt(SharedPreManager.USER_KEY, -1);
        MainApplication.getInstance().mUserId = 0;
        MainApplication.getInstance().mIsReadMsg = false;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void showUserinfoContent(String content) {
    }

    @Override
    public void addUser(UserBean user) {
        // Stored before updateView because updateBindView later reads its nickname.
        mUser = user;
        updateView(user);
    }

    @Override
    public void addBindInfo(List<BindInfoBean> infos) {
        mBindInfoData = infos;
        updateBindView(infos);
    }

    @Override
    public void hideProgress() {

    }

    @Override
    protected boolean onBackPressed() {
        // Returning false claims no back press here; the back key is handled by the listener that
        // getFocus installs.
        return false;
    }
}
