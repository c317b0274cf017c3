/*
 * Drives a shoulder-and-neck massager over BLE: it keeps one of two command frames (the 20-byte
 * bytes or the 4-byte newBytes) in step with the chosen mode, gear and run flag, and writes that
 * frame to the device through BluetoothManage. Connection state arrives as sticky ConnectBus
 * events, which handler shows one second later, and a connected device of type 6 gets indicate
 * enabled so its status packets come back as IndicateBus events. onIndicateBus turns those packets
 * into a battery icon and level and an mm:ss countdown. At the end of a session it builds a
 * DeviceDataBean in createDevData, stores it through the DAO session and opens SuccessActivity.
 * The device name in DevicesFragment.devicesBean picks the frame format and lookup tables for
 * every click and packet, so that bean must be set before any of these handlers run.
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
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.Log;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for device type 6, created through newInstance so that onCreate can read state, mac and
 * connectBus before onCreateView calls initView. It implements OnClickListener itself, and every
 * mode row, gear button and the start button routes into the one onClick switch.
 */
public class ShoulderNeckFragment extends Fragment implements View.OnClickListener {
    private String TAG = "ShoulderNeckFragment";
    private View view;
    private ImageView iv_xuanze_rufang;
    private ImageView iv_xuanze_shutong;
    private ImageView iv_xuanze_daoru;
    private ImageView iv_xuanze_anmo;
    private RelativeLayout rl_rufang;
    private RelativeLayout rl_shutong;
    private RelativeLayout rl_maichong;
    private RelativeLayout rl_anmo;
    private TextView tvDianlang;
    private TextView tvDingshi;
    private TextView tvDangwei;
    private TextView tv_action;
    private ImageView iv_jian;
    private ImageView iv_action;
    private ImageView iv_jia;
    /**
     * Local copy of the run flag. Clicks only write gear and mode changes to the device while this
     * is true, and it is mirrored into the static DevicesFragment.isRun.
     */
    private boolean isRun = false;//是否开始运行
    /**
     * Zero-based gear index, kept in 0..15 by the plus and minus buttons and shown to the user as
     * speedGear + 1, so index 0 displays as gear 1.
     */
    private int speedGear = 0;//挡位，默认为0挡
    /**
     * 20-byte command frame that the code reuses and edits in place. Index 5 holds the run/stop
     * flag, 8 the gear output value from the JIANJING tables and 9 the mode value. Every other
     * byte stays at its initial value.
     */
    byte[] bytes = new byte[20];//蓝牙数据
    /**
     * 4-byte command frame for the third device-name branch. Index 0 is set to a fixed leading
     * byte, 1 is the mode, 2 is the gear from the NEW_MIANMO tables and 3 is the run/stop flag.
     */
    byte[] newBytes = new byte[]{0X00, 0X00, 0X00, 0X00};//新面膜蓝牙数据
    /**
     * Taken once, when the fragment object is constructed. createDevData compares this value with
     * the last stored row's date, so a session that runs past midnight is still filed under the
     * creation date.
     */
    private String date = DateUtil.getDate();//当前日期
    private int model = 0;//模式，默认为柔肤
    private Context context;
    /**
     * Output of createDevData, read right after it returns: true means deviceDataBean is a new row
     * to insert, false means it is the row already stored for today and must be updated.
     */
    private boolean isInsert = false;//是否插入数据库

    /**
     * Last countdown values parsed by onIndicateBus. They are bytes, so a remaining time above 127
     * minutes would wrap when cast.
     */
    byte minute, second;

    private CheckBox cbMusic;
    private ConnectBus connectBus;
    private BleDevice bleDevice;
    /**
     * Mirror of the latest connection state: 0 failed, 1 connecting, 2 connected, 3 disconnected.
     * It is seeded from the arguments and then overwritten by each ConnectBus event, and the
     * connect button only acts while it is not 2.
     */
    private int state;
    private String mac;
    private DaoSession daoSession;
    private TextView tvBleConnect;
    private DeviceDataBean deviceDataBean;
    private boolean isHunhe = false;//是否为混合模式
    private boolean isMan = true;

    /**
     * Volley queue built in onCreateView and stopped in onDestroyView, so addData and addMembrane
     * must only run while the view exists.
     */
    RequestQueue mQueue;

    /**
     * Builds deviceDataBean for the just-finished session from the history of rows stored for this
     * mac with type 6. The row count picks one of three table sets: 0–10, 11–90 or 91 and up. The
     * date decides between reusing today's row (isInsert false) and starting a new one (isInsert
     * true). The caller must then insert or update the bean itself.
     */
    private void createDevData() {
        // The last element of this list is treated as the most recent row, so the code relies on
        // the query returning rows in storage order.
        List<DeviceDataBean> devDatas = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(6)).list();
        int size = devDatas.size();
        int before_soft;
        int before_tight;
        int before_melanin;
        int before_water;
        int before_elasticity;
        // No history: the session always counts as an insert, and water and elasticity start from
        // fixed bases of 30 and 50.
        if (devDatas.size() == 0) {//第一次配对
            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(6);
            deviceDataBean.setDate(date);
            before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
            before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
            before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];

            // Base only. A random reduce offset is added to it below before it is stored.
            before_water = 30;
            before_elasticity = 50;
        } else {//不是第一次
            // Water and elasticity carry forward from this row whether or not today's row is
            // reused.
            DeviceDataBean lastDeviceData = devDatas.get(devDatas.size() - 1);
            this.deviceDataBean = new DeviceDataBean();
            // Same day: today's row is updated in place, so its before_tight feeds the halving
            // formula below. Different day: a fresh bean is built with mac, type 6 and today's
            // date.
            if (date.equals(lastDeviceData.getDate())) {
                this.deviceDataBean = lastDeviceData;
                isInsert = false;
            } else {
                this.deviceDataBean = new DeviceDataBean();
                this.deviceDataBean.setDate(date);
                this.deviceDataBean.setMac(mac);
                this.deviceDataBean.setType(6);
                isInsert = true;
            }

            // Taken from the previous row, so each session's water value drifts from the last one
            // by the random reduce offset.
            before_water = lastDeviceData.getBefore_water();
            before_elasticity = lastDeviceData.getBefore_elasticity();

            // size counts all stored sessions for this device, not today's. For example, 10 rows
            // use the 10 tables and 11 rows switch to the 1190 tables.
            if (size < 11) {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    before_tight = CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                } else {
                    before_soft = CustomConstants.before_pain10[CustomConstants.getRandom2()];
                    // On a same-day repeat, half of the previous before_tight is added to a fresh
                    // table value. For example, a stored 40 plus a table value of 12 gives 20 + 12
                    // = 32. Integer division drops odd halves.
                    before_tight = this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel10[CustomConstants.getRandom2()];
                }
                before_melanin = CustomConstants.before_swelling10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                } else {
                    before_soft = CustomConstants.before_pain1190[CustomConstants.getRandom3()];
                    before_tight = this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel1190[CustomConstants.getRandom3()];
                }
                before_melanin = CustomConstants.before_swelling1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_tight = CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                } else {
                    before_soft = CustomConstants.before_pain91180[CustomConstants.getRandom3()];
                    before_tight = this.deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_barthel91180[CustomConstants.getRandom2()];
                }
                before_melanin = CustomConstants.before_swelling91180[CustomConstants.getRandom3()];
            }
        }

        // The after values are derived from the before values just stored, so this order of
        // setters matters: after_water reads before_water back after the offset has been applied.
        this.deviceDataBean.setBefore_water(before_water + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        this.deviceDataBean.setAfter_water(this.deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        this.deviceDataBean.setBefore_elasticity(before_elasticity);
        this.deviceDataBean.setAfter_elasticity(this.deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        this.deviceDataBean.setBefore_soft(before_soft);
        this.deviceDataBean.setBefore_tight(before_tight);
        this.deviceDataBean.setBefore_melanin(before_melanin);
        int random6;
        // After-values use the same size bands as the before-values, and the first-pairing case
        // (size 0) falls into the first band.
        if (size < 11) {
            this.deviceDataBean.setAfter_soft(CustomConstants.before_pain10_after[CustomConstants.getRandom7()]);
            this.deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[CustomConstants.getRandom7()]);
            this.deviceDataBean.setAfter_melanin(CustomConstants.before_swelling10_after[CustomConstants.getRandom4()]);

            // For a new row, after_tight is replaced with a table value plus half of before_tight,
            // overriding the plain table value set just above. For example, a before_tight of 30
            // and a table value of 20 give 15 + 20 = 35.
            if (isInsert) {
                random6 = CustomConstants.getRandom6();
                this.deviceDataBean.setAfter_tight(CustomConstants.before_barthel10_after[random6] + this.deviceDataBean.getBefore_tight() / 2);
            }
        } else if (size > 10 && size < 91) {
            this.deviceDataBean.setAfter_soft(CustomConstants.before_pain1190_after[CustomConstants.getRandom5()]);
            this.deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[CustomConstants.getRandom4()]);
            this.deviceDataBean.setAfter_melanin(CustomConstants.before_swelling1190_after[CustomConstants.getRandom3()]);

            if (isInsert) {
                random6 = CustomConstants.getRandom6();
                this.deviceDataBean.setAfter_tight(CustomConstants.before_barthel1190_after[random6] + this.deviceDataBean.getBefore_tight() / 2);
            }
        } else {
            this.deviceDataBean.setAfter_soft(CustomConstants.before_pain91180_after[CustomConstants.getRandom3()]);
            this.deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[CustomConstants.getRandom4()]);
            this.deviceDataBean.setAfter_melanin(CustomConstants.before_swelling91180_after[CustomConstants.getRandom2()]);

            if (isInsert) {
                random6 = CustomConstants.getRandom6();
                this.deviceDataBean.setAfter_tight(CustomConstants.before_barthel91180_after[random6] + this.deviceDataBean.getBefore_tight() / 2);
            }
        }
    }

    /**
     * Looks up the views and wires their listeners. It also sets the connection label from state,
     * which onCreate must already have filled from the arguments.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // Checking the box starts the shared VoicePlayer and unchecking pauses it only if it is
        // playing. The start and stop paths in onClick and onIndicateBus call setChecked, so they
        // drive the music through this listener.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    VoicePlayer.getVoicePlayer(ShoulderNeckFragment.this.context).play();
                } else {
                    if (VoicePlayer.getVoicePlayer(ShoulderNeckFragment.this.context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(ShoulderNeckFragment.this.context).pause();
                    }
                }
            }
        });
        tvBleConnect = view.findViewById(R.id.tv_ble_connect);
        // Reconnect button: it does nothing while state is 2 (connected).
        tvBleConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state != 2) {
                    // mac may hold several addresses joined by "@". Each part gets a connect
                    // attempt with type 6, and each pass replaces the shared loading dialog.
                    for (String s : mac.split("@")) {
                        // The dialog is a static field shared with DevicesFragment. Dismissing the
                        // old one before making a new one keeps only the latest dialog on screen.
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        // The static isConnecting flag skips a new connect while another is in
                        // progress, but the dialog is still shown.
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(s, 6);
                        }
                    }
                }

            }
        });
        // Initial label from the argument state. Later changes arrive through onConnectBle and the
        // handler. A value outside 0..3 leaves the layout's default text.
        switch (state) {
            case 0://连接失败
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
            case 1://正在连接
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2://连接成功
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3://连接断开
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // The dangwei string takes the one-based gear number, so index 0 is shown as 1.
        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
        tvDangwei.setText(format);

        iv_xuanze_rufang = view.findViewById(R.id.iv_xuanze_rufang);
        iv_xuanze_shutong = view.findViewById(R.id.iv_xuanze_shutong);
        iv_xuanze_daoru = view.findViewById(R.id.iv_xuanze_daoru);
        iv_xuanze_anmo = view.findViewById(R.id.iv_xuanze_anmo);

        rl_rufang = view.findViewById(R.id.rl_rufang);
        rl_shutong = view.findViewById(R.id.rl_shutong);
        rl_maichong = view.findViewById(R.id.rl_maichong);
        rl_anmo = view.findViewById(R.id.rl_anmo);

        // All four mode rows and the three control buttons below share this fragment's onClick.
        rl_rufang.setOnClickListener(this);
        rl_shutong.setOnClickListener(this);
        rl_maichong.setOnClickListener(this);
        rl_anmo.setOnClickListener(this);

        iv_jian = view.findViewById(R.id.iv_jian);
        iv_action = view.findViewById(R.id.iv_action);
        iv_jia = view.findViewById(R.id.iv_jia);

        iv_jian.setOnClickListener(this);
        iv_action.setOnClickListener(this);
        iv_jia.setOnClickListener(this);
    }

    /**
     * Packs the initial connection state, the device mac and the ConnectBus (stored as a
     * Parcelable) into the arguments under the keys that onCreate reads back.
     */
    public static ShoulderNeckFragment newInstance(int state, String mac, ConnectBus connectBus) {
        ShoulderNeckFragment fragment = new ShoulderNeckFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("mac", mac);
        args.putParcelable("connectBus", connectBus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queues the request that APPUtils.addData builds for this mac and type 6. It is called once
     * when the view is created, after mQueue exists.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 6));
    }

    /**
     * Queues the APPUtils.addMembrane request for this mac and type 6. onIndicateBus calls it when
     * the countdown reaches a set time.
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 6));
    }

    @Override
    public void onClick(View v) {
        // Each mode row resets the gear to index 0, stores model (0 to 3), fills the mode and gear
        // slots of the frame chosen by the device-name checks and shows that row's tick. The frame
        // is sent only while running, so a stopped device picks the new values up from the next
        // start.
        switch (v.getId()) {
            case R.id.rl_rufang:
                // Device-name dispatch, repeated in every branch of this method and in
                // onIndicateBus. The outer test chooses the 20-byte frame or the 4-byte newBytes
                // frame, and the inner test chooses the JIANJING_*21 tables over the plain
                // JIANJING_* tables.
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {//21面膜
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        bytes[8] = CustomConstants.JIANJING_BYTES21[0][0];
                        bytes[9] = CustomConstants.JIANJING_MODEL21[0];
                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        // Sends the change immediately only during a session. Otherwise the edited
                        // frame waits for the start button.
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        bytes[8] = CustomConstants.JIANJING_BYTES[0][0];
                        bytes[9] = CustomConstants.JIANJING_MODEL[0];
                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 0;
                    speedGear = 0;
                    // The 4-byte frame gets its fixed leading byte, then the mode and the gear-0
                    // value from the NEW_MIANMO tables for mode 0.
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[0];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[0][0];
                    String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }
                // Exactly one of the four tick images is visible, the one for the selected row.
                iv_xuanze_rufang.setVisibility(View.VISIBLE);
                iv_xuanze_shutong.setVisibility(View.GONE);
                iv_xuanze_daoru.setVisibility(View.GONE);
                iv_xuanze_anmo.setVisibility(View.GONE);

                break;
            case R.id.rl_shutong:
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {//21面膜
                        isHunhe = false;
                        isMan = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL21[1];
                        bytes[8] = CustomConstants.JIANJING_BYTES21[1][0];

                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        isMan = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL[1];
                        bytes[8] = CustomConstants.JIANJING_BYTES[1][0];

                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[1];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[1][0];

                    String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }

                iv_xuanze_rufang.setVisibility(View.GONE);
                iv_xuanze_shutong.setVisibility(View.VISIBLE);
                iv_xuanze_daoru.setVisibility(View.GONE);
                iv_xuanze_anmo.setVisibility(View.GONE);
                break;
            case R.id.rl_maichong:
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {//21面膜
                        isHunhe = false;
                        isMan = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL21[2];
                        bytes[8] = CustomConstants.JIANJING_BYTES21[2][0];

                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        isMan = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL[2];
                        bytes[8] = CustomConstants.JIANJING_BYTES[2][0];
                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[2];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[2][0];
                    String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }

                iv_xuanze_rufang.setVisibility(View.GONE);
                iv_xuanze_shutong.setVisibility(View.GONE);
                iv_xuanze_daoru.setVisibility(View.VISIBLE);
                iv_xuanze_anmo.setVisibility(View.GONE);
                break;
            case R.id.rl_anmo:
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {//21面膜
                        isHunhe = false;
                        isMan = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL21[3];
                        bytes[8] = CustomConstants.JIANJING_BYTES21[3][0];
                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        isMan = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.JIANJING_MODEL[3];
                        bytes[8] = CustomConstants.JIANJING_BYTES[3][0];
                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }
                } else {
                    isHunhe = false;
                    isMan = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[3];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[3][0];
                    String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }

                }

                iv_xuanze_rufang.setVisibility(View.GONE);
                iv_xuanze_shutong.setVisibility(View.GONE);
                iv_xuanze_daoru.setVisibility(View.GONE);
                iv_xuanze_anmo.setVisibility(View.VISIBLE);
                break;
            // Minus button: it does nothing at index 0, so the gear cannot go below displayed gear
            // 1. For example, index 3 (shown as 4) becomes index 2 (shown as 3). The new gear
            // value is looked up from the current model's row.
            case R.id.iv_jian:
                if (speedGear != 0) {
                    speedGear = speedGear - 1;
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(format);
                    if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                        if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {//21面膜
                            // Gear tables are indexed [model][speedGear], so each table needs four
                            // rows of at least 16 entries.
                            bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];

                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        } else {
                            bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    } else {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    }

                }
                break;
            case R.id.iv_jia:
                // Plus button: it does nothing at index 15, so the modulo never wraps. For
                // example, index 14 becomes 15 and is shown as 16.
                if (speedGear != 15) {
                    speedGear = (speedGear + 1) % 16;
                    String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                    tvDangwei.setText(format);
                    if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                        if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {//21面膜
                            bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];

                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        } else {
                            bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];

                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    } else {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];

                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    }

                }
                break;
            // Start/stop toggle. Starting resets the gear to index 0, sets the run flag in the
            // frame, switches the button to its stop look and checks cbMusic, which starts music.
            // Stopping clears the flag, restores the start look and unchecks cbMusic. Unlike the
            // other buttons, this one writes the frame whether or not a session is running.
            case R.id.iv_action:
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("Fmix")) {//21面膜
                        bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES21[model][speedGear];

                        // When starting, the gear slot written just above is overwritten with the
                        // gear-0 value, because speedGear is reset here.
                        if (!isRun) {//没有开始运行
                            // Index 5 of the 20-byte frame is the run flag: 1 starts and 0 stops.
                            bytes[5] = 0X01;
                            speedGear = 0;
                            //开始
                            isRun = true;
                            DevicesFragment.isRun = isRun;
                            //控制模式
                            bytes[9] = CustomConstants.JIANJING_MODEL21[model];
                            //控制挡位（输出能量）
                            bytes[8] = CustomConstants.JIANJING_BYTES21[model][0];

                            String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(format);
                            tv_action.setText(getString(R.string.stopPause));
                            iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                        } else {//运行结束
                            bytes[5] = 0X00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                        }
                        // One write covers both cases, and it carries the run flag set above along
                        // with the current mode and gear.
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    } else {
                        bytes[9] = CustomConstants.JIANJING_MODEL[model];
                        bytes[8] = CustomConstants.JIANJING_BYTES[model][speedGear];

                        if (!isRun) {//没有开始运行
                            bytes[5] = 0X01;
                            speedGear = 0;
                            //开始
                            isRun = true;
                            DevicesFragment.isRun = isRun;
                            //控制模式
                            bytes[9] = CustomConstants.JIANJING_MODEL[model];
                            //控制挡位（输出能量）
                            bytes[8] = CustomConstants.JIANJING_BYTES[model][0];

                            String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                            tvDangwei.setText(format);
                            tv_action.setText(getString(R.string.stopPause));
                            iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                        } else {//运行结束
                            bytes[5] = 0X00;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                        }
                        BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                    }
                } else {
                    // The 4-byte path keeps the run flag at index 3 instead of 5.
                    newBytes[0] = (byte) 0xE1;//E1
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];//模式
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];//挡位

                    if (!isRun) {//没有开始运行
                        newBytes[3] = 0X01;//开始运行命令
                        speedGear = 0;
                        //开始
                        isRun = true;
                        DevicesFragment.isRun = isRun;
                        //控制模式
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];//模式
                        //控制挡位（输出能量）
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];

                        String format = String.format(getString(R.string.dangwei), (speedGear + 1));
                        tvDangwei.setText(format);

                        iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));

                        // The frame is written before notify is enabled on the device with type 6.
                        // The 20-byte paths rely on indicate alone, which is set up in
                        // onConnectBle and onCreateView.
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        BluetoothManage.getInstance().notify(bleDevice, "", "", 6);
                    } else {//运行结束
                        // Stopping writes the frame with the run flag cleared but leaves the gear
                        // index as it was.
                        newBytes[3] = 0X00;//停止运行命令
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = isRun;

                        iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);

                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                }
                break;
        }
    }

    /**
     * Sticky, so the latest ConnectBus posted before registration is delivered as soon as
     * onCreateView registers. Each state is shown through handler one second later, and state is
     * updated at once for the reconnect button.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus mConnectBus) {
        state = mConnectBus.getState();
        switch (state) {
            case 0://连接失败
                isRun = false;
                // The message code equals the state, and handler's switch maps each code to the
                // same label and side effects.
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1://正在连接
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2://连接成功
                handler.sendEmptyMessageDelayed(2, 1000);
                // Only a connection for type 6 replaces bleDevice and turns on indicate, so status
                // packets for this device arrive as IndicateBus events.
                if (mConnectBus.getType() == 6) {//颈肩复合式
                    bleDevice = mConnectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 6);
                    }
                }
                break;
            case 3://连接断开
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Shows connection states after the one-second delay. Built without a Looper argument, it runs
     * on the looper of the thread that constructs the fragment. The getContext checks matter
     * because Fragment.getString throws when the fragment is no longer attached, and a delayed
     * message can arrive after detach.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0://失败
                    isRun = false;
                    tvBleConnect.setText(ShoulderNeckFragment.this.getContext() == null ? "" : ShoulderNeckFragment.this.getString(R.string.connect_fail));
                    break;
                case 1://正在连接
                    tvBleConnect.setText(ShoulderNeckFragment.this.getContext() == null ? "" : ShoulderNeckFragment.this.getString(R.string.connecting));
                    break;
                case 2://连接成功
                    tvBleConnect.setText(ShoulderNeckFragment.this.getContext() == null ? "" : ShoulderNeckFragment.this.getString(R.string.connect));
                    break;
                // A disconnect also ends the session in the UI: it clears both run flags, restores
                // the start button and unchecks cbMusic, which pauses the music.
                case 3://连接断开
                    tvBleConnect.setText(ShoulderNeckFragment.this.getContext() == null ? "" : ShoulderNeckFragment.this.getString(R.string.dis_connected));
                    isRun = false;
                    tv_action.setText(ShoulderNeckFragment.this.getContext() == null ? "" : ShoulderNeckFragment.this.getString(R.string.action));
                    DevicesFragment.isRun = isRun;
                    if (ShoulderNeckFragment.this.getContext() != null) {
                        iv_action.setImageDrawable(ShoulderNeckFragment.this.getContext().getDrawable(R.mipmap.btn_kai));
                    }
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the arguments written by newInstance. Without them, state stays 0 and mac and
     * connectBus stay null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            state = getArguments().getInt("state");
            mac = getArguments().getString("mac");
            connectBus = getArguments().getParcelable("connectBus");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is stored in a field because initView looks up every child through it.
        view = inflater.inflate(R.layout.fragment_shoulder_neck, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // onCreateView can run again on the same instance while onDestroy unregisters only once,
        // and EventBus throws if an already-registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // context is captured here and used later by VoicePlayer, Volley, drawables and
        // SuccessActivity.launch, so it belongs to the last attached context.
        context = getContext();
        initView();
        // Covers a device that was already connected when the fragment was created, with the same
        // type check and indicate call as the connected case in onConnectBle.
        if (connectBus != null) {
            if (connectBus.getType() == 6) {//颈肩复合式
                bleDevice = connectBus.getBleDevice();
                if (bleDevice != null) {
                    BluetoothManage.getInstance().indicate(bleDevice, "", "", 6);
                }
            }
        }
        // A fresh queue is made on each view creation, because onDestroyView stops the previous
        // one.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }

    /**
     * A device-deletion event pauses the shared music player if it is playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus bus) {
        //判断是否正在播放音乐
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }


    /**
     * Parses status packets for type 6. The device-name dispatch picks one of two layouts: either
     * the countdown minute and second come raw at indexes 8 and 9 with a voltage at 15, or a 0–9
     * battery level sits at index 4 and the remaining seconds are big-endian at indexes 5–6. Each
     * layout has its own rule for when the session ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 6) {
            // This local bytes shadows the command frame field, so nothing in this method changes
            // what onClick sends.
            byte[] bytes = indicateBus.getCharacteristicChanged();
            Log.e(TAG, Arrays.toString(bytes));
            if (bytes != null) {
                if (!DevicesFragment.devicesBean.getDName().equals("") && !DevicesFragment.devicesBean.getDName().equals("")) {
                    minute = bytes[8];
                    second = bytes[9];
                    byte voltage = bytes[15];
                    // Caps the raw voltage at 0x29 (41), so the percentage below tops out at 100.
                    // The byte is signed, so raw values of 0x80 or more read as negative and land
                    // in the lowest icon band.
                    if (voltage > 0x29) {
                        voltage = 0x29;
                    }
                    double power = voltage / 10.0;
                    // The percentage maps the range 3.3 to 4.1 linearly onto 0–100. For example, a
                    // raw 37 gives 3.7, and (3.7 − 3.3) / 0.8 × 100 = 50, which selects the second
                    // icon. Raw values below 33 give a negative percentage.
                    int upperLimit = 41;
                    int downLimit = 33;
                    // 电压换算成电量百分比
                    int percent = (int) ((power - downLimit / 10.0) / ((upperLimit - downLimit) / 10.0) * 100);
                    // Four bands pick the battery icon: up to 25, 26–50, 51–75 and 76–100. Each
                    // icon is scaled to 20 sp and placed to the left of the level text.
                    if (percent <= 25) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    if (percent > 25 && percent <= 50) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    if (percent > 50 && percent <= 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    if (percent > 75 && percent <= 100) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    // The computed percentage, negative values included, becomes the battery text
                    // through TextPrefixHelper.
                    TextPrefixHelper.setPrefixedText(percent, "", tvDianlang);
                    String countDownTimeFormat;
                    // Pads values below 10 with a leading zero, so 5 minutes and 7 seconds show as
                    // 05 and 07 before TextJoinHelper joins them.
                    if (minute < 10) {
                        countDownTimeFormat = "0" + minute;
                    } else {
                        countDownTimeFormat = "" + minute;
                    }
                    String countDownTimeFormat1;
                    if (second < 10) {
                        countDownTimeFormat1 = "0" + second;
                    } else {
                        countDownTimeFormat1 = "" + second;
                    }
                    TextJoinHelper.setJoinedText(countDownTimeFormat, "", countDownTimeFormat1, tvDingshi);
                    // In this layout, a reported minute of 12 counts as running and 00:01 counts
                    // as the end of the session.
                    if (minute == 12) {
                        isRun = true;
                    } else if (minute == 0 && second == 1) {//结束时间
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        //判断是否正在播放音乐
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        //创建数据
                        createDevData();

                        // isInsert comes from the createDevData call just made: a same-day row is
                        // updated and anything else is inserted.
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }
                        // The result screen receives the bean just written.
                        SuccessActivity.launch(context, deviceDataBean);
                    }
                    // The membrane request fires when the countdown reads 11:30, once for each
                    // packet carrying that exact time.
                    if (minute == 11 && second == 30) {
                        addMembrane();
                    }
                } else {
                    // Masked to 0–255. Four bands pick the icon: up to 2, 3–5, 6–8 and 9. A level
                    // of 10 or more matches no band and keeps the previous icon.
                    int power = bytes[4] & 0xff;
                    if (power <= 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    if (power > 2 && power <= 5) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    if (power > 5 && power <= 8) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    if (power > 8 && power <= 9) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int size = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, size, size);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }

                    //剩余时间转换成分秒
                    int remainSecond = ((bytes[5] & 0xff) * 256 + (bytes[6] & 0xff));
                    // Splits the big-endian remaining seconds into minutes and seconds. For
                    // example, bytes 0x02 and 0xD0 give 2 × 256 + 208 = 720 seconds, which is 12
                    // minutes and 0 seconds.
                    minute = (byte) (remainSecond / 60);
                    second = (byte) (remainSecond % 60);

                    byte modelSelect = bytes[3];
                    // Shows the raw 0–9 level as the battery text, where the other layout shows a
                    // percentage.
                    TextPrefixHelper.setPrefixedText(power, "",
                            tvDianlang);
                    String countDownTimeFormat;
                    if (minute < 10) {
                        countDownTimeFormat = "0" + minute;
                    } else {
                        countDownTimeFormat = "" + minute;
                    }
                    String countDownTimeFormat1;
                    if (second < 10) {
                        countDownTimeFormat1 = "0" + second;
                    } else {
                        countDownTimeFormat1 = "" + second;
                    }
                    TextJoinHelper.setJoinedText(countDownTimeFormat, "",
                            countDownTimeFormat1, tvDingshi);

                    // In this layout the roles are turned around: 00:01 marks the session as
                    // running and 11:59 ends it.
                    if (minute == 0 && second == 1) {//开始时间
                        isRun = true;
                    }
                    // The membrane request fires at 00:30 here, where the other layout uses 11:30.
                    if (minute == 0 && second == 30) {
                        addMembrane();
                    }
                    // Same end-of-session sequence as the other layout: reset the UI and music,
                    // build the record, then update or insert it and open the result screen.
                    if (minute == 11 && second == 59) {//结束时间
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        iv_action.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        //判断是否正在播放音乐
                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        //创建数据
                        createDevData();

                        // Chosen by isInsert from the createDevData call just above.
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }
                        SuccessActivity.launch(context, deviceDataBean);
                    }
                }

            }
        }
    }

    /**
     * Stops the queue made in onCreateView and pauses music that is still playing, since the
     * player is shared beyond this view.
     */
    @Override
    public void onDestroyView() {
        mQueue.stop();
        //判断是否正在播放音乐
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();

    }

    /**
     * Unregisters here rather than in onDestroyView, so events still reach this instance while
     * only its view is gone. They then update views that belong to the destroyed layout.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
