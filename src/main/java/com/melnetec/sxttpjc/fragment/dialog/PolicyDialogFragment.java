/*
 * First-launch consent dialog that cannot be dismissed by a back press or an outside tap. The two
 * link labels open the user and privacy protocol URLs from PrivacyPolicy. Agreeing stores
 * pref_policy_flag as true, dismisses the dialog and posts AgreePolicyEvent. Disagreeing finishes
 * the task's activities.
 */
package com.melnetec.sxttpjc.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.melnetec.sxttpjc.event.AgreePolicyEvent;
import com.melnetec.sxttpjc.util.EventTracker;
import com.melnetec.sxttpjc.util.IntentUtils;
import com.melnetec.sxttpjc.util.PrefUtils;
import com.melnetec.sxttpjc.util.PrivacyPolicy;
import com.yimo.zksxttptc.R;

import org.greenrobot.eventbus.EventBus;

/** 首次启动的用户协议和隐私政策弹窗 */
public class PolicyDialogFragment extends DialogFragment {

    public static PolicyDialogFragment newInstance() {
        return new PolicyDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, a back press would close the dialog with neither choice made.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_policy, container, false);
        view.findViewById(R.id.tv_user_protocol).setOnClickListener(v -> IntentUtils.openUrl(requireContext(), PrivacyPolicy.getUserProtocolUrl()));
        view.findViewById(R.id.tv_privacy_protocol).setOnClickListener(v -> IntentUtils.openUrl(requireContext(), PrivacyPolicy.getPrivacyProtocolUrl()));
        view.findViewById(R.id.tv_agree).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickStartAgree(getContext());
            // Saved before the event is posted, so a subscriber that reads the flag already sees
            // true.
            PrefUtils.putBoolean(getContext(), "pref_policy_flag", true);
            dismiss();
            EventBus.getDefault().post(new AgreePolicyEvent());
        });
        view.findViewById(R.id.tv_disagree).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickStartDisagree(getContext());
            dismiss();
            // finishAffinity closes this activity and those below it with the same affinity, so
            // the app exits without storing consent.
            requireActivity().finishAffinity();
        });
        return view;
    }
}
