package com.zendelix;

import static com.zendelix.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendelix.shared.widget.ExtendedEditTextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps the account and camera-list jobs share, on the phone and on the pad. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Types the e-mail and password into the sign-in screen (both UIs use the same ids) and taps Login. */
    public static void signIn(Activity login, String email, String password) {
        ((ExtendedEditTextView) login.findViewById(R.id.usrNameTextField)).setText(email);
        ((ExtendedEditTextView) login.findViewById(R.id.passwordTextField)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** From the launcher to the seed account's camera list. */
    public static Activity signedIn() {
        Activity login = next(launch(true));
        signIn(login, EMAIL, PASSWORD);
        Activity main = next(login);
        waitUntil("the camera list", () -> texts(main).contains("Living Room"));
        return main;
    }

    /** The number of dialogs shown so far; pass it to {@link #dialogAfter}. */
    public static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    /** Waits for a message or form dialog (not a progress dialog) shown after the first {@code shown}. */
    public static AlertDialog dialogAfter(int shown) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("a dialog", () -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            for (int i = all.size() - 1; i >= shown; i--) {
                Dialog d = all.get(i);
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The dialog's message text. */
    /** The login screen's "forgot password" form, sent with the e-mail; returns the answer shown. */
    public static String forgotPassword(Activity login, String email) {
        int before = shown();
        login.findViewById(R.id.forgetPasswordTextView).performClick();
        AlertDialog form = dialogAfter(before);
        ((EditText) form.findViewById(R.id.forgotPasswordEmailTextEdit)).setText(email);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message(dialogAfter(shown()));
    }

    public static String message(AlertDialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the next activity the given one starts, without building it. */
    public static Intent started(Activity from) {
        Intent[] found = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the drawer entry of the main screen that shows the given picture. */
    public static void drawer(Activity main, int image) {
        ListView list = main.findViewById(R.id.right_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Map<?, ?>) list.getAdapter().getItem(i)).get("img").equals(image)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + main.getResources().getResourceEntryName(image));
    }

    /** The root view of the innermost fragment (a card, a grid page) that shows the given text. */
    public static View card(FragmentActivity activity, String text) {
        View found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && textsIn(v).contains(text) && (found == null || textsIn(v).size() < textsIn(found).size())) {
                found = v;
            }
        }
        if (found == null) throw new AssertionError("nothing shows " + text);
        return found;
    }

    /** Every text under the view, shown or not. */
    public static List<String> textsIn(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Presses and releases the Back key. */
    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    /** The URL the web screen's WebView was told to load. */
    public static String loadedUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    /** The page at the URL a WebView was given, as the service serves it (Robolectric's WebView loads nothing). */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
