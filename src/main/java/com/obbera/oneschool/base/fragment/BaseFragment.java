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
     * The list is held only weakly, so the garbage collector may drop it. Code should not rely on
     * registered callbacks surviving.
     */
    protected WeakReference<List<BaseResponseCallBack>> callbackPool;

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
        // Cancels every pending callback so responses arriving after destruction are ignored. The
        // pool reference is reset only when the list was non-empty.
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
     * May return null if the weakly held list was already collected, and the lazy init does not
     * rebuild it in that case.
     */
    protected List<BaseResponseCallBack> getCallbackPool() {
        if (callbackPool == null) {
            callbackPool = new WeakReference<>(new ArrayList<BaseResponseCallBack>());
        }
        return callbackPool.get();
    }

    public abstract void releaseMemoryOnPause();

    public abstract void reloadMemoryOnResume();
}
