/*
 * Runs the app under Robolectric and checks the main screen through the paths a user takes:
 * launching, clicking menu items and pressing the settings dialog's buttons. Every launch goes
 * through the manifest's launcher intent, so the tests also check which activity the launcher
 * starts. Preferences come from the Robolectric application and start with nothing saved unless a
 * test stores values first, as launchWithServerSaved does.
 */
package quavivo.livesalesviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveSalesViewerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    private Activity launch() throws Exception {
        // The launcher intent's component names the activity class, which is loaded by name and
        // checked to be an Activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> start =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume, so onCreate has run and any dialog it opened is
        // already showing.
        return Robolectric.buildActivity(start, intent).setup().get();
    }

    private Activity launchWithServerSaved() throws Exception {
        // commit writes synchronously, so both values are present before onCreate reads them.
        preferences.edit().putString("ipAddress", "127.0.0.1").putString("port", "8080").commit();
        return launch();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    @Test
    public void startsOnTheSavedPageWithItsMenu() throws Exception {
        Activity activity = launchWithServerSaved();
        assertEquals("http://127.0.0.1:8080/", shadowOf(webView(activity)).getLastLoadedUrl());
        // With an address saved, onCreate opens no settings dialog, so none has been recorded.
        assertNull(ShadowDialog.getLatestDialog());
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(3, menu.size());
        assertEquals("Refresh", menu.getItem(0).getTitle().toString());
        assertEquals("Configure", menu.getItem(1).getTitle().toString());
        assertEquals("About", menu.getItem(2).getTitle().toString());
    }

    @Test
    public void configureSavesTheServerAndLoadsItsPage() throws Exception {
        Activity activity = launch();
        // With nothing saved, onCreate opened the settings dialog, and it is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Configure", shadowOf(dialog).getTitle().toString());
        EditText ipAddress = dialog.findViewById(R.id.ipAddress);
        EditText port = dialog.findViewById(R.id.port);
        assertEquals("", ipAddress.getText().toString());
        assertEquals("", port.getText().toString());

        // Only the port is filled, so Apply must refuse: the address gets an error, the port does
        // not, nothing is saved and no page loads.
        port.setText("8080");
        dialog.findViewById(R.id.Apply).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(ipAddress.getError());
        assertNull(port.getError());
        // Checking one key suffices, since a successful Apply writes both keys in one edit.
        assertFalse(preferences.contains("port"));
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        ipAddress.setText("127.0.0.1");
        dialog.findViewById(R.id.Apply).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://127.0.0.1:8080/", shadowOf(webView(activity)).getLastLoadedUrl());

        // Reopening builds a new dialog whose fields are prefilled from the values saved above.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuConfigure));
        dialog = ShadowDialog.getLatestDialog();
        ipAddress = dialog.findViewById(R.id.ipAddress);
        port = dialog.findViewById(R.id.port);
        assertEquals("127.0.0.1", ipAddress.getText().toString());
        assertEquals("8080", port.getText().toString());
        // Changed fields followed by Cancel must leave the saved values and the loaded page
        // untouched.
        ipAddress.setText("127.0.0.2");
        port.setText("");
        dialog.findViewById(R.id.Cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://127.0.0.1:8080/", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("127.0.0.1", preferences.getString("ipAddress", null));
        assertEquals("8080", preferences.getString("port", null));

        // A second launch with values saved loads the page directly and opens no dialog, so the
        // latest dialog is still the cancelled one.
        Activity restarted = launch();
        assertEquals("http://127.0.0.1:8080/", shadowOf(webView(restarted)).getLastLoadedUrl());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refreshReloadsTheShownPageEachTime() throws Exception {
        Activity activity = launchWithServerSaved();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuRefresh));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuRefresh));
        // Each Refresh calls reload and not loadUrl, so the last loaded URL is still the one from
        // onCreate.
        assertEquals(2, shadowOf(webView(activity)).getReloadInvocations());
        assertEquals("http://127.0.0.1:8080/", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheAppName() throws Exception {
        Activity activity = launchWithServerSaved();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuAbout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About", shadowOf(dialog).getTitle().toString());
        // innerText collects the text of the dialog's whole view tree, which must include the
        // app's name.
        assertTrue(shadowOf(dialog.getWindow().getDecorView()).innerText().contains("Live Sales Viewer"));
    }
}
