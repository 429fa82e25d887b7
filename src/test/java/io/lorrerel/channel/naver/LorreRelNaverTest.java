/*
 * Tests the Naver login channel through the game's own flow. Starting MainActivity runs init and
 * login, which shows the Naver login dialog; the test types an ID, presses a button and reads the
 * game's log lines under the tag "Game". The login lives in the Naver SDK's SharedPreferences, so
 * a fresh LorreRelNaver sees a login made through another instance. Tests reuse
 * QProxyActivityTest's await and logged helpers, and await is needed where the profile answer
 * reaches the game later.
 */
package io.lorrerel.channel.naver;

import static com.lordefen.finalhunter.QProxyActivityTest.await;
import static com.lordefen.finalhunter.QProxyActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.lordefen.finalhunter.MainActivity;

import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The channel as the game activity joins it: the game starts it, and the user answers its login dialog. */
@RunWith(RobolectricTestRunner.class)
public class LorreRelNaverTest {
    /**
     * Records every callback in order, whether a success result or a LorreRelError, so tests can
     * check both count and order.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final LorreRelListener recorder = new LorreRelListener() {
        @Override
        public void onSuccess(Object result) {
            results.add(result);
        }

        @Override
        public void onFailure(LorreRelError error) {
            results.add(error);
        }
    };

    /** Starts the game and answers the Naver login dialog that it opens. */
    private static MainActivity startGameAndLogin(String naverId, int button) {
        // setup() runs the game's onCreate, which opens the dialog. The dialog's view is its
        // EditText, so the ID is typed there.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(naverId);
        // Positive stores the trimmed ID and a new token. Negative cancels the dialog, which ends
        // in a CLIENT_USER_CANCEL failure and then the game's "login cancelled" line.
        dialog.getButton(button).performClick();
        // Runs anything the click posted to the main looper before the test reads the logs.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void loginWithANaverIdGivesThatUser() throws Exception {
        MainActivity game = startGameAndLogin("hunter", DialogInterface.BUTTON_POSITIVE);

        // The channel is expected to log its own version under the tag "version".
        assertTrue(logged("version", "LorreRelNaver : 1.0.0"));
        assertTrue(logged("Game", "login success"));
        // A new instance still sees the login because the token lives in shared preferences, not
        // in the object.
        assertTrue(new LorreRelNaver().doValidLogin(game));
        await(() -> logged("Game", "user id=hunter name=hunter email=hunter@naver.com"));
    }

    @Test
    public void cancelAndEmptyIdDoNotLogIn() {
        startGameAndLogin("hunter", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(logged("Game", "login cancelled"));

        // " " trims to empty, so no token is stored. The failure reaches the game as code 2003,
        // with a message holding both Naver's error code "invalid_request" and its description.
        MainActivity game = startGameAndLogin(" ", DialogInterface.BUTTON_POSITIVE);
        assertTrue(logged("Game", "login failed: 2003 errorCode : invalid_request, errorDesc : Naver ID is empty"));
        assertFalse(new LorreRelNaver().doValidLogin(game));
    }

    @Test
    public void logoutEndsTheLoginWithOrWithoutAListener() throws Exception {
        MainActivity game = startGameAndLogin("hunter", DialogInterface.BUTTON_POSITIVE);
        LorreRelNaver naver = new LorreRelNaver();

        // A null listener is accepted; the login must still end.
        naver.doLogout(game, null);
        assertFalse(naver.doValidLogin(game));

        // Logs in again, which stores a new token.
        game = startGameAndLogin("hunter", DialogInterface.BUTTON_POSITIVE);
        naver.doLogout(game, recorder);
        // Logout reports success with an empty-string result.
        assertEquals(List.of(""), results);
        assertFalse(naver.doValidLogin(game));

        // With no stored token, the profile request is expected to fail with 2003 and a message
        // starting with Naver's result code "024". Await is needed because the answer arrives
        // later.
        naver.doLocalUser(game, recorder);
        await(() -> results.size() == 2);
        LorreRelError error = (LorreRelError) results.get(1);
        assertEquals(2003, error.getCode());
        assertTrue(error.getMessage().startsWith("024"));
    }
}
