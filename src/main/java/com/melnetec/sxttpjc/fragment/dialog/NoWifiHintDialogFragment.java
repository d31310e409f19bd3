/*
 * Dialog shown when no Wi-Fi is connected. The connect button logs a click, closes the dialog and
 * opens the system Wi-Fi settings screen. The cancel button logs a different click and only closes
 * the dialog. newInstance takes no arguments.
 */
package com.melnetec.sxttpjc.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.melnetec.sxttpjc.util.EventTracker;
import com.yimo.zksxttptc.R;

/** 未连接Wi-Fi的提示弹窗 */
public class NoWifiHintDialogFragment extends DialogFragment {

    public static NoWifiHintDialogFragment newInstance() {
        return new NoWifiHintDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_wifi_hint, container, false);
        view.findViewById(R.id.tv_connect).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickConnectWifiAllow(getContext());
            dismiss();
            // ACTION_WIFI_SETTINGS opens the system settings page, and no result comes back to
            // this dialog.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickConnectWifiProhibit(getContext());
            dismiss();
        });
        return view;
    }
}
