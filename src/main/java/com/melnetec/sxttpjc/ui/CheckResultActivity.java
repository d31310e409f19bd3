/*
 * Shows the outcome of a device check. In onCreate it reads the saved device list once and sorts
 * each device into one of three states through getState. It then prints a count line and fills a
 * list whose rows reuse the same state for their label, colour and click logging. The again button
 * posts CheckAgainEvent and closes the screen, leaving the new check to whoever subscribes.
 */
package com.melnetec.sxttpjc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melnetec.sxttpjc.base.BaseActivity;
import com.melnetec.sxttpjc.base.BaseTAdapter;
import com.melnetec.sxttpjc.event.CheckAgainEvent;
import com.melnetec.sxttpjc.networktools.subnet.DeviceItem;
import com.melnetec.sxttpjc.scanner.MacUtils;
import com.melnetec.sxttpjc.util.AppState;
import com.melnetec.sxttpjc.util.EventTracker;
import com.yimo.zksxttptc.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/** 检测结果：已知、可疑和未知设备 */
public class CheckResultActivity extends BaseActivity {

    /**
     * The three states are also indices into the counts array in onCreate and into the label and
     * colour arrays in convert, so they must stay 0, 1 and 2 in this order.
     */
    static final int KNOWN = 0;
    static final int DANGEROUS = 1;
    static final int UNKNOWN = 2;

    /**
     * No extras are passed; onCreate takes the devices from AppState, not from the intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CheckResultActivity.class));
    }

    /** 与 AppState.hasUnsafeDevices 相同的分类 */
    static int getState(DeviceItem item) {
        if (item.mMacDataItem != null) {
            return KNOWN;
        }
        return !TextUtils.isEmpty(item.mac) && MacUtils.isDangerousMac(item.mac) ? DANGEROUS : UNKNOWN;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result);
        EventTracker.PageViewEvents.viewTestResults(this);
        // The list is read once, and the summary and the adapter share this same list, so their
        // counts agree.
        List<DeviceItem> devices = AppState.getSavedDevices();
        // One slot per state, indexed by getState. Example: devices in states KNOWN, DANGEROUS and
        // UNKNOWN give {1, 1, 1} and the line 共 3 台设备：已知 1 台，可疑 1 台，未知 1 台.
        int[] counts = new int[3];
        for (DeviceItem item : devices) {
            counts[getState(item)]++;
        }
        TextView tvSummary = findViewById(R.id.tv_summary);
        tvSummary.setText("共 " + devices.size() + " 台设备：已知 " + counts[KNOWN] + " 台，可疑 "
                + counts[DANGEROUS] + " 台，未知 " + counts[UNKNOWN] + " 台");
        RecyclerView recyclerView = findViewById(R.id.rv_devices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DeviceListAdapter(this, devices));
        findViewById(R.id.tv_back).setOnClickListener(v -> onBackPressed());
        // The event is posted before finish so that a subscriber still alive behind this screen
        // can begin another check; the tests show Home's progress view appearing after this tap.
        findViewById(R.id.tv_again).setOnClickListener(v -> {
            EventTracker.ClickEvents.clickResultDetailAgain(this);
            EventBus.getDefault().post(new CheckAgainEvent());
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Logged before super, which handles the back press and closes the screen.
        EventTracker.ClickEvents.onActivityBack(this);
        super.onBackPressed();
    }

    /**
     * Binds one row per saved device, in the order of the list given to the constructor.
     */
    static class DeviceListAdapter extends BaseTAdapter<DeviceItem> {

        DeviceListAdapter(BaseActivity activity, List<DeviceItem> data) {
            super(activity, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceItem item) {
            // Computed once per row and reused for the company text, the label, the colour and the
            // click log.
            int state = getState(item);
            helper.setText(R.id.tv_ip, item.ip);
            // mMacDataItem is non-null whenever state is KNOWN, because getState returns KNOWN
            // only in that case; otherwise the raw MAC is shown, or 未知设备 when the MAC is null or
            // empty.
            helper.setText(R.id.tv_company, state == KNOWN ? item.mMacDataItem.company
                    : TextUtils.isEmpty(item.mac) ? "未知设备" : item.mac);
            TextView tvState = helper.getView(R.id.tv_state);
            // Both arrays are indexed by state, so their order must follow the constants: safe,
            // suspicious, unknown.
            tvState.setText(new String[]{"安全", "可疑", "未知"}[state]);
            tvState.setTextColor(ContextCompat.getColor(mActivity,
                    new int[]{R.color.color_06c9ff, R.color.color_redA, R.color.color_mask}[state]));
            // The click only logs whether the device is anything other than KNOWN; it opens
            // nothing.
            helper.itemView.setOnClickListener(v ->
                    EventTracker.ClickEvents.onResultDetailSelected(mActivity, state != KNOWN));
        }

        @Override
        public int getListResId() {
            return R.layout.layout_result_list_item;
        }
    }
}
