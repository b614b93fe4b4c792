/*
 * Robolectric tests for the pay-code tab in both app variants, the formal fragment and the gray
 * one, run through AppTestBase's helpers against its local server. Each test logs in, opens the
 * tab and waits for the first code image, then works the amount dialog reached through clearmoney.
 * One dialog button redraws the QR code for the typed amount; the other starts the scanner for a
 * result, and that result sends a payment to the server. decode reads the shown image back into
 * text and frame builds a camera frame holding a QR code, so both directions are checked by real
 * encoding. Tests that stop the server check the failure toast and what the code image holds
 * afterwards.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CodeTest extends AppTestBase {

    @Test
    public void formalShowsCodeForAmountAndTakesScannedPayment() throws Exception {
        // The amount as typed and the money expected in the page URL, formatted to two decimals
        // (12.5 becomes 12.50), then the pay code the camera will show.
        collect("formal", R.id.formal_tab_code, formal.fragment.CodeFragment.class, "12.5", "12.50", "286512345678901234");
    }

    @Test
    public void grayShowsCodeForAmountAndTakesScannedPayment() throws Exception {
        // Same path in the gray tree, where 30 appears as 30.00 in the code's URL.
        collect("gray", R.id.btn_code, fragment.CodeFragment.class, "30", "30.00", "134512345678901234");
    }

    @Test
    public void emptyAmountIsRefused() {
        // With no amount typed, both dialog buttons must refuse. The dialog stays open and no
        // activity is started.
        FragmentActivity main = loginAndOpenMain("formal", "123456");
        View tab = openTab(main, R.id.formal_tab_code, formal.fragment.CodeFragment.class);
        Dialog dialog = amountDialog(tab, "");
        click(root(dialog), R.id.customerscan);
        assertEquals("请输入金额", latestToast());
        assertTrue(dialog.isShowing());
        // Cleared so that the next assertion can only pass on a toast from the second button.
        ShadowToast.reset();
        click(root(dialog), R.id.scancustomer);
        assertEquals("请输入金额", latestToast());
        // Neither button may have started the scanner.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** 收款码 with the network gone: the code for the earlier amount is taken away, and the user told. */
    @Test
    public void grayCodeFailureTakesTheOldCodeAway() {
        codeFailure("gray", R.id.btn_code, fragment.CodeFragment.class);
    }

    @Test
    public void formalCodeFailureTakesTheOldCodeAway() {
        codeFailure("formal", R.id.formal_tab_code, formal.fragment.CodeFragment.class);
    }

    /**
     * Waits for the first code so there is an old image to lose, then asks for a new one with the
     * server stopped. It passes only if the tab clears the image on failure.
     */
    private void codeFailure(String user, int tabId, Class<? extends Fragment> cls) {
        FragmentActivity main = loginAndOpenMain(user, "123456");
        View tab = openTab(main, tabId, cls);
        ImageView code = tab.findViewById(R.id.paycode);
        waitFor(() -> code.getDrawable() != null);
        Dialog dialog = amountDialog(tab, "30");
        // Stopped after the dialog is open, so only the request for the new code meets the dead
        // server.
        server.stop();
        click(root(dialog), R.id.customerscan);
        waitFor(() -> "网络连接失败".equals(latestToast()));
        assertNull(code.getDrawable());
    }

    private void collect(String user, int tabId, Class<? extends Fragment> cls, String amount, String money, String payCode)
            throws Exception {
        FragmentActivity main = loginAndOpenMain(user, "123456");
        View tab = openTab(main, tabId, cls);
        // The code's text is this page URL with the money appended, and 0.00 before any amount is
        // set.
        String page = server.url() + "/pay?brandId=1&storeId=1&money=";
        ImageView code = tab.findViewById(R.id.paycode);
        waitFor(() -> code.getDrawable() != null);
        assertEquals(page + "0.00", decode(code));
        // 收款码: the code for the amount entered
        Dialog dialog = amountDialog(tab, amount);
        assertEquals("￥" + amount, text(root(dialog), R.id.paymoney));
        // the dialog keeps its 360dp, and each button has room for its label (CJK glyphs are an em wide)
        assertEquals(360 * main.getResources().getDisplayMetrics().density, root(dialog).getWidth(), 1);
        for (int id : new int[]{R.id.scancustomer, R.id.customerscan}) {
            Button b = dialog.findViewById(id);
            // Each label glyph is taken as textSize wide, so length × textSize must fit the width
            // less padding. For example, 4 glyphs at 42px need 168px of content width.
            assertTrue(b.getTextSize() * b.getText().length() <= b.getWidth() - b.getTotalPaddingLeft() - b.getTotalPaddingRight());
        }
        // The old drawable is kept so that the wait compares identity, because the new code
        // arrives as a new drawable.
        Object before = code.getDrawable();
        click(root(dialog), R.id.customerscan);
        assertEquals("￥" + amount, text(tab, R.id.paymoney));
        waitFor(() -> code.getDrawable() != before);
        assertEquals(page + money, decode(code));
        // 扫一扫: the scanner reads the customer's code from the camera and the payment is sent
        click(root(amountDialog(tab, amount)), R.id.scancustomer);
        // The scan click started an activity for result, and its intent serves both to build the
        // scanner and to route the result back.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // the host's part: the device's back camera, and the preview surface the system creates
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera is registered at index 0 before the scanner is built, so its camera
        // lookup finds one.
        ShadowCamera.addCameraInfo(0, back);
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric creates no surface, so every registered callback gets surfaceCreated by hand
        // to let the scanner open the camera and start its preview.
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // the camera shows the customer's pay code
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // The camera is read from the scanner's private field, and the frame is built at its
        // preview size so the whole code is in view.
        shadowOf(camera).invokePreviewCallback(frame(payCode, camera.getParameters().getPreviewSize()));
        // After one frame the scanner has read a code and is finishing.
        assertTrue(scanner.isFinishing());
        // the system hands the scanner's result back to the main screen
        ShadowActivity result = shadowOf(scanner);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result is delivered by hand with the original intent so that its request code
        // matches what the main screen asked for.
        shadowOf(main).receiveResult(scan.intent, result.getResultCode(), result.getResultIntent());
        // waitFor returns the first non-null value: the stored payment whose PayCode is the one
        // scanned.
        JSONObject pay = waitFor(() -> server.store().payments().stream()
                .filter(p -> payCode.equals(p.optString("PayCode"))).findFirst().orElse(null));
        // Money is compared as a number, so "12.5" matches 12.5 within 0.001.
        assertEquals(Double.parseDouble(amount), pay.getDouble("Money"), 0.001);
        assertEquals("1", pay.getString("StoreId"));
    }

    /**
     * Clicks the tab and returns the view of the fragment of the given class, which must exist by
     * then.
     */
    private static View openTab(FragmentActivity main, int tabId, Class<? extends Fragment> cls) {
        click(root(main), tabId);
        return fragment(main, cls).getView();
    }

    /** 设置金额, then types the amount. */
    private static Dialog amountDialog(View tab, String amount) {
        // clearmoney opens the amount dialog, taken as the latest one so that earlier dialogs are
        // not used.
        click(tab, R.id.clearmoney);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.waitmoney)).setText(amount);
        return dialog;
    }

    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // ARGB pixels are copied row by row with stride w, the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // a drawn code, not a photo: read module by module (the finder-pattern search misreads some texts, 1 port in 150)
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** A camera preview frame (NV21) showing the QR code of text. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // Encoded at the preview size, so the matrix covers the frame at one cell per pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds w×h luma bytes followed by w×h/2 interleaved chroma bytes; for example,
        // 640×480 gives 307200 + 153600 = 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the colour bytes leave the image grey; the luma is overwritten
        // below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the Y plane is written: dark modules get luma 0 and light ones 255.
                nv21[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void formalRefusedCodeShowsNoneAndFailedPaymentsAreTold() {
        refusedCodeAndFailedPayments("formal", R.id.formal_tab_code, formal.fragment.CodeFragment.class);
    }

    @Test
    public void grayRefusedCodeShowsNoneAndFailedPaymentsAreTold() {
        refusedCodeAndFailedPayments("gray", R.id.btn_code, fragment.CodeFragment.class);
    }

    private void refusedCodeAndFailedPayments(String user, int tabId, Class<? extends Fragment> cls) {
        FragmentActivity main = loginAndOpenMain(user, "123456");
        // The fragment is taken before the tab opens, because held is given it to reach its
        // codeHandler field.
        Fragment fragment = fragment(main, cls);
        View tab = openTab(main, tabId, cls);
        ImageView code = tab.findViewById(R.id.paycode);
        waitFor(() -> code.getDrawable() != null);
        // the stand-in refuses the amount "." for the page: no code is left to pay on
        Dialog refused = amountDialog(tab, ".");
        // The click runs through held with the fragment's codeHandler and 1; idleFor then lets the
        // main looper run 100ms before the check.
        held(fragment, "codeHandler", 1, () -> refused.findViewById(R.id.customerscan).performClick());
        idleFor(100);
        // The drawable is still a BitmapDrawable, but it holds no bitmap.
        assertNull(((BitmapDrawable) code.getDrawable()).getBitmap());
        // a refused payment and one the network lost are told
        click(root(amountDialog(tab, ".")), R.id.scancustomer);
        // scanned hands back a pay code without going through the camera.
        scanned(main, "286512345678901234");
        waitFor(() -> "金额有误".equals(latestToast()));
        // From here the next payment meets a stopped server.
        server.stop();
        click(root(amountDialog(tab, "12.5")), R.id.scancustomer);
        scanned(main, "286512345678901234");
        waitFor(() -> "网络连接失败".equals(latestToast()));
    }

    /** The host's part: the scanner hands back the code it read. */
    private static void scanned(FragmentActivity main, String payCode) {
        // Takes the scan request the main screen started and answers it with RESULT_OK and the
        // code under the "result" extra.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", payCode));
    }
}
