/*
 * Checks a round trip through SignedStorage: a JSON object put under a key lands in a file of the
 * storage's name in the app's files directory, and that file's text does not contain the key names
 * as written. A second instance on the same file name then reads the same values back.
 */
package com.cyvivik.feedget.signedstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.garrino.bts.BtsTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(BtsTestRunner.class)
public class SignedStorageTest {

    @Test
    public void aStoredValueIsKeptObfuscatedAndReadBackByANewInstanceOnTheSameFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject access = new JSONObject().put("quizzes", 12).put("owner", "Zoé 42");
        new SignedStorage(context, "access_store").putJSONObject("access", access);

        String onDisk = new String(Files.readAllBytes(new File(context.getFilesDir(), "access_store").toPath()),
                StandardCharsets.UTF_8);
        assertFalse(onDisk, onDisk.contains("quizzes"));

        // A new instance, not the writer, shows that the values come from the file rather than
        // from memory.
        JSONObject read = new SignedStorage(context, "access_store").optJSONObject("access");
        assertEquals(12, read.getInt("quizzes"));
        assertEquals("Zoé 42", read.getString("owner"));
    }
}
