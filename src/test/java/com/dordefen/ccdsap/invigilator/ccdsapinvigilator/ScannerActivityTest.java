/*
 * Robolectric tests for the QR scanner screen, feeding a decoded result straight to handleResult
 * and checking what follows the server's status answer. scan remembers the hint dialog shown on
 * open, waits until a newer dialog appears or an activity is started, then returns the latest
 * dialog. The cases cover the hint, an unmarked candidate, a refused status request and a
 * candidate already marked.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.services.ScannerActivity;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScannerActivityTest extends WithServer {
    private ScannerActivity open() {
        return Robolectric.buildActivity(ScannerActivity.class).setup().get();
    }

    private AlertDialog scan(ScannerActivity scanner, String certificationId) throws Exception {
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        scanner.handleResult(new Result(certificationId, null, null, null));
        // Either outcome ends the wait, since an unmarked id starts the card without any new
        // dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != hint || shadowOf(scanner).peekNextStartedActivity() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theHintShowsUntilDontShowAgainIsTicked() {
        open();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        // Ticking the checkbox before OK stops the hint on the next open, seen below as no newer
        // dialog.
        hint.findViewById(R.id.checkbox).performClick();
        hint.findViewById(R.id.okButton).performClick();
        assertFalse(hint.isShowing());
        open();
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aScannedCandidateNotMarkedOpensTheAdmitCard() throws Exception {
        logIn("asha");
        ScannerActivity scanner = open();
        scan(scanner, "5001");
        Intent card = shadowOf(scanner).getNextStartedActivity();
        assertEquals(AdmitCard.class.getName(), card.getComponent().getClassName());
        assertEquals("5001", card.getStringExtra("certificationId"));
    }

    @Test
    public void aFailedStatusRequestSaysSoAndScansAgain() throws Exception {
        // Without logIn the status request is refused.
        ScannerActivity scanner = open(); // no session: the server answers 403
        scanner.handleResult(new Result("5001", null, null, null));
        idleUntil(() -> scanner.isFinishing());
        // On failure the scanner starts a new copy of itself and finishes, ready to scan again.
        assertEquals(ScannerActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Status not checked"));
    }

    @Test
    public void aMarkedCandidateAsksFirstThenYesOpensTheCardAndNoScansAgain() throws Exception {
        logIn("asha");
        ScannerActivity scanner = open();
        AlertDialog warning = scan(scanner, "5002");
        assertEquals("Selected user is already marked. Do you want to change it?", shadowOf(warning).getMessage());
        // Yes opens the admit card for the scanned id.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor runs the work the click posted to the main looper.
        idleFor(100);
        assertEquals("5002", shadowOf(scanner).getNextStartedActivity().getStringExtra("certificationId"));
        // Scanning again and choosing No restarts the scanner and finishes this one.
        scan(scanner, "5002").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertEquals(ScannerActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }
}
