/*
 * Shows a dialog with the API server URL and the app identifier in effect, plus a checkbox for
 * showing the dialog on the next start. OK trims both fields and writes the identifier, the
 * checkbox as 1 or 0, and the URL to the default settings. It then sets the static values that
 * SGActivityAbstract prefers over its configured ones, and tells the activity through
 * NavigationListener. Both the Cancel button and dismissing the dialog end in onCancel. The host
 * activity must be an SGActivityAbstract that also implements NavigationListener, or the casts
 * throw.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telbero.android.app11138.R;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Lets a developer set the API server URL and the app identifier of a debug build. An empty field
 * means the value from the app's resources.
 */
@SuppressWarnings("deprecation")
public class ServerConfigDialog extends DialogFragment {
    /**
     * These are static, so they last for the process and are shared by every activity. Each stays
     * null until set, and the activity treats null like empty and falls back to its configured
     * value.
     */
    private static String apiServerUrl;
    private static String appIdentifier;

    public static String getApiServerUrl() {
        return apiServerUrl;
    }

    /**
     * Sets the API server URL and stores it in the settings.
     */
    public static void setApiServerUrl(Context context, String apiServerUrl) {
        // The static value is set before the settings write, so readers in this process see the
        // new URL at once, even while apply is still writing.
        ServerConfigDialog.apiServerUrl = apiServerUrl;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sg_api_server_url", apiServerUrl).apply();
    }

    public static String getAppIdentifier() {
        return appIdentifier;
    }

    /**
     * Unlike the URL setter, this one writes nothing to the settings; the OK handler stores the
     * identifier itself.
     */
    public static void setAppIdentifier(String appIdentifier) {
        ServerConfigDialog.appIdentifier = appIdentifier;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SGActivityAbstract activity = (SGActivityAbstract) this.getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.server_config_dialog, null);
        final EditText apiServerUrlField = (EditText) view.findViewById(R.id.etApiServerUrl);
        final EditText appIdentifierField = (EditText) view.findViewById(R.id.etAppIdentifier);
        final CheckBox showOnNextStart = (CheckBox) view.findViewById(R.id.cbShowServerConfigDialog);
        // The fields are prefilled with the values in effect, so pressing OK unchanged stores
        // those values as overrides.
        apiServerUrlField.setText(activity.getApiServerUrl());
        appIdentifierField.setText(activity.getAppIdentifier());
        // A missing setting reads as 1, so on a first run the checkbox starts checked.
        showOnNextStart.setChecked(PreferenceManager.getDefaultSharedPreferences(activity).getInt("show_server_config_dialog", 1) == 1);

        return new AlertDialog.Builder(activity).setView(view).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field stays an empty string, which the activity's getters treat as
                // unset, so the configured value applies again.
                String url = apiServerUrlField.getText().toString().trim();
                String identifier = appIdentifierField.getText().toString().trim();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("sg_app_identifier", identifier)
                        .putInt("show_server_config_dialog", showOnNextStart.isChecked() ? 1 : 0).apply();
                // The settings and statics are updated before the listener is told, so
                // onConfigCompleted already sees the new values.
                setApiServerUrl(activity, url);
                setAppIdentifier(identifier);
                ((NavigationListener) activity).onConfigCompleted(ServerConfigDialog.this);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button only dismisses the dialog and does not cancel it, so
                // onCancel is called here to report both ways of leaving the same way.
                ServerConfigDialog.this.onCancel(dialog);
            }
        }).create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first, then the activity is told; getActivity must still return the
        // NavigationListener host.
        super.onCancel(dialog);
        ((NavigationListener) this.getActivity()).onConfigCanceled(this);
    }
}
