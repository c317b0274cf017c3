/*
 * Contract for binding, unbinding and fetching a presenter's view.
 */
package com.torsavik.cosmetology.mvp;

public interface IPresenter<V extends IView> {
    //绑定view

    void attachView(V view);

    //解绑view
    void detachView();

    //获取view
    IView getView();
}
