/*
 * Shows the new-user offer dialog and logs a page view each time its view is built. The open
 * button logs a click, closes the dialog and opens BuyVipActivity. The close icon only dismisses
 * the dialog.
 */
package com.melnetec.sxttpjc.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.ui.BuyVipActivity;
import com.melnetec.sxttpjc.util.EventTracker;
import com.yimo.zksxttptc.R;

/** 新人限时优惠弹窗 */
public class NewUserDialogFragment extends DialogFragment {

    public static void show(BaseActivity activity) {
        // The tag lookup stops repeated calls from adding a second copy while one is already
        // present.
        if (activity.getSupportFragmentManager().findFragmentByTag("NewUserDialogFragment") == null) {
            new NewUserDialogFragment().show(activity.getSupportFragmentManager(), "NewUserDialogFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logged in onCreateView, so a view recreated after a configuration change counts as
        // another view.
        EventTracker.PageViewEvents.viewNewUserPopup(getContext());
        View view = inflater.inflate(R.layout.dialog_new_user, container, false);
        view.findViewById(R.id.tv_open).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickNewUserPopup(getContext());
            dismiss();
            BuyVipActivity.start(requireActivity());
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
