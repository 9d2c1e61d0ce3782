/*
 * Shows the account-switch screen for choosing, deleting or logging in with a stored account.
 * Stored accounts are loaded from the database into a list, in the reverse of the order queryAll
 * returns them, and into a map keyed by uid. The screen preselects the account saved in
 * preferences. The selected account is held in oldAccount: the popup's item and delete handlers
 * change it, and loginAuto sends its auth code to the presenter after a storage permission check.
 * A 401 failure hands that account to AccountVerificationActivity, and a result code 1 from any
 * child screen closes this screen too.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.AccountSwitchView;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.presenter.AccountSwitchPresenter;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.utils.Base64Utils;
import com.galbevel.gamesdk.widget.PopwinSwitchAccount;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountSwitchActivity extends AutoLayoutActivity<AccountSwitchView, AccountSwitchPresenter> implements View.OnClickListener, AccountSwitchView, LoginConvertView {
    private ImageView acc_switch_account_image;
    private LinearLayout ll_downlist_layout;
    private TextView tv_downlist_account, tv_login;
    private LinearLayout ll_passport_login, ll_phone_login, ll_more;
    private ImageView main_logo, img_acc_login_type;
    private Map<String, AccountBean> accountBeanMap;
    private List<AccountBean> beanList;
    private PopwinSwitchAccount popwinSwitchAccount;
    /**
     * The account whose auth code loginAuto sends; initData replaces this empty instance with the
     * map lookup for the chosen uid.
     */
    AccountBean oldAccount = new AccountBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through ResourceUtil, so these
        // strings must match the resource names exactly.
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_switch_account_login"));
        // initView must run first, because it creates accountBeanMap and finds the views that
        // initData fills in.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        acc_switch_account_image = (ImageView) findCastViewById("acc_switch_account_image");
        ll_downlist_layout = (LinearLayout) findCastViewById("ll_downlist_layout");
        tv_downlist_account = (TextView) findCastViewById("tv_downlist_account");
        tv_login = (TextView) findCastViewById("tv_login");
        ll_passport_login = (LinearLayout) findCastViewById("ll_passport_login");
        ll_phone_login = (LinearLayout) findCastViewById("ll_phone_login");
        ll_more = (LinearLayout) findCastViewById("ll_more");
        main_logo = (ImageView) findCastViewById("main_logo");
        img_acc_login_type = (ImageView) findCastViewById("img_acc_login_type");
        acc_switch_account_image.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        ll_passport_login.setOnClickListener(this);
        ll_phone_login.setOnClickListener(this);
        ll_more.setOnClickListener(this);
        accountBeanMap = new HashMap<>();
        beanList = new ArrayList<>();
    }

    private void initData() {
        beanList = db.queryAll();
        // After reversal, the row queryAll returned last sits at index 0, which makes it the
        // fallback choice below and the first popup entry.
        Collections.reverse(beanList);
        if (beanList != null && beanList.size() > 0) {
            for (int i = 0; i < beanList.size(); i++) {
                AccountBean bean = beanList.get(i);
                // Keyed by uid; if two rows share a uid, the one later in the reversed list wins
                // in the map while the list keeps both.
                accountBeanMap.put(bean.getUid(), bean);
            }
        }
        String loginUID = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
        String loginViewName = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        int loginType = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        // If no UID is saved in the preferences, or the saved UID has no database row, the
        // screen falls back to the first stored account.
        if (!accountBeanMap.containsKey(loginUID) && beanList!=null&&beanList.size()>0) {
            AccountBean bean=beanList.get(0);
            loginUID=bean.getUid();
            loginViewName=bean.getView_name();
            loginType=bean.getType();
        }
        tv_downlist_account.setText(loginViewName);
        // Type 1 picks the passport icon, 2 the mobile icon, and anything else the third icon, as
        // setLoginTypeImg shows.
        setLoginTypeImg(loginType);
        // Null only when no account is stored. Later code reads oldAccount without checking, for
        // example loginAuto, onFailure and the delete handler.
        oldAccount = accountBeanMap.get(loginUID);
    }

    /**
     * Removes entries of beanList whose uid equals the given one, comparing by index; a null or
     * empty uid leaves the list as it is.
     */
    private void removeCurrentAccount(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < beanList.size(); i++) {
                if (uid.equals(beanList.get(i).getUid())) {
                    beanList.remove(i);
                }
            }
        }
    }


    /**
     * Picks the login-type icon by value: 1 gives the passport drawable, 2 the mobile drawable,
     * and every other value the third drawable.
     */
    private void setLoginTypeImg(int imgType) {
        if (imgType == 1) {
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_txz"));
        } else if (imgType == 2) {
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_mobile"));
        } else {
            img_acc_login_type.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_item_acc_youke"));
        }
    }

    /**
     * Decodes a Base64 image into the logo view; an empty string and a decode that returns null
     * both fall back to the default logo drawable.
     */
    private void setGiantLogo(String base64Str) {
        if (TextUtils.isEmpty(base64Str)) {
            main_logo.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_logo_switch_login"));
        } else {
            Bitmap bitmap = Base64Utils.base64ToBitmap(base64Str);
            if (bitmap != null) {
                main_logo.setImageBitmap(bitmap);
            } else {
                main_logo.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_logo_switch_login"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap that GiantUtil.isFastDoubleClick reports as too soon after the last one is dropped
        // before any id is compared.
        if (GiantUtil.isFastDoubleClick())
            return;
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "tv_login")) {
            loginAutoSwitch();//点击登录调接口
        } else if (id == ResourceUtil.getId(this, "ll_passport_login")) {
            Intent mIntent = new Intent(AccountSwitchActivity.this, LoginPassportActivity.class);
            // Both login screens are started with request code 1; onActivityResult looks only at
            // the result code they send back.
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "ll_phone_login")) {
            Intent mIntent = new Intent(AccountSwitchActivity.this, AccountMobileActivity.class);
            startActivityForResult(mIntent, 1);
        } else if (id == ResourceUtil.getId(this, "ll_more")) {
            // no action for "more"
        } else if (id == ResourceUtil.getId(this, "acc_switch_account_image")) {
            accountPopShow();
        }

    }

    /**
     * The popup is built once, on the first show, around beanList itself, so deletes through it
     * work on the same list the activity reads. Its size comes from ll_downlist_layout, which has
     * a real width and height only after layout.
     */
    private void accountPopShow() {
        if (popwinSwitchAccount == null && beanList != null && beanList.size() > 0) {
            popwinSwitchAccount = new PopwinSwitchAccount(AccountSwitchActivity.this, beanList, ll_downlist_layout.getWidth(), ll_downlist_layout.getHeight());
            popwinSwitchAccount.setOnPopItemClickListener(new PopwinSwitchAccount.OnPopItemClicklListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    oldAccount = beanList.get(position);
                    tv_downlist_account.setText(oldAccount.getView_name());
                    setLoginTypeImg(oldAccount.getType());
                    popwinSwitchAccount.dismiss();
                    }
                });
            popwinSwitchAccount.setOnPopClickListener(new PopwinSwitchAccount.OnPopClickListener() {
                @Override
                public void onClick(View v) {
                // The delete button carries its row position as its tag. That uid is removed from
                // the list, the map, the database and the popup adapter before selection and
                // preferences are updated.
                int position = (Integer) v.getTag();
                AccountBean delBean = beanList.get(position);
                removeCurrentAccount(delBean.getUid());//移除数据集合
                accountBeanMap.remove(delBean.getUid());//从map中删除
                // The inherited db field is created on demand here if it is null, so the delete
                // and the file export below both have a manager.
                if (db == null)
                    db = new DBManager(AccountSwitchActivity.this);
                db.deleteByUID(delBean.getUid());//删除数据库的该条记录
                popwinSwitchAccount.updateAdapter(position);
                // If the deleted account was the selected one, selection moves to the new first
                // entry, with its name and login-type icon.
                if (oldAccount.getUid().equals(delBean.getUid())) {
                    if (beanList != null && beanList.size() > 0) {
                        oldAccount = beanList.get(0);
                        tv_downlist_account.setText(oldAccount.getView_name());
                        setLoginTypeImg(oldAccount.getType());
                    }
                }
                // If the deleted uid is the one saved as logged in, the saved account preferences
                // are cleared, even when other accounts remain.
                if (delBean.getUid().equals(ZTSharedPrefs.getString(AccountSwitchActivity.this, GiantConsts.UserInfo.GIANT_USER_UID))) {
                    GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                }
                // The database contents are written out again through
                // GiantAccountUtil.readDBDateToFile after each delete.
                GiantAccountUtil.readDBDateToFile(AccountSwitchActivity.this, db);
                // Deleting the last account clears the accid in user info and the stored convert
                // accid, and marks the user as logged out. It then opens MainGiantActivity and
                // closes this screen with result 1.
                if (beanList != null && beanList.size() == 0) {
                    popwinSwitchAccount.dismiss();
                    IZTLibBase.getUserInfo().set("accid", null);
                    ZTSharedPrefs.putPair(AccountSwitchActivity.this, "covert_accid", "");
                    ZTSharedPrefs.putPair(AccountSwitchActivity.this, GiantConsts.GIANT_USER_IS_LOGOUT, true);
                    GiantUtil.saveAccountIntoSPNull(AccountSwitchActivity.this);
                    Intent intent = new Intent(AccountSwitchActivity.this, MainGiantActivity.class);
                    startActivity(intent);
                    GiantUtil.closeAcPageForResult(AccountSwitchActivity.this, 1);
                }
                }
            });
        }
        // With an empty list nothing is built or shown, so a click on the arrow does nothing until
        // accounts exist.
        if (popwinSwitchAccount != null && beanList != null && beanList.size() > 0) {
            popwinSwitchAccount.showPop(ll_downlist_layout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the reference makes accountPopShow build a fresh popup if it runs again.
        popwinSwitchAccount = null;
    }

    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        // Only the progress dialog is closed here; saving the switched login happens in
        // onAutoLoginSuccess.
        dismissDialog();
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        // Status 401 opens the verification screen with the selected account's type, view name and
        // mobile, plus the server message, under the keys that screen reads.
        if (statusCode == 401) {
            Intent intent = new Intent(AccountSwitchActivity.this, AccountVerificationActivity.class);
            intent.putExtra("login_type", oldAccount.getType());
            intent.putExtra("login_view_name", oldAccount.getView_name());
            intent.putExtra("login_mobile", oldAccount.getMobile());
            intent.putExtra("login_failure_msg", content);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // The response, auth string and db are passed to GiantUtil.loginAutoOrSwitchData,
            // which stores the switched login.
            GiantUtil.loginAutoOrSwitchData(AccountSwitchActivity.this, jsonObject, auth, db);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so result 1 from either login screen or the
        // verification screen refreshes the label from the saved view name and closes this screen
        // with the same code.
        if (resultCode==1){
            String loginAccount= ZTSharedPrefs.getString(AccountSwitchActivity.this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
            tv_downlist_account.setText(loginAccount);
            GiantUtil.closeAcPageForResult(AccountSwitchActivity.this, 1);
        }
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // loginAuto runs whatever the grant results are, so the login goes ahead after the dialog
        // even if storage access was refused.
        loginAuto();
    }

    private void loginAutoSwitch() {
        String[] permissions = PermissionUtils.storagePermissions();
        // If checkPermissions returns false the login runs at once; otherwise permissions are
        // requested, and the login runs from onRequestPermissionsResult.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginAuto();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void loginAuto() {
        showDialog();
        try {
            // Only the selected account's auth code is sent, with null for the other two
            // arguments; an exception is printed and the dialog shown above stays open.
            getPresenter().autoLoginAuth(oldAccount.getAuthCode(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
