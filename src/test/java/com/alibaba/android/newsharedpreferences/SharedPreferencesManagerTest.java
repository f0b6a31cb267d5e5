package com.alibaba.android.newsharedpreferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesManagerTest {

    private static File spFile(Context context, String name) {
        File xml = context.getSharedPreferencesPath(name);
        return new File(xml.getPath().substring(0, xml.getPath().length() - 4) + ".sp");
    }

    @Test
    public void valuesWrittenReadBackAlsoFromASecondInstance() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(context, "settings");
        prefs.edit().putString("name", "biu").putInt("count", 3).putLong("time", 7L)
                .putBoolean("flag", true).putFloat("ratio", 0.5f)
                .putStringSet("tags", Collections.singleton("a")).commit();
        prefs.edit().remove("ratio").apply();
        // The applied write lands before the second instance writes, or it could replace that write.
        ((ExecutorService) ReflectionHelpers.getStaticField(SharedPreferencesNewImpl.class, "writer"))
                .submit(() -> { }).get();

        assertEquals("biu", prefs.getString("name", null));
        assertEquals(3, prefs.getInt("count", 0));
        assertFalse(prefs.contains("ratio"));
        assertEquals(prefs, SharedPreferencesManager.getSharedPreferences(context, "settings"));

        // Another process opens the same file: it sees what this one wrote, and this one sees its writes.
        SharedPreferencesNewImpl other = new SharedPreferencesNewImpl(spFile(context, "settings"));
        prefs.edit().putString("city", "sg").commit();
        assertEquals("biu", other.getString("name", null));
        assertEquals(7L, other.getLong("time", 0));
        assertTrue(other.getBoolean("flag", false));
        assertEquals(Collections.singleton("a"), other.getStringSet("tags", null));
        assertEquals(3, other.getModifyCount());

        other.edit().putString("name", "rocket").commit();
        assertEquals("rocket", prefs.getString("name", null));
    }

    @Test
    public void aCommitThatCannotReplaceTheFileSaysSo() {
        // A folder stands where the file goes, so the written values cannot be renamed onto it.
        File blocked = spFile(RuntimeEnvironment.getApplication(), "blocked");
        assertTrue(new File(blocked, "inside").mkdirs());
        SharedPreferences prefs = new SharedPreferencesNewImpl(blocked);

        assertFalse(prefs.edit().putString("uid", "42").commit());
        assertEquals("42", prefs.getString("uid", null));
    }

    @Test
    public void platformPreferencesAreMigratedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("legacy", Context.MODE_PRIVATE).edit()
                .putString("uid", "42").putInt("level", 2).commit();

        SharedPreferences prefs = SharedPreferencesManager.getSharedPreferences(context, "legacy");
        assertEquals("42", prefs.getString("uid", null));
        assertEquals(2, prefs.getInt("level", 0));

        prefs.edit().putString("uid", "43").commit();
        context.getSharedPreferences("legacy", Context.MODE_PRIVATE).edit().putString("uid", "99").commit();
        assertEquals("43", SharedPreferencesManager.getSharedPreferences(context, "legacy").getString("uid", null));
    }
}
