package com.zendelix.stubs;

import static com.zendelix.AppTestSupport.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendelix.AppTestRunner;
import com.zendelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (the host's part only): runs the launcher under Robolectric as a phone and as a tablet
 * with the cloud stand-in, answers the permission dialog as a user would, lets the splash run, signs
 * in with the seed account typed into the login screen, and shows each screen it reaches: its texts,
 * and a PNG in target/start/. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    public void phone() throws IOException {
        run("phone");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void pad() throws IOException {
        run("pad");
    }

    private static void run(String ui) throws IOException {
        cloud();
        Activity login = next(show(ui, "1-splash", launch(true)));
        show(ui, "2-login", login);
        type(login.findViewById(R.id.usrNameTextField), EMAIL);
        type(login.findViewById(R.id.passwordTextField), PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        Activity main = next(login);
        waitUntil("the camera list", () -> texts(main).contains("Living Room"));
        idle(1000);
        show(ui, "3-camera-list", main);
    }

    private static void type(View field, String text) {
        if (field instanceof EditText) {
            ((EditText) field).setText(text);
            return;
        }
        ViewGroup group = (ViewGroup) field;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof EditText || group.getChildAt(i) instanceof ViewGroup) {
                type(group.getChildAt(i), text);
            }
        }
    }

    private static Activity show(String ui, String step, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        File png = new File("target/start/" + ui + "-" + step + ".png");
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + ui + "] " + activity.getClass().getName() + " " + texts(activity) + " -> " + png);
        return activity;
    }
}
