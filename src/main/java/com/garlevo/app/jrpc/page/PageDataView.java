/*
 * Adds data-load callbacks to the base MVP view contract.
 */
package com.garlevo.app.jrpc.page;

import com.garlevo.app.mvp.MvpView;

public interface PageDataView<T> extends MvpView<T> {
    void onRequestDataSuccess(String response);
    void hideLoadingProgress();
}
