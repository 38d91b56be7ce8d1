/*
 * Robolectric runs these tests on the JVM with an Android application, which provides a real files
 * directory. The first test checks that 2.345 formats as 2.35 and that text that is not a number
 * formats as 0. The second stores one user's cache entry and reads it back.
 */
package com.galnero.common;

import com.galnero.common.data.UserCacheFromSDUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The common helpers that no screen reaches yet: decimal text and the per-user cache. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void textThatIsNoNumberFormatsAsZero() {
        assertEquals("2.35", ArithUtil.getFormatDecimalString("2.345", 2));
        assertEquals("0", ArithUtil.getFormatDecimalString("abc", 2));
    }

    @Test
    public void aUsersCacheLiesInThatUsersFolder() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "UserStringCache");
        // The user id is appended to the path itself, so user 42's files go in "UserStringCache42"
        // next to dir, not inside it.
        UserCacheFromSDUtil.init(42, dir.getPath());
        UserCacheFromSDUtil.saveCache("lines.json", "[1]");
        assertTrue(new File(dir.getPath() + "42", "lines.json").exists());
        // getCacheSync reads back what saveCache wrote for the user set by init.
        assertEquals("[1]", UserCacheFromSDUtil.getCacheSync("lines.json"));
    }
}
