/*
 * A contract that pairs an empty Presenter marker with a View exposing loading-dialog control, a
 * wait message, a loading flag and a Context.
 */
package com.garlevo.app.core.control;

import android.content.Context;

import com.garlevo.app.mvp.MvpView;

public class RequestContract {
    public interface Presenter {

    }

    public interface View<T> extends MvpView<T> {

        void showLoadingDialog();

        void hideLoadingDialog();

        void setWaitDesc(String msg);

        void setLoadingIndicator(boolean isLoading);

        Context getContext();
    }
}
