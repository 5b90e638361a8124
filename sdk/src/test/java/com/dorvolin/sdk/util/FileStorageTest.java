/*
 * Checks FileStorage round trips in app.getFilesDir(). Text written under a name reads back
 * unchanged; a deleted or never-written file reads as an empty string rather than null; and
 * writeFile returns false and creates no file when the name is empty or the content is empty or
 * null.
 */
package com.dorvolin.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvolin.testing.SdkTestCase;

import org.junit.Test;

import java.io.File;

public class FileStorageTest extends SdkTestCase {

    @Test
    public void writesReadsAndDeletes() {
        assertTrue(FileStorage.writeFile(app, "user.json", "{\"name\":\"玩家\"}"));
        assertEquals("{\"name\":\"玩家\"}", FileStorage.readFile(app, "user.json"));
        FileStorage.deleteFile(app, "user.json");
        assertFalse(new File(app.getFilesDir(), "user.json").exists());
        assertEquals("", FileStorage.readFile(app, "user.json"));
        // 100 repeats of a two-character string give 200 multibyte characters, checking that
        // longer content reads back whole.
        String text = "玩家".repeat(100);
        assertTrue(FileStorage.writeFile(app, "long.json", text));
        assertEquals(text, FileStorage.readFile(app, "long.json"));
    }

    @Test
    public void emptyNameOrContentWritesNothing() {
        assertFalse(FileStorage.writeFile(app, "", "x"));
        assertFalse(FileStorage.writeFile(app, "a", ""));
        assertFalse(FileStorage.writeFile(app, "a", null));
        assertFalse(new File(app.getFilesDir(), "a").exists());
    }
}
