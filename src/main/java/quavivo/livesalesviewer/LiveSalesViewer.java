/*
 * Shows a web page from a server whose address and port are kept in the app's default shared
 * preferences, and lets the user set them. At start, an empty stored address opens the settings
 * dialog instead of loading anything, so loadPage runs only once an address exists. Apply saves
 * both values and loads the page. The options menu reloads the page, reopens the settings or shows
 * a fixed dialog.
 */
package quavivo.livesalesviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

/** The main screen: shows the live sales page that the shop's sales server serves over HTTP. */
public class LiveSalesViewer extends Activity {
    private WebView webView;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        webView = findViewById(R.id.webView);
        // Must be set before the address check and before showConfigure, which both read from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of "" makes an absent key and an empty saved address the same case.
        if (preferences.getString("ipAddress", "").length() == 0) {
            showConfigure();
        } else {
            loadPage();
        }
    }

    private void loadPage() {
        webView.loadUrl("http://" + preferences.getString("ipAddress", "") + ":"
                + preferences.getString("port", "") + "/");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuRefresh:
            webView.reload();
            return true;
        case R.id.menuConfigure:
            showConfigure();
            return true;
        case R.id.menuAbout:
            Dialog about = new Dialog(this);
            about.setTitle(R.string.menuAbout);
            about.setContentView(R.layout.about);
            about.show();
            return true;
        }
        // Items not matched above fall through to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showConfigure() {
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.menuConfigure);
        dialog.setContentView(R.layout.configure);
        final EditText ipAddress = dialog.findViewById(R.id.ipAddress);
        final EditText port = dialog.findViewById(R.id.port);
        // Prefilled from preferences, so reopening shows what is saved, not what was typed before
        // a Cancel.
        ipAddress.setText(preferences.getString("ipAddress", ""));
        port.setText(preferences.getString("port", ""));
        dialog.findViewById(R.id.Apply).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String address = ipAddress.getText().toString();
                String portNumber = port.getText().toString();
                // Both fields are checked before returning, so each empty one gets its own error
                // mark on the same click.
                if (address.length() == 0) {
                    ipAddress.setError("Enter the server's address");
                }
                if (portNumber.length() == 0) {
                    port.setError("Enter the server's port");
                }
                if (address.length() == 0 || portNumber.length() == 0) {
                    return;
                }
                // apply writes to disk in the background but updates the in-memory values at once,
                // so loadPage below reads the new ones.
                preferences.edit().putString("ipAddress", address).putString("port", portNumber).apply();
                dialog.dismiss();
                loadPage();
            }
        });
        dialog.findViewById(R.id.Cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Edits are dropped; preferences and the shown page stay as they were.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
