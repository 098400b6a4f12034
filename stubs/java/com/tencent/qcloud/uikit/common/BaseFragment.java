// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.common;

import android.app.Fragment;

/** Base of the kit's chat pages: a framework fragment. */
public class BaseFragment extends Fragment {
}
