/*
 * Robolectric tests for the admit card screen and the photo upload it leads to, each run against
 * the seeded test server. open logs in, starts the card for one certification id and waits until
 * its loader is hidden. upload answers the activity's capture request with an 8×8 bitmap, as the
 * camera app would, and returns the upload activity. The tests check the shown details, the whole
 * path from approving to a present mark in the list and on to a rescan, and what follows a
 * cancelled photo or a refused upload.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.services.ScannerActivity;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AdmitCardTest extends WithServer {
    private AdmitCard open(String certificationId) throws Exception {
        // Logging in first stores the session cookie, so the card's own request is accepted.
        logIn("asha");
        AdmitCard card = Robolectric.buildActivity(AdmitCard.class, new Intent(RuntimeEnvironment.getApplication(),
                AdmitCard.class).putExtra("certificationId", certificationId)).setup().get();
        idleUntil(() -> card.findViewById(R.id.loader).getVisibility() == View.GONE);
        return card;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ImageUpload upload(Intent intent) {
        ImageUpload upload = Robolectric.buildActivity(ImageUpload.class, intent).setup().get();
        // The first activity the upload starts must be the capture request; receiveResult then
        // hands back a bitmap under the "data" extra.
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        return upload;
    }

    @Test
    public void showsTheCandidatesDetailsAndPhotoFromTheServer() throws Exception {
        AdmitCard card = open("5001");
        assertEquals("Anil Kumar", text(card, R.id.name));
        assertEquals("CCD1001", text(card, R.id.rollno));
        assertEquals("12-03-1998", text(card, R.id.dob));
        assertEquals("Aadhaar", text(card, R.id.gov_id));
        assertEquals("Government Senior Secondary School, Sector 12, Delhi", text(card, R.id.centreName));
        // The bitmap width comes from the photo the server sent for this candidate.
        assertEquals(64, ((BitmapDrawable) ((ImageView) card.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        assertTrue(card.findViewById(R.id.approveButton).isShown());
        // A candidate without a photo must still get the details and the approve button.
        AdmitCard noPhoto = open("5005"); // the server has no photo of this candidate
        assertEquals("Sunil Rao", text(noPhoto, R.id.name));
        assertTrue(noPhoto.findViewById(R.id.approveButton).isShown());
    }

    @Test
    public void approvingWithAPhotoMarksTheCandidatePresent() throws Exception {
        AdmitCard card = open("5001");
        card.findViewById(R.id.approveButton).performClick();
        // Confirming the dialog starts the upload activity, whose intent upload replays.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.okButton).performClick();
        ImageUpload upload = upload(shadowOf(card).getNextStartedActivity());
        // The list is built from the intent the upload started, which it reaches only after the
        // server accepts the photo.
        AttendanceListActivity list = Robolectric.buildActivity(AttendanceListActivity.class, started(upload)).setup().get();
        assertEquals("Attendance marked", ShadowToast.getTextOfLatestToast());
        ListView rows = list.findViewById(R.id.list);
        idleUntil(() -> rows.getAdapter() != null);
        ImageView status = rows.getAdapter().getView(0, null, rows).findViewById(R.id.status);
        // Row 0 now shows the present icon, so the mark was stored on the server and read back.
        assertEquals(R.drawable.present, shadowOf(status.getDrawable()).getCreatedFromResId());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // Scanning the same id after marking should end in a dialog with a message rather than a
        // new card.
        scanner.handleResult(new Result("5001", null, null, null));
        idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
    }

    @Test
    public void aCancelledPhotoGoesBackAndAFailedUploadStays() throws Exception {
        Intent intent = new Intent().putExtra("certificationId", "5001");
        ImageUpload cancelled = Robolectric.buildActivity(ImageUpload.class, intent).setup().get();
        // A cancelled capture with null data must finish the activity, returning to the card.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        // No logIn runs in this test, so the upload goes without a session.
        ImageUpload failed = upload(intent); // no session: the server answers 403
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Attendance not marked"));
        // A failed upload keeps the screen open instead of moving to the list.
        assertFalse(failed.isFinishing());
    }
}
