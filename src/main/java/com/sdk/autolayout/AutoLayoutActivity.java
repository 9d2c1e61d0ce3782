/*
 * Each SDK screen subclasses this with its view and presenter types. onCreate opens the account
 * database once, then creates the presenter and attaches this screen to it. onDestroy closes the
 * loading dialog and detaches the presenter, so the presenter is only usable between those two
 * calls.
 */
package com.sdk.autolayout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantCountTimer;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.view.LoadingDialog;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

/**
 * Base of the SDK's screens: holds the screen's presenter from create to destroy, the saved
 * accounts' database, the loading dialog, toasts and the SMS-code countdown.
 */
public abstract class AutoLayoutActivity<V extends MvpView, P extends MvpPresenter<V>> extends Activity implements MvpView {
    /**
     * One static database shared by all screens; the first screen created opens it with itself as
     * the context.
     */
    public static DBManager db;
    private P presenter;
    private LoadingDialog loadingDialog;

    @NonNull
    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (db == null) {
            db = new DBManager(this);
        }
        // createPresenter runs after super.onCreate and must not return null. The unchecked cast
        // needs the subclass to implement V.
        presenter = createPresenter();
        presenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed before the presenter is detached, so no loading dialog outlives its
        // screen.
        dismissDialog();
        presenter.detachView(false);
    }

    public View findCastViewById(String name) {
        // Looks the id up by its resource name through ResourceUtil, then searches this screen's
        // views.
        return findViewById(ResourceUtil.getId(this, name));
    }

    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // A single dialog is reused across calls. It is not shown while the screen is finishing,
        // because showing one on a closing window fails.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        LoadingDialog.dismissDialog(loadingDialog);
    }

    public void showToast(String message) {
        ZTGiantCommonUtils.ZTToast.showShort(this, message);
    }

    /**
     * Locks the send button for the server's lock time, or 50 s when it gave none.
     */
    public void sendCaptchaSucc(long lockTimeSeconds, TextView sendView) {
        // A lock time of 60 gives 60000 ms; 0 or a negative value falls back to the timer's own
        // default.
        GiantCountTimer timer = lockTimeSeconds > 0 ? new GiantCountTimer(lockTimeSeconds * 1000, sendView) : new GiantCountTimer(sendView);
        timer.start();
    }
}
