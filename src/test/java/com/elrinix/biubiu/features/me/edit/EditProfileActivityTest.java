package com.elrinix.biubiu.features.me.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.EditText;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.login.AccountTestSupport;
import com.elrinix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.elrinix.biubiu.base.login.AccountTestSupport.open;
import static com.elrinix.biubiu.base.login.AccountTestSupport.text;
import static com.elrinix.biubiu.base.login.AccountTestSupport.start;
import static com.elrinix.biubiu.base.login.AccountTestSupport.tap;
import static com.elrinix.biubiu.base.login.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    private StubServer server;
    private ShadowActivity.IntentForResult edit;

    @Before
    public void setUp() throws Exception {
        server = AccountTestSupport.server();
        AccountTestSupport.signIn("u103", "Kabir Sen");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The editor opened from the host's own profile (a tap on the name). */
    private Activity openEditor(Activity me) throws Exception {
        assertTrue(waitFor(() -> "Kabir Sen".equals(text(me, R.id.tv_name)), 10000));
        tap(me.findViewById(R.id.tv_name));
        edit = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(EditProfileActivity.class.getName(), edit.intent.getComponent().getClassName());
        return start(edit.intent);
    }

    /** A gallery image is cropped, uploaded and saved with a new name; the profile shows both, also when loaded again. */
    @Test
    public void newAvatarAndNameAreUploadedAndShown() throws Exception {
        final Activity me = open("user?uid=u103");
        final Activity editor = openEditor(me);
        assertFalse(editor.findViewById(R.id.btn_save).isEnabled());

        tap(editor.findViewById(R.id.iv_avatar_edit));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "holiday.png");
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.rgb(20, 120, 200));
        new Canvas(picture).drawCircle(300, 200, 120, new Paint());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RocketAvatarCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        final Activity cropper = start(crop.intent);
        tap(cropper.findViewById(R.id.toolbar_icon_right));
        assertTrue(waitFor(() -> cropper.isFinishing(), 10000));
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertTrue(editor.findViewById(R.id.btn_save).isEnabled());

        ((EditText) editor.findViewById(R.id.et_name)).setText("Kabir the Great");
        tap(editor.findViewById(R.id.btn_save));
        assertTrue(waitFor(() -> editor.isFinishing(), 15000));
        byte[] uploaded = server.requests("/upload").get(0).bytes;
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        assertNotNull(avatar);
        assertEquals("cropped square from 600x400", avatar.getWidth(), avatar.getHeight());
        JSONObject update = new JSONObject(server.bodies("/media/updateUserInfo").get(0)).getJSONObject("data");
        assertEquals("Kabir the Great", update.getString("nickname"));
        assertTrue(update.getString("avatar_url").startsWith("http://pictures.example/img/"));

        shadowOf(me).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("Kabir the Great", text(me, R.id.tv_name));
        final Activity again = open("user?uid=u103");
        assertTrue(waitFor(() -> "Kabir the Great".equals(text(again, R.id.tv_name)), 10000));
        final String avatarUrl = update.getString("avatar_url");
        assertEquals(avatarUrl, again.findViewById(R.id.iv_avatar).getTag(R.id.tag_url));
        assertTrue(waitFor(() -> !server.requests(Uri.parse(avatarUrl).getPath()).isEmpty(), 10000));
    }

    /** A name another user has is refused by the server (400203): the tip shows and the editor stays open. */
    @Test
    public void takenNameShowsTheDuplicateTip() throws Exception {
        final Activity editor = openEditor(open("user?uid=u103"));
        ((EditText) editor.findViewById(R.id.et_name)).setText("Asha Rao");
        tap(editor.findViewById(R.id.btn_save));
        final String tip = editor.getString(R.string.edit_profile_save_duplicate_name_tips);
        assertTrue(waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(editor.isFinishing());
        assertEquals(0, server.requests("/upload").size());
    }
}
