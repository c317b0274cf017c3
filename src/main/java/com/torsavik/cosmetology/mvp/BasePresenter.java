/*
 * Holds the attached view only weakly, so the presenter never keeps it alive; getView returns null
 * before attach, after detach, or once the view is collected.
 */
package com.torsavik.cosmetology.mvp;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends IView> implements IPresenter {

    private WeakReference actReference;


    @Override
    public void attachView(IView view) {
        actReference = new WeakReference(view);
    }

    @Override
    public void detachView() {
        if (actReference != null) {
            actReference.clear();
            actReference = null;
        }
    }

    @Override
    public V getView() {
        return actReference == null ? null : (V) actReference.get();
    }

}
