/*
 * Cordova plugin that starts the platform when the plugin loads and wraps the Cordova web view in
 * a FrameLayout. pluginInitialize runs Platform.initialize with the application context. Then, on
 * the UI thread, it makes the web view transparent, moves it into a new FrameLayout placed in its
 * old parent, and can color that layout from a preference. Its one JavaScript action only reports
 * success.
 */
package co.belnetra.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PlatformProxy extends CordovaPlugin {
    /**
     * Set on the UI thread during pluginInitialize and null until that runnable has run.
     */
    public static FrameLayout frameLayout;

    @Override
    protected void pluginInitialize() {
        Activity activity = cordova.getActivity();
        Context context = activity.getApplicationContext();
        Platform.initialize(context);

        cordova.getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        View view = webView.getView();
                        view.setBackgroundColor(Color.TRANSPARENT);

                        ViewGroup parent = (ViewGroup) webView.getView().getParent();
                        // The parent takes over the web view's background, which is transparent
                        // after the step above.
                        parent.setBackground(view.getBackground());

                        // Android refuses to add a view that still has a parent, so the web view
                        // must leave its old parent first.
                        parent.removeView(view);

                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);

                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                        frameLayout = new FrameLayout(cordova.getActivity());
                        frameLayout.setLayoutParams(layoutParams);
                        frameLayout.addView(view);
                        // add the frame layout wrapping the web view to parent
                        parent.addView(frameLayout);

                        // Removing the focused web view from its parent cleared its focus, so
                        // focus is requested again.
                        view.requestFocus();

                        if (preferences.contains("BelnetraBackgroundColor")) {
                            try {
                                // The key is known to exist at this point. A value that cannot be
                                // parsed throws NumberFormatException, which is printed, and the
                                // layout keeps its default background.
                                int backgroundColor = preferences.getInteger("BelnetraBackgroundColor", 0xff000000);
                                frameLayout.setBackgroundColor(backgroundColor);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Setup already ran in pluginInitialize, so initialize only answers OK; returning false
        // for any other action makes Cordova report it as unknown.
        Log.d("belnetra", "Platform action " + action);
        if (action.equals("initialize")) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            return true;
        }
        return false;
    }
}
