/*
 * Robolectric tests of the login screen. A good formal login stores a single StoreInfo and opens
 * FormalMainActivity, and the password is not kept as typed in preferences. The server's update
 * dialog either continues or ends the task, and a wrong password or an empty name keeps the user
 * on the screen.
 */
package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import formal.bean.StoreInfo;
import formal.twocodedemo.FormalMainActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {

    @Test
    public void goodLoginSavesStoreAndOpensFormalMain() {
        Activity main = loginAndOpenMain("formal", "123456");
        assertTrue(main instanceof FormalMainActivity);
        List<StoreInfo> stores = DataSupport.findAll(StoreInfo.class);
        assertEquals(1, stores.size());
        assertEquals("1", stores.get(0).getStoreId());
        // the form keeps the last login
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("formal", text(root(again), R.id.username));
    }

    @Test
    public void passwordIsKeptOnlyAsItsMd5AndTheRememberedLoginStillGoesThrough() {
        // Seeds the "ftpFileUrl" preferences with the password in plain text, so the check below
        // proves the login replaced it.
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("ftpFileUrl", Context.MODE_PRIVATE);
        // an earlier version kept the last password as typed
        sp.edit().putString("loginLastUserPwd", "123456").commit();
        loginAndOpenMain("formal", "123456");
        // containsValue checks every entry, so the typed password must not remain under any key.
        assertFalse(sp.getAll().containsValue("123456"));
        // the login screen fills in the last login, and 登录 takes it as it is
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("formal", text(root(again), R.id.username));
        // Login is tapped with the form as it was filled in, and openNext must give
        // FormalMainActivity.
        again.findViewById(R.id.login).performClick();
        assertTrue(openNext(again).get() instanceof FormalMainActivity);
    }

    @Test
    public void newVersionDialogGoesOnOrLeavesTheAppWhenMust() {
        // The "update" user gets an optional update dialog, and confirming carries on to
        // FormalMainActivity.
        LoginActivity login = tapLogin("update", "123456");
        Dialog update = waitFor(LoginTest::updateDialog);
        assertEquals("最新的软件版本号为:2.0.0", text(root(update), R.id.updateversion));
        update.findViewById(R.id.confirm).performClick();
        assertEquals(FormalMainActivity.class, classOf(shadowOf(login).getNextStartedActivity()));

        // The shadow ActivityManager is given one AppTask so that finishing and removing the task
        // can be observed for the "must" user.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager am = (ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setAppTasks(Collections.singletonList(task));
        LoginActivity must = tapLogin("must", "123456");
        waitFor(LoginTest::updateDialog).findViewById(R.id.confirm).performClick();
        assertTrue(shadowOf(task).isFinishedAndRemoved());
        // Confirming a required update starts no further activity.
        assertEquals(null, shadowOf(must).getNextStartedActivity());
    }

    /**
     * Returns null unless the latest dialog is showing and has the version text view, so the wait
     * goes on until the update dialog is up.
     */
    private static Dialog updateDialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(R.id.updateversion) != null ? latest : null;
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyNameAsksForIt() {
        LoginActivity login = tapLogin("formal", "wrong");
        waitFor(() -> "密码错误".equals(latestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        tapLogin("", "123456");
        // The empty-name toast is checked without waiting.
        assertEquals("请输入账号", latestToast());
    }
}
