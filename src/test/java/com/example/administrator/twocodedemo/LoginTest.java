package com.example.administrator.twocodedemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import formal.bean.StoreInfo;
import formal.twocodedemo.FormalMainActivity;

import java.util.List;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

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
        assertEquals("formal", ((EditText) again.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyNameAsksForIt() {
        LoginActivity login = tapLogin("formal", "wrong");
        waitFor(() -> "密码错误".equals(latestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        tapLogin("", "123456");
        assertEquals("请输入账号", latestToast());
    }
}
