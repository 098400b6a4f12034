/*
 * Checks the app's two error logs by reading the files back after real failures. One test lets a
 * worker thread die after launch, so the app's uncaught-exception handler writes a JSON line to a
 * crash.log_ file under SdcardUtils' log path. The other forces a failed mobile sign-in and
 * decrypts the last entry of the service-error file with DESUtil.
 */
package com.obbera.oneschool;

import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.utils.DESUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.module.User.manager.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An uncaught exception and an API error each leave their log where Logger writes it. */
@RunWith(AppTestRunner.class)
public class CrashLogTest {

    static String read(File f) throws Exception {
        // Reads the whole file as UTF-8 so that JSON lines and Base64 entries can be split on
        // newlines.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void uncaughtExceptionIsWrittenToCrashLog() throws Exception {
        AppRunner.launch(null);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        worker.start();
        // Joining waits for the handler too, because Java calls it on the dying thread before that
        // thread ends; the 20000 ms cap keeps a hung thread from blocking the test.
        worker.join(20000);
        File[] logs = new File(SdcardUtils.getInstance().getLogPath()).listFiles((dir, name) -> name.startsWith("crash.log_"));
        assertNotNull(logs);
        JSONObject line = null;
        for (File log : logs) {
            for (String l : read(log).split("\n")) {
                // Any number of crash files may be present; the last line naming this exception is
                // the one kept.
                if (l.contains("boom in worker")) line = new JSONObject(l);
            }
        }
        assertNotNull("the crash is in a crash.log_<time> file", line);
        assertTrue(line.getString("exception").contains("java.lang.IllegalStateException: boom in worker"));
        // The stack trace must include the test's own frames, so the full trace is logged, not
        // only the message.
        assertTrue(line.getString("exception").contains("CrashLogTest"));
        assertEquals(35, line.getInt("system"));
    }

    @Test
    public void apiErrorIsWrittenEncryptedToServiceErrorLog() throws Exception {
        AppRunner.signIn("13700000044");
        ErrorData[] failed = new ErrorData[1];
        UserManager.getInstance().signInByMobile("13700000044", "wrong-password", (error, user) -> failed[0] = error);
        AppRunner.runUntil(() -> failed[0] != null, 10000);
        // each entry is DES in Base64 (wrapped at 76 characters), between blank lines
        String[] entries = read(new File(Define.getServiceErrorResponseFilePath())).trim().split("\n\n");
        // The last entry is taken as the one this failed sign-in wrote; its content must carry the
        // same first error code the callback received.
        JSONObject entry = new JSONObject(DESUtil.decrypto(entries[entries.length - 1]));
        assertTrue(entry.getString("url").startsWith("http://www.app-server.example/v1/auth/signin/mobile"));
        assertEquals(failed[0].getErrors().get(0).getCode(),
                entry.getJSONObject("content").getJSONArray("errors").getJSONObject(0).getInt("code"));
    }
}
