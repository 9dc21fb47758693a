/*
 * Checks MainActivity's activity-result flows from outside. Google sign-in and image picking each
 * start an activity for result, the test answers with a crafted result, and the outcome is read
 * from the last message logged to Unity or from the latest toast. FreshImgToAlbum is checked
 * through the content resolver's inserts and the app's broadcasts.
 */
package com.oblebex.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SignInImageTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Unity messages are "GameManager InterfaceToLuaFun " followed by JSON. This strips that
     * prefix, checks the luafunc field and returns the object, whose value field is itself text.
     */
    private static JSONObject unityValue(String luafunc) throws Exception {
        String message = BridgeTest.lastUnity();
        JSONObject json = new JSONObject(message.substring("GameManager InterfaceToLuaFun ".length()));
        assertEquals(luafunc, json.getString("luafunc"));
        return json;
    }

    @Test
    public void googleSignInSendsAccountOrShowsError() throws Exception {
        activity.LoginWithGoogle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in request goes out with request code 1000 to the sign-in hub activity.
        assertEquals(1000, signIn.requestCode);
        assertTrue(signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));

        GoogleSignInAccount account = GoogleSignInAccount.zaa("1234", null, "ann@example.com", "Ann", "Ann", "Lee",
                Uri.parse("https://photos.example/a/ann.png"), 0L, "obf", new HashSet<>());
        // The sign-in result is read from these two extras; RESULT_SUCCESS makes the account
        // available.
        Intent data = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        JSONObject value = new JSONObject(unityValue("Interface.LoginWithGoogle").getString("value"));
        assertEquals("1234", value.getString("userId"));
        assertEquals("", value.getString("token"));
        assertEquals("Ann", value.getString("nickName"));
        assertEquals("ann@example.com", value.getString("email"));
        // Only the path of the photo URL is sent as picture, with no scheme or host.
        assertEquals("/a/ann.png", value.getString("picture"));
        assertEquals("Goolgle", value.getString("loginType"));

        int sent = BridgeTest.unity().size();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Login Erro", ShadowToast.getTextOfLatestToast());
        // A cancelled result shows a toast and sends nothing new to Unity.
        assertEquals(sent, BridgeTest.unity().size());
    }

    @Test
    public void pickedImageSendsItsFilePath() throws Exception {
        activity.OpenImage();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());

        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo42.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting a MediaStore row yields a plain content URI, so the path comes from the row's
        // data column rather than from the document branch of getRealPathFromUri.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String path = unityValue("Interface.OpenImage").getString("value");
        assertTrue(path, path.startsWith("/") && path.contains("/Pictures/photo42"));

        // A file URI's path is passed through unchanged.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/Pictures/cat.png"))));
        assertEquals("/sdcard/Pictures/cat.png", unityValue("Interface.OpenImage").getString("value"));

        // A result with no data shows a toast instead of sending a path.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals("图片损坏，请重新选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the image as a device does
    public void freshImgToAlbumInsertsExistingFileAndAsksScanner() throws Exception {
        // A path to a file that doesn't exist inserts nothing and broadcasts nothing.
        activity.FreshImgToAlbum(new File(activity.getFilesDir(), "none.png").getPath());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());

        File image = new File(activity.getFilesDir(), "shot.png");
        // A real PNG from the app's resources, which native graphics mode can decode.
        Files.copy(Paths.get("src/main/res/drawable/app_icon.png"), image.toPath());
        activity.FreshImgToAlbum(image.getPath());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        // After the insert, a media scanner broadcast names the file by its file URI.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(image), scan.getData());
    }
}
