package com.galbevel.gamesdk.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * A screen told when the passport login was converted into the game login.
 */
public interface LoginConvertView extends MvpView {
    /**
     * Called once the game login is done, so the screen can drop its progress dialog.
     */
    void loginConvertSuccess();
}
