package com.example.administrator.twocodedemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the backend stand-in, then the launcher activity under Robolectric (the app's host), and a PNG of
 * each screen under target/start/. With -Dstart.user (and -Dstart.password, default 123456) it logs in and opens
 * the main screen the server picks; -Dstart.tab=N then taps tab N. See README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + server.url());
        String user = System.getProperty("start.user");
        if (user == null) {
            save(Robolectric.buildActivity(LoginActivity.class).setup().get(), "login");
            return;
        }
        Activity main = loginAndOpenMain(user, System.getProperty("start.password", "123456"));
        String tab = System.getProperty("start.tab");
        if (tab != null) {
            RadioGroup tabs = main.findViewById(main instanceof Main2Activity ? R.id.radioGroup : R.id.formal_tab_group);
            tabs.getChildAt(Integer.parseInt(tab)).performClick();
        }
        long shown = System.currentTimeMillis() + 3000; // lets the screen's server answers and pictures arrive
        waitFor(() -> System.currentTimeMillis() > shown);
        save(main, main.getClass().getSimpleName() + (tab == null ? "" : "-tab" + tab));
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = root(activity);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
