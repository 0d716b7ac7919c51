/*
 * Robolectric tests for the login screen, each with the seeded test server running. They cover the
 * form's first state, a good login that stores the session cookie and opens the list, saved
 * credentials logging in alone, a user whose exam is days away, a wrong password, empty fields, a
 * stopped server, the show-password box, the support mail, and permissions asked one at a time.
 * type fills both fields and clicks login, so each test drives the path a user takes.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends WithServer {
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void type(MainActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.usenameEdit)).setText(name);
        ((EditText) activity.findViewById(R.id.passwordEdit)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void startsWithTheLoginFormShownAndTheLoaderHidden() {
        MainActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void goodCredentialsOpenTheListAndStoreTheSessionCookie() throws Exception {
        MainActivity activity = open();
        type(activity, "asha", "exam2026");
        assertEquals(AttendanceListActivity.class.getName(), started(activity).getComponent().getClassName());
        // Only the cookie's name=value shape is checked, as the value differs with each session.
        assertTrue(db.getData("cookie").matches("SESS6e579b771ca1747c067c1551742708ad=\\w+"));
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        // logIn saves the name and password, then expects MainActivity to open the list without
        // any typing.
        assertEquals(AttendanceListActivity.class.getName(), logIn("asha").getComponent().getClassName());
    }

    @Test
    public void anExamDaysAwayShowsTheInformationDialog() throws Exception {
        MainActivity activity = open();
        type(activity, "ravi", "exam2026");
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the time before the exam when the app can be used, and no list is
        // started.
        assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().contains("2 hours before exam"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShakesTheLoginButton() throws Exception {
        MainActivity activity = open();
        View button = activity.findViewById(R.id.loginButton);
        type(activity, "asha", "wrong");
        // Waiting until the button has moved catches the shake midway, before it ends.
        idleUntil(() -> button.getTranslationX() != 0);
        assertEquals("wrong id/password combination", ShadowToast.getTextOfLatestToast());
        idleFor(2000);
        // Two seconds later the shake has ended: Shake's last translation is 0 and its alpha ends
        // at 1, so the button is back at rest and fully opaque.
        assertEquals(0f, button.getTranslationX(), 0.01f);
        assertEquals(1f, button.getAlpha(), 0.01f);
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        MainActivity activity = open();
        // An empty password is refused before any request is made.
        type(activity, "asha", "");
        assertEquals("Username/Password is Empty", ShadowToast.getTextOfLatestToast());
        // With the server stopped, any request sent would replace the toast with the network
        // message, which the checks below rule out.
        server.stop(); // a request sent now would end in the network message
        // The sleep gives a network thread time to fail before the looper runs any callback it
        // posted.
        Thread.sleep(200);
        idleFor(1000);
        assertEquals("Username/Password is Empty", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainView).getVisibility());
    }

    @Test
    public void noServerShowsTheNetworkMessage() throws Exception {
        // The server is down before login, so the request fails and the form stays visible.
        server.stop();
        MainActivity activity = open();
        type(activity, "asha", "exam2026");
        idleUntil(() -> "Internet is slow or not working.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainView).getVisibility());
    }

    @Test
    public void showPasswordShowsItAsTypedUntilUnticked() {
        MainActivity activity = open();
        EditText password = activity.findViewById(R.id.passwordEdit);
        View showPassword = activity.findViewById(R.id.showPassword);
        showPassword.performClick();
        // With no transformation method the password shows as typed.
        assertNull(password.getTransformationMethod());
        showPassword.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void theMailIconMailsSupportThroughGmail() {
        // A resolve entry for a plain-text send is registered so the mail intent has an activity
        // to aim at.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gmail);
        MainActivity activity = open();
        activity.findViewById(R.id.mailIcon).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient list must hold exactly one support address.
        assertArrayEquals(new String[] {"help@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Unable To Login CCDSAP Invigilator", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The intent is aimed at the registered compose activity by class name.
        assertEquals(gmail.activityInfo.name, mail.getComponent().getClassName());
    }

    @Test
    public void asksForEachPermissionInTurnAndClosesOnARefusal() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // All three start denied, so the activity must ask for each.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        MainActivity activity = open();
        for (String permission : asked) {
            // Each request holds a single permission, and they come in this order.
            assertArrayEquals(new String[] {permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Only the last permission is refused, so the activity stays open until that answer
            // arrives.
            boolean granted = !permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            assertFalse(activity.isFinishing());
            // Robolectric delivers the permission dialog's answer as an activity result carrying
            // the names and grant codes.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {permission})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                            new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        }
        // The single refusal closes the login screen.
        assertTrue(activity.isFinishing());
    }
}
