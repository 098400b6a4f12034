/*
 * Groups three two-byte version arrays as interface constants, which are implicitly static and
 * final, on a Module subtype.
 */
package com.alibaba.wireless.security.constants;

import com.alibaba.wireless.security.module.Module;

public interface Constants extends Module {
    public final byte[] VERSION_1 = {0, 1};
    public final byte[] VERSION_2 = {0, 2};
    public final byte[] VERSION_3 = {0, 3};
}
