/*
 * Base fragment that tracks response callbacks started on its behalf and calls cancel on every one
 * of them when the fragment is destroyed. Subclasses add callbacks through the list returned by
 * getCallbackPool. The other lifecycle overrides only call super. Subclasses must also implement
 * the two memory hooks.
 */
package com.obbera.oneschool.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.view.ClearMemoryObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment implements ClearMemoryObject {

    /**
     * Weak view of the callback list; the list itself is kept strongly by callbackList until
     * destroy.
     */
    protected WeakReference<List<BaseResponseCallBack>> callbackPool;

    /**
     * Strong reference that keeps the list alive, so callbackPool.get() does not return null while
     * the fragment lives.
     */
    private List<BaseResponseCallBack> callbackList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and clears the callbacks, then drops the weak reference so a later
        // getCallbackPool call starts a new list. When the list is empty nothing is reset, and the
        // same list stays in place.
        if (callbackPool != null) {
            List<BaseResponseCallBack> callBacks = callbackPool.get();
            if (!ToolUtil.isListEmpty(callBacks)) {
                for (BaseResponseCallBack callBack : callBacks) {
                    callBack.cancel();
                }
                callBacks.clear();
                callbackPool.clear();
                callbackPool = null;
            }
        }
    }

    /**
     * Returns the callback list, creating it lazily; the list is held strongly so it is not
     * collected while in use.
     */
    protected List<BaseResponseCallBack> getCallbackPool() {
        // The first call creates the list and both references to it. Later calls return that same
        // list until onDestroy discards it.
        if (callbackPool == null) {
            callbackList = new ArrayList<BaseResponseCallBack>();
            callbackPool = new WeakReference<>(callbackList);
        }
        return callbackPool.get();
    }

    public abstract void releaseMemoryOnPause();

    public abstract void reloadMemoryOnResume();
}
