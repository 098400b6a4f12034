/*
 * Checks DefaultInitializer.init: it returns 0 with the application, and 0 again with null once
 * started. A fresh initializer's first call with null throws ModuleException carrying the asserted
 * message, so the started state is held per instance.
 */
package com.obbera.oneschool;

import com.alibaba.wireless.security.init.DefaultInitializer;
import com.alibaba.wireless.security.module.ModuleException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The security module starts its framework through InitCore; without a context it refuses. */
@RunWith(AppTestRunner.class)
public class SecurityTest {

    @Test
    public void initStartsFrameworkAndNeedsContext() throws Exception {
        DefaultInitializer initializer = new DefaultInitializer();
        assertEquals(0, initializer.init(RuntimeEnvironment.getApplication()));
        assertEquals("started once, later calls succeed too", 0, initializer.init(null));
        try {
            new DefaultInitializer().init(null);
            fail("a first init without a context must fail");
        } catch (ModuleException e) {
            assertEquals("security module error 101", e.getMessage());
        }
    }
}
