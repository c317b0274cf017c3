/*
 * Drives a Bluetooth LE device of type 9. It writes a 20-byte command built from the chosen model
 * and gear through BluetoothManage, and turns indication packets into a battery icon, an mm:ss
 * countdown and session records. onCreate reads the arguments set by newInstance, and onCreateView
 * then sets up the views, the EventBus subscription, indication and the Volley queue. EventBus
 * connection events reach the label through a Handler one second later. A packet reading 00:01
 * ends the run: createDevData fills a DeviceDataBean, the greenDAO session inserts or updates it,
 * and SuccessActivity opens. Run state and the loading dialog are shared through static fields of
 * DevicesFragment.
 */
package com.torsavik.cosmetology.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.SuccessActivity;
import com.torsavik.cosmetology.base.CustomConstants;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.bean.IndicateBus;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.DateUtil;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShapingPantsFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used for the indication packets printed in onIndicateBus.
     */
    private String TAG = "PleuraFragment";
    private View view;
    private Context context;
    private TextView tvBleConnect;
    private ConnectBus connectBus;
    private BleDevice bleDevice;
    /**
     * Connection state code from 0 to 3. initView and the Handler map it to the connect_fail,
     * connecting, connect and dis_connected strings, and the connect label only reconnects while
     * it is not 2.
     */
    private int state;
    /**
     * Model index 0, 1 or 2, picked by the three mode rows and used as the first index into the
     * ZNYF model and gear tables.
     */
    private int model = 0;
    private TextView tvDianlang, tvDangwei, tvDingshi;
    private ImageView ivXuanzeShutong, ivXuanzeRufang, ivXuanzeRounie;
    private ImageView ivJian, ivAction, ivJia;
    private RelativeLayout rlShutong, rlRufang, rlRounie;
    private TextView tv_action;
    /**
     * True while a run is under way. Gear and mode changes are written to the device only while it
     * is set, and the action button toggles on it.
     */
    private boolean isRun = false;
    /**
     * Gear index from 0 to 15, shown to the user as gear + 1, so index 0 displays as 1.
     */
    private int speedGear = 0;
    /**
     * Command buffer reused for every write. Byte 5 is the start/stop flag, and bytes 8 and 9 hold
     * the gear and model table entries. No other index is set here, so those bytes stay zero.
     */
    byte[] bytes = new byte[20];
    byte[] newBytes = new byte[]{0x00, 0x00, 0x00, 0x00};
    private boolean isHunhe = true;
    private CheckBox cbMusic;
    RequestQueue mQueue;
    private String mac;
    /**
     * Captured once when the fragment instance is created, so every record this instance builds
     * carries that date, even if the session ends on a later day.
     */
    private String date = DateUtil.getDate();
    private DeviceDataBean deviceDataBean;
    /**
     * Set by createDevData. True means deviceDataBean is new and must be inserted; false means it
     * is the last stored record for today and must be updated.
     */
    private boolean isInsert = false;

    /**
     * Last countdown minute and second, read from bytes 8 and 9 of an indication packet.
     */
    byte minute, second;
    private DaoSession daoSession;

    /**
     * Builds the session record for this MAC and type 9 from the stored history and sets isInsert
     * to choose between insert and update. Values come from CustomConstants tables indexed by its
     * random helpers. The tables are bucketed by how many records the query returns: under 11, 11
     * to 90, and 91 or more.
     */
    private void createDevData() {
        List<DeviceDataBean> list = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac)
                        , DeviceDataBeanDao.Properties.Type.eq(9))
                .list();
        // Defaults used only when no record exists: water starts from 30 and elasticity from 50,
        // before the random adjustments below.
        int before_soft = 0, before_tight = 0, before_melanin = 0;
        int before_water = 30, before_elasticity = 50;
        int size = list.size();
        // No history means a fresh record that will be inserted, with its before values drawn from
        // the first-bucket tables.
        if (list.size() == 0) {
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(9);
            deviceDataBean.setDate(date);
            before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            before_melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
        } else {
            // The last element of the query result is taken as the latest record. Its date decides
            // whether it is reused for today or a new record is started.
            DeviceDataBean lastDeviceData = list.get(list.size() - 1);
            this.deviceDataBean = new DeviceDataBean();
            if (date.equals(lastDeviceData.getDate())) {
                this.deviceDataBean = lastDeviceData;
                isInsert = false;
            } else {
                this.deviceDataBean = new DeviceDataBean();
                this.deviceDataBean.setDate(date);
                this.deviceDataBean.setMac(mac);
                this.deviceDataBean.setType(9);
                isInsert = true;
            }
            // Water and elasticity carry over from the last record whether or not it is reused, so
            // each session builds on the previous session's before values.
            before_water = lastDeviceData.getBefore_water();
            before_elasticity = lastDeviceData.getBefore_elasticity();
            // Same-day reuse halves the stored before value and adds a fresh table entry. For
            // example, a stored before_soft of 40 becomes 20 plus the table value, while a new
            // record takes the table value alone.
            if (size < 11) {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                } else {
                    before_soft = this.deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    before_tight = this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10[CustomConstants.getRandom2()];
                }
                before_melanin = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                } else {
                    before_soft = this.deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    before_tight = this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                }
                before_melanin = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    before_soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                } else {
                    before_soft = this.deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    before_tight = this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                }
                before_melanin = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
            }
        }
        // Before water is the carried value plus an entry from the reduce table, and after water
        // adds getRandom40 to that adjusted value, not to the raw one. Elasticity is stored
        // unadjusted, and its after value adds getRandom20.
        this.deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        this.deviceDataBean.setAfter_water(this.deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        this.deviceDataBean.setBefore_elasticity(before_elasticity);
        this.deviceDataBean.setAfter_elasticity(this.deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        this.deviceDataBean.setBefore_soft(before_soft);
        this.deviceDataBean.setBefore_tight(before_tight);
        this.deviceDataBean.setBefore_melanin(before_melanin);
        // After values use the same size buckets. Each bucket first sets all three from its after
        // tables; a new record then overwrites soft and tight with half the before value plus
        // another after-table entry, leaving melanin as set.
        if (size < 11) {
            this.deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            this.deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            this.deviceDataBean.setAfter_melanin(CustomConstants.before_melanin10_after[CustomConstants.getRandom6()]);
            if (isInsert) {
                this.deviceDataBean.setAfter_soft(this.deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
                this.deviceDataBean.setAfter_tight(this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            }
        } else if (size > 10 && size < 91) {
            this.deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            this.deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            this.deviceDataBean.setAfter_melanin(CustomConstants.before_melanin1190_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                this.deviceDataBean.setAfter_soft(this.deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190_after[CustomConstants.getRandom6()]);
                this.deviceDataBean.setAfter_tight(this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190_after[CustomConstants.getRandom6()]);
            }
        } else {
            this.deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            this.deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            this.deviceDataBean.setAfter_melanin(CustomConstants.before_melanin91180_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                this.deviceDataBean.setAfter_soft(this.deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180_after[CustomConstants.getRandom6()]);
                this.deviceDataBean.setAfter_tight(this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180_after[CustomConstants.getRandom6()]);
            }
        }
    }

    /**
     * Binds the views and listeners. It must run after view is inflated and context is set, since
     * the music listener and the connect label use both.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box starts the shared voice player and unchecking it pauses
                // playback. Any code that calls cbMusic.setChecked therefore also starts or stops
                // the music through this listener.
                if (b) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                }
            }
        });
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reconnects only when not already connected (state 2). The mac field may hold
                // several addresses joined by @. For each address the shared loading dialog is
                // dismissed and replaced, and a type 9 connect starts unless DevicesFragment
                // reports a connection in progress.
                if (state != 2) {
                    String[] split = mac.split("@");
                    for (String s : split) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(),getString(R.string.connecting),R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(s,9);
                        }
                    }
                }

            }
        });
        // Shows the state passed in the arguments; a value outside 0 to 3 leaves the label's
        // layout text unchanged.
        switch (state) {
            case 0:
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);//电量
        tvDingshi = view.findViewById(R.id.tv_dingshi);//定时
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // Displays the gear one-based through the dangwei format string.
        String dangwei = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(dangwei);
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeRounie = view.findViewById(R.id.iv_xuanze_rounie);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        //模式选择
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlRounie = view.findViewById(R.id.rl_rounie);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlRufang.setOnClickListener(this);
        rlRounie.setOnClickListener(this);
        rlShutong.setOnClickListener(this);

        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);
        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    /**
     * Applies connection states on the thread that created the fragment, one second after
     * onConnectBle posts them. The getContext checks cover a fragment detached during that delay,
     * in which case the labels get an empty string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect_fail));
                    isRun = false;
                    break;
                case 1:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connecting));
                    break;
                case 2:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.connect));
                    break;
                // A disconnect also ends the run. The flags, action label and icon go back to
                // their idle form, and unchecking the music box pauses playback through its
                // listener.
                case 3:
                    tvBleConnect.setText(getContext() == null ? "" : getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(getContext() == null ? "" : getString(R.string.action));
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.home_but_y66_def));
                    }
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stores the arguments in a Bundle so the framework can recreate the fragment with them.
     * ConnectBus is stored with putParcelable, so it has to be Parcelable.
     */
    public static ShapingPantsFragment newInstance(int state, String macAddress, ConnectBus connectBus) {
        ShapingPantsFragment shapingPantsFragment = new ShapingPantsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("mac", macAddress);
        bundle.putParcelable("connectBus", connectBus);
        shapingPantsFragment.setArguments(bundle);
        return shapingPantsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, state stays 0 and mac and connectBus stay null.
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shaping_paints, container, false);
        // The DAO session comes from the application object. createDevData uses it for its query,
        // and the end of a run uses it for the insert or update.
        daoSession = MyApplication.getInstance().getDaoInstant();
        // Registration is guarded because onCreateView can run again for the same instance, while
        // unregister happens only in onDestroy. The sticky ConnectBus is delivered during
        // register, before initView, but its label update waits one second in the Handler, so the
        // views exist by then.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        context = getContext();
        initView();

        // Starts indication right away if the argument ConnectBus already holds a device of type
        // 9; later connections do the same in onConnectBle.
        if (connectBus != null) {
            int type = connectBus.getType();
            if (type == 9) {
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "", "", 9);
                }
            }
        }

        // A new Volley queue is made for each view and stopped in onDestroyView. addData posts to
        // it, so that call has to follow this line.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    /**
     * Queues the request that APPUtils builds for this MAC and type 9; it runs once per view
     * creation.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 9));
    }

    /**
     * Queues the APPUtils membrane request for this MAC and type 9; onIndicateBus calls it when
     * the countdown reads 11:30.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 9));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_action:
                // Bytes 8 and 9 are refreshed from the current model and gear before either
                // branch. The ZNYF_F tables are used when DevicesFragment.devicesBean has an empty
                // name, and the ZNYF tables otherwise.
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                // Starting sets flag byte 5 to 1 and resets the gear to 0, recomputing bytes 8 and
                // 9, so a gear picked while stopped is not kept. Checking the music box starts
                // playback through its listener before the command is written.
                if (!isRun) {
                    bytes[5] = 0x01;
                    speedGear = 0;
                    isRun = true;
                    DevicesFragment.isRun = true;
                    bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                    String dangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(dangwei);
                    tv_action.setText(getString(R.string.stopPause));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y997_def));
                    cbMusic.setChecked(true);
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                } else {
                    // Stopping writes byte 5 as 0, leaves the current model and gear bytes in
                    // place, and unchecks the box to pause the music.
                    bytes[5] = 0x00;
                    DevicesFragment.isRun = false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    cbMusic.setChecked(false);
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                break;
            case R.id.iv_jia:
                // Raises the gear by one up to index 15, and the press does nothing at 15, so the
                // modulo never wraps. For example, index 14 becomes 15 and shows 16. The new gear
                // byte is written only while running; otherwise it just stays in the buffer.
                if (speedGear != 15) {
                    speedGear = ((speedGear + 1) % 16);
                    String dangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(dangwei);
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];

                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                break;
            case R.id.iv_jian:
                // Lowers the gear by one down to index 0; at 0 the press does nothing.
                if (speedGear != 0) {
                    speedGear = speedGear - 1;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    String dangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(dangwei);
                    bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                    if (isRun)
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                }
                break;
            // Each mode row sets its model index (this row 0, rl_shutong 1, rl_rounie 2) and
            // resets the gear to 0. It then refreshes bytes 8 and 9, writes them only while
            // running, and shows only its own selection marker.
            case R.id.rl_rufang:
                isHunhe = false;
                model = 0;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                String dangwei = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(dangwei);
                if (isRun)
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_rounie:
                isHunhe = false;
                model = 2;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                String dangwei3 = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(dangwei3);
                if (isRun)
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                break;
            case R.id.rl_shutong:
                isHunhe = false;
                model = 1;
                speedGear = 0;
                bytes[9] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_MODEL[model] : CustomConstants.ZNYF_MODEL[model];
                bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.ZNYF_F_BYTES[model][speedGear] : CustomConstants.ZNYF_BYTES[model][speedGear];
                String dangwei2 = String.format(getString(R.string.dangwei), speedGear + 1);
                tvDangwei.setText(dangwei2);
                if (isRun)
                    BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeRounie.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                break;
        }
    }

    /***
     * EventBus method
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onConnectBle(ConnectBus connectBus) {
        // State is stored at once, so the connect label's click handler sees it immediately, while
        // the text update reaches the Handler one second later. Because the subscription is
        // sticky, the last ConnectBus posted also arrives on registration.
        state = connectBus.getState();
        switch (state) {
            case 0:
                isRun = false;
                // A failure clears the run flag here and again when the delayed message is
                // handled.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1:
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2:
                handler.sendEmptyMessageDelayed(2, 1000);
                // Only a connected device of type 9 becomes this fragment's bleDevice and gets
                // indication started with type 9.
                int type = connectBus.getType();
                if (type == 9) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 9);
                    }
                }
                break;
            case 3:
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only here matches the guarded register in onCreateView, so the
        // subscription lasts the fragment's whole life, across view recreations.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        // Handles only packets tagged type 9. Bytes 8 and 9 give the countdown minute and second,
        // and byte 15 the voltage.
        if (indicateBus.getType() == 9) {
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(characteristicChanged));
            if (characteristicChanged != null) {
                minute = characteristicChanged[8];
                second = characteristicChanged[9];
                byte electrovolt = characteristicChanged[15];
                // battery percentage from the voltage byte (tenths of a volt, 3.3 V .. 4.1 V)
                byte cappedVoltage = electrovolt > 41 ? (byte) 41 : electrovolt;
                // Worked example: a voltage byte of 37 gives (3.7 - 3.3) / 0.8 * 100, truncated to
                // 50, which picks the 25-to-50 icon. Values below 33 give a negative percent and
                // fall into the lowest icon, and the cap keeps the result at about 100 at most.
                int percent = (int) ((cappedVoltage / 10.0 - 3.3) / 0.8 * 100);
                Drawable drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
                if (percent <= 25)
                    drawable = getResources().getDrawable(R.mipmap.home_but_y22_def);
                if (percent > 25 && percent <= 50)
                    drawable = getResources().getDrawable(R.mipmap.home_but_y232_def);
                if (percent > 50 && percent <= 75)
                    drawable = getResources().getDrawable(R.mipmap.home_but_y212_def);
                if (percent > 75 && percent <= 100)
                    drawable = getResources().getDrawable(R.mipmap.home_but_y252_def);
                tvDianlang.setCompoundDrawablePadding(10);
                // setCompoundDrawables draws with the drawable's existing bounds, so the bounds
                // must be set first; here they are shrunk by 20 and 35 pixels from the minimum
                // size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth() - 20, drawable.getMinimumHeight() - 35);
                tvDianlang.setCompoundDrawables(null, drawable, null, null);
                TextPrefixHelper.setPrefixedText(percent, "", tvDianlang);
                // Single-digit values are padded to two digits; for example, 5 minutes and 7
                // seconds become 05 and 07.
                String minuteStr = minute < 10 ? ("0" + minute) : ("" + minute);
                String secondStr = second < 10 ? ("0" + second) : ("" + second);
                TextJoinHelper.setJoinedText(minuteStr, "", secondStr, tvDingshi);

                // A packet reading minute 15 marks the fragment as running, even if the start
                // button was not pressed here.
                if (minute == 0x0F) {
                    isRun = true;
                }
                // Each packet reading 11:30 queues one membrane request, so a repeated 11:30
                // packet queues another.
                if (minute == 11 && second == 30) {
                    addMembrane();
                }
                // The 00:01 packet ends the session: the UI returns to idle, the music is paused
                // and stopped, and the record is built and saved. createDevData must run first
                // because it sets both deviceDataBean and isInsert, which choose between update
                // and insert.
                if (minute == 0x00 && second == 0x01) {
                    DevicesFragment.isRun = false;
                    isRun = false;
                    tv_action.setText(getString(R.string.action));
                    ivAction.setImageDrawable(context.getDrawable(R.mipmap.home_but_y66_def));
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                        VoicePlayer.getVoicePlayer(context).stop();
                    }
                    cbMusic.setChecked(false);
                    createDevData();
                    if (!isInsert)
                        daoSession.update(deviceDataBean);
                    else
                        daoSession.insert(deviceDataBean);
                    SuccessActivity.launch(context, deviceDataBean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        // A device deletion event pauses any playing music and leaves the run state and bleDevice
        // untouched.
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    @Override
    public void onDestroyView() {
        // The queue belongs to this view, and the next onCreateView makes a new one. The music is
        // paused so it does not keep playing after the view is gone.
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }
}
