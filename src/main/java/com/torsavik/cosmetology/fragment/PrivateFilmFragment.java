/*
 * Drives one Bluetooth treatment device from a fragment. Taps on the mode rows, the gear buttons
 * and the start button fill a command frame and send it through BluetoothManage. IndicateBus
 * notifications update the battery icon, the countdown text and the run flags. Sticky ConnectBus
 * events set the connection state, and tvBleConnect shows it one second later through the Handler.
 * The device name in DevicesFragment.devicesBean selects one of three families: one uses the
 * four-byte newBytes frame, and the other two use the twenty-byte bytes frame with different
 * lookup tables. When a notification reports the session-end time, createDevData builds a
 * before/after record, the DAO session inserts or updates it, and SuccessActivity is launched.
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

public class PrivateFilmFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the inflated layout. initView finds every widget through it, so it must be assigned
     * before initView runs.
     */
    private View view;
    private TextView tvBleConnect, tv_action, tvDianlang, tvDingshi, tvDangwei;
    /**
     * Device address from the arguments. The connect tap splits it on "@" into several addresses,
     * and createDevData uses the whole string as the record key.
     */
    private String mac;
    /**
     * Read once in onCreateView. It enables indications at startup when the fragment is created
     * with a type-5 bus that already carries a device.
     */
    private ConnectBus connectBus;
    private DaoSession daoSession;
    /**
     * Connection state code matching the Handler cases 0 to 3. It is seeded from the arguments and
     * overwritten by every ConnectBus event, and a connect tap is accepted only while it is not 2.
     */
    private int state;
    private DeviceDataBean deviceDataBean;
    private Context context;
    private RelativeLayout rlRufang, rlShutong, rlMaichong, rlAnmo;
    private ImageView ivXuanzeRufang, ivXuanzeShutong, ivXuanzeDaoru, ivXuanzeAnmo;
    private ImageView ivJian, ivAction, ivJia;
    /**
     * Target of every write. It stays null until a type-5 ConnectBus supplies a device, so taps
     * before that pass null to BluetoothManage.
     */
    private BleDevice bleDevice;
    /**
     * Row index into the model and gear tables. Its meaning depends on the device family, because
     * each family maps the four rows to different indices.
     */
    private int model = 1;
    /**
     * This fragment's own running flag. It gates whether gear and row taps are written to the
     * device, and it is changed by the start button, by notifications and by Handler cases 0 and
     * 3.
     */
    private boolean isRun = false;
    /**
     * Gear index from 0 to 15, displayed one-based as 1 to 16. Every row tap and every start tap
     * resets it to 0.
     */
    private int speedGear = 0;
    /**
     * Twenty-byte frame for the two other families. This class writes only index 5 (1 to run, 0 to
     * stop), index 8 (gear byte) and index 9 (model byte); the rest stay 0. The array is reused,
     * so the last model and gear persist between sends.
     */
    byte[] bytes = new byte[20];
    /**
     * Four-byte frame for the first family. Index 0 is set to 0xE1 on start and row taps, index 1
     * holds the model byte, index 2 the gear byte, and index 3 is 1 to start or 0 to stop.
     */
    byte[] newBytes = new byte[]{
            0, 0, 0, 0
    };
    /**
     * Set to true only by the massage row in the third family. While it is true, notifications at
     * 7:59 and 3:59 remaining switch the model automatically.
     */
    private boolean isHunhe = false;
    /**
     * Last countdown decoded by onIndicateBus. The massage row in the third family reads minute to
     * choose which phase to resume.
     */
    byte minute, second;
    /**
     * Captured once when the fragment instance is created. createDevData compares it with the
     * stored record's date, and a match means today's row is updated rather than a new one
     * inserted.
     */
    private String date = DateUtil.getDate();
    /**
     * Output of createDevData: true means the caller must insert deviceDataBean, false means it
     * must update the existing row.
     */
    private boolean isInsert = false;
    private CheckBox cbMusic;
    /**
     * The no-argument Handler runs on the looper of the thread that constructs the fragment.
     * onConnectBle posts each message with a one-second delay, so the fragment may be detached by
     * delivery; every case checks getContext and writes an empty label in that case.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    isRun = false;
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect_fail) : "");
                    break;
                case 1:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connecting) : "");
                    break;
                case 2:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.connect) : "");
                    break;
                // Besides changing the label, a disconnect resets the run state in both flags.
                // Unchecking cbMusic pauses playback through its listener.
                case 3:
                    tvBleConnect.setText(getContext() != null ? getString(R.string.dis_connected) : "");
                    isRun = false;
                    tv_action.setText(getContext() != null ? getString(R.string.action) : "");
                    DevicesFragment.isRun = false;
                    if (getContext() != null) {
                        ivAction.setImageDrawable(getContext().getDrawable(R.mipmap.btn_kai));
                    }
                    cbMusic.setChecked(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String TAG = "PrivateFilmFragment";
    /**
     * Builds deviceDataBean for the finished session and sets isInsert. The number of earlier
     * type-5 records for this mac picks the lookup tiers, and a record already dated today is
     * reused instead of a new one. Water and elasticity continue from the last record, while soft,
     * tight and melanin come from tier tables indexed by the CustomConstants random helpers.
     */
    private void createDevData() {
        // size counts every earlier record for this mac and type 5. It selects the tier both here
        // and again when the after values are set below.
        List<DeviceDataBean> listfa = daoSession.queryBuilder(DeviceDataBean.class).where(DeviceDataBeanDao.Properties.Mac.eq(mac), DeviceDataBeanDao.Properties.Type.eq(5)).list();
        int size = listfa.size();
        int soft;
        int tight;
        int pigmentiaon;
        int shuifen;
        int dansu;
        // With no history, water starts from 30 and elasticity from 50 before the adjustments
        // further down. The before values come from the tier-10 tables.
        if (listfa.size() == 0) { //第一次测量

            isInsert = true;
            deviceDataBean = new DeviceDataBean();
            deviceDataBean.setMac(mac);
            deviceDataBean.setType(5);
            deviceDataBean.setDate(date);

            soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
            tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
            pigmentiaon = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            shuifen = 30;
            dansu = 50;

        } else {
            // The previous record is whichever element the query returns last; no ordering is
            // given to the query builder.
            DeviceDataBean beanold = listfa.get(listfa.size() - 1);
            // This bean is replaced in both branches below, so it never reaches the database.
            deviceDataBean = new DeviceDataBean();
            if (date.equals(beanold.getDate())) {  //同一天内已有一次数据
                deviceDataBean = beanold;
                isInsert = false;
            } else {
                deviceDataBean = new DeviceDataBean();
                deviceDataBean.setDate(date);
                deviceDataBean.setMac(mac);
                deviceDataBean.setType(5);
                isInsert = true;
            }

            // Water and elasticity always continue from the previous record. Each session
            // therefore builds on the last one rather than starting from fresh seeds.
            shuifen = beanold.getBefore_water();
            dansu = beanold.getBefore_elasticity();
            //用于控制前测的数值
            if (size < 11) { //10次以内
                if (isInsert) {
                    soft = CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    tight = CustomConstants.before_tight10[CustomConstants.getRandom2()];
                } else {
                    // For a same-day update, the stored value is halved with integer division and
                    // a table entry is added. For example, a stored before_soft of 61 becomes 30
                    // plus the entry.
                    soft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10[CustomConstants.getRandom2()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10[CustomConstants.getRandom2()];
                }
                pigmentiaon = CustomConstants.before_melanin10[CustomConstants.getRandom2()];
            } else if (size > 10 && size < 91) {
                if (isInsert) {
                    soft = CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    tight = CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                } else {
                    soft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190[CustomConstants.getRandom3()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190[CustomConstants.getRandom3()];
                }
                pigmentiaon = CustomConstants.before_melanin1190[CustomConstants.getRandom3()];
            } else {
                if (isInsert) {
                    soft = CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    tight = CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                } else {
                    soft = deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180[CustomConstants.getRandom3()];
                    tight = deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180[CustomConstants.getRandom3()];
                }
                pigmentiaon = CustomConstants.before_melanin91180[CustomConstants.getRandom3()];
            }
        }
        // Water drops or rises by a reduce entry from the previous value. After-water then adds
        // getRandom40() on top of that new before value, and after-elasticity adds getRandom20()
        // to elasticity.
        deviceDataBean.setBefore_water(shuifen + CustomConstants.reduce[CustomConstants.getRandomReduce()]);
        deviceDataBean.setAfter_water(deviceDataBean.getBefore_water() + CustomConstants.getRandom40());
        deviceDataBean.setBefore_elasticity(dansu);
        deviceDataBean.setAfter_elasticity(deviceDataBean.getBefore_elasticity() + CustomConstants.getRandom20());
        deviceDataBean.setBefore_soft(soft);
        deviceDataBean.setBefore_tight(tight);
        deviceDataBean.setBefore_melanin(pigmentiaon);
        // size 0 from the first-measurement path also falls into this first tier.
        if (size < 11) { //10次以内
            deviceDataBean.setAfter_soft(CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin10_after[CustomConstants.getRandom6()]);
            // Only for a row about to be inserted are the plain table after-values replaced by
            // half the before value plus a table entry. For example, a before_soft of 40 gives an
            // after_soft of 20 plus the entry; same-day updates keep the plain table values.
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft10_after[CustomConstants.getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight10_after[CustomConstants.getRandom6()]);
            }
        } else if (size > 10 && size < 91) {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight1190_after[CustomConstants.getRandom4()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin1190_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft1190_after[CustomConstants.getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight1190_after[CustomConstants.getRandom6()]);
            }
        } else {
            deviceDataBean.setAfter_soft(CustomConstants.before_soft91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_tight(CustomConstants.before_tight91180_after[CustomConstants.getRandom3()]);
            deviceDataBean.setAfter_melanin(CustomConstants.before_melanin91180_after[CustomConstants.getRandom3()]);
            if (isInsert) {
                deviceDataBean.setAfter_soft(deviceDataBean.getBefore_soft() / 2 + CustomConstants.before_soft91180_after[CustomConstants.getRandom6()]);
                deviceDataBean.setAfter_tight(deviceDataBean.getBefore_tight() / 2 + CustomConstants.before_tight91180_after[CustomConstants.getRandom6()]);
            }
        }
    }

    /**
     * Must run after view is inflated. It binds every widget and listener, sets the connection
     * label from state and shows the current gear.
     */
    private void initView() {
        cbMusic = view.findViewById(R.id.cb_music);
        // CompoundButton calls this listener both for user taps and for setChecked calls that
        // change the state. The start and stop paths rely on this to start and pause the music.
        cbMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    VoicePlayer.getVoicePlayer(context).play();
                } else {
                    // Pausing is attempted only while the player reports that it is playing.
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
                // A tap does nothing while connected (state 2). In any other state it starts a
                // connection attempt.
                if (state != 2) {
                    // Each "@"-separated address dismisses the previous shared loading dialog and
                    // shows a new one, so only the last dialog stays visible. connectBle is
                    // skipped for every address while DevicesFragment.isConnecting is set.
                    String[] split = mac.split("@");
                    for (String s : split) {
                        if (DevicesFragment.loadingDialog != null) {
                            DevicesFragment.loadingDialog.dismiss();
                        }
                        DevicesFragment.loadingDialog = new LoadingDialog(getActivity(), getString(R.string.connecting), R.mipmap.loading);
                        DevicesFragment.loadingDialog.show();
                        if (!DevicesFragment.isConnecting) {
                            BluetoothManage.getInstance().connectBle(s,5);
                        }
                    }
                }
            }
        });

        // state may already hold a sticky ConnectBus value, because EventBus delivers sticky
        // events inside register() in onCreateView before this runs. Codes outside 0 to 3 leave
        // the layout's text.
        switch (state) {
            case 1:
                tvBleConnect.setText(getString(R.string.connecting));
                break;
            case 2:
                tvBleConnect.setText(getString(R.string.connect));
                break;
            case 3:
                tvBleConnect.setText(getString(R.string.dis_connected));
                break;
            case 0:
                tvBleConnect.setText(getString(R.string.connect_fail));
                break;
        }
        tv_action = view.findViewById(R.id.tv_action);
        tvDianlang = view.findViewById(R.id.tv_dianlang);
        tvDingshi = view.findViewById(R.id.tv_dingshi);
        tvDangwei = view.findViewById(R.id.tv_dangwei);
        // The gear label is one-based: speedGear 0 is shown as gear 1.
        String format = String.format(getString(R.string.dangwei), speedGear + 1);
        tvDangwei.setText(format);
        ivXuanzeRufang = view.findViewById(R.id.iv_xuanze_rufang);
        ivXuanzeShutong = view.findViewById(R.id.iv_xuanze_shutong);
        ivXuanzeDaoru = view.findViewById(R.id.iv_xuanze_daoru);
        ivXuanzeAnmo = view.findViewById(R.id.iv_xuanze_anmo);
        rlRufang = view.findViewById(R.id.rl_rufang);
        rlShutong = view.findViewById(R.id.rl_shutong);
        rlMaichong = view.findViewById(R.id.rl_maichong);
        rlAnmo = view.findViewById(R.id.rl_anmo);
        // The four rows and three buttons all route to this fragment's onClick, which branches on
        // the view id.
        rlRufang.setOnClickListener(this);
        rlShutong.setOnClickListener(this);
        rlMaichong.setOnClickListener(this);
        rlAnmo.setOnClickListener(this);
        ivJian = view.findViewById(R.id.iv_jian);
        ivAction = view.findViewById(R.id.iv_action);
        ivJia = view.findViewById(R.id.iv_jia);

        ivJian.setOnClickListener(this);
        ivAction.setOnClickListener(this);
        ivJia.setOnClickListener(this);
    }

    /**
     * Stores the values in the argument Bundle, which onCreate reads back. Arguments survive
     * re-creation of the fragment by the framework.
     */
    public static PrivateFilmFragment newInstance(int state, String mac, ConnectBus connectBus) {
        PrivateFilmFragment fragment = new PrivateFilmFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        bundle.putString("mac", mac);
        bundle.putParcelable("connectBus", connectBus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_private_film, container, false);
        daoSession = MyApplication.getInstance().getDaoInstant();
        // onCreateView can run more than once for the same instance, while unregister happens only
        // in onDestroy. The isRegistered guard prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This cached Context is used by VoicePlayer, Volley and the drawables, including calls
        // that arrive after the view is gone.
        context = getContext();
        initView();
        // Covers a fragment created while the device is already connected. No new ConnectBus event
        // may arrive in that case, so indications are requested here.
        if (connectBus != null && connectBus.getType() == 5) {
            bleDevice = connectBus.getBleDevice();
            if (bleDevice != null) {
                BluetoothManage.getInstance().indicate(bleDevice, "", "", 5);

            }
        }
        // A new queue is made for each created view and stopped in onDestroyView. addData is
        // therefore queued every time the view is created.
        mQueue = Volley.newRequestQueue(context);
        addData();
        return view;
    }
    /**
     * Request queue shared by addData and addMembrane. It is recreated in onCreateView and stopped
     * in onDestroyView.
     */
    RequestQueue mQueue;
    /**
     * Queues the request built by APPUtils.addData for this mac with type 5. Any response handling
     * lives in that request.
     */
    public void addData() {
        mQueue.add(APPUtils.addData(context, mac, 5));
    }
    /**
     * Queues the request built by APPUtils.addMembrane. onIndicateBus calls it once the countdown
     * reaches its upload second (0:30 or 11:30, depending on the family).
     */
    public void addMembrane() {
        mQueue.add(APPUtils.addMembrane(context, mac, 5));
    }

    /**
     * Every branch first checks the device name in DevicesFragment.devicesBean to choose the frame
     * and tables, then updates model, speedGear and the UI. Gear and row changes are written only
     * while isRun is set, except in the third family's massage row.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_action:
                // First family: starting sets index 3 to 1, resets the gear and shows the stop
                // label. Checking cbMusic starts playback through its listener, and notify is
                // requested after the write.
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    // This index uses the current gear, but the start path overwrites index 2 with
                    // the gear-0 column, so it only matters for the stop write.
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    if (!isRun) {
                        newBytes[3] = 1;
                        speedGear = 0;
                        isRun = true;
                        DevicesFragment.isRun = true;
                        newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][0];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                        cbMusic.setChecked(true);
                        tv_action.setText(getString(R.string.stopPause));
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        BluetoothManage.getInstance().notify(bleDevice, "", "", 5);
                    } else {
                        newBytes[3] = 0;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        DevicesFragment.isRun = false;
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                        cbMusic.setChecked(false);
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }

                } else {
                    // Second family (the Fmix name or the first condition's names): each start or
                    // stop tap forces model 0. A further name check picks SIMO_F_BYTES21 or
                    // SIMO_BYTES21 for the gear byte.
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        model = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        if (!isRun) {
                            bytes[5] = 1;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.SIMO_MODEL21[model];
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            tv_action.setText(getString(R.string.stopPause));
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            bytes[5] = 0;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }

                    }else {
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        if (!isRun) {
                            bytes[5] = 1;
                            speedGear = 0;
                            isRun = true;
                            DevicesFragment.isRun = true;
                            bytes[9] = CustomConstants.SIMO_MODEL[model];
                            bytes[8] = CustomConstants.SIMO_BYTES[model][0];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_guan));
                            cbMusic.setChecked(true);
                            tv_action.setText(getString(R.string.stopPause));
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            bytes[5] = 0;
                            DevicesFragment.isRun = false;
                            isRun = false;
                            tv_action.setText(getString(R.string.action));
                            ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));
                            cbMusic.setChecked(false);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }

                }

                break;
            // At gear 0 the tap does nothing. Otherwise the gear drops by one and the label
            // updates. While stopped only the frame and label change, and a later start tap resets
            // the gear to 0 anyway.
            case R.id.iv_jian:
                if (speedGear == 0) {

                } else {
                    speedGear = (speedGear - 1);
                    if (speedGear < 0) {
                        speedGear = 15;
                    }
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    }else {
                        if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                                || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }else {
                            bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    }

                }
                break;
            // At gear 15 the tap does nothing, so the gear stops at the top. For example, 14
            // becomes 15 and 15 stays 15.
            case R.id.iv_jia:
                if (speedGear == 15) {

                } else {
                    speedGear = (speedGear + 1) % 16;
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                        newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                        }
                    }else {
                        if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                                || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                            bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }else {
                            bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                            if (isRun) {
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }
                    }

                }
                break;
            // Row mapping per family: the first family uses model 1, the second 0, the third 1.
            // Each resets the gear to 0 and writes only while running.
            case R.id.rl_rufang:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }else {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }

                }

                // Exactly one selection marker is visible after each row tap.
                ivXuanzeRufang.setVisibility(View.VISIBLE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Row mapping per family: the first family uses model 2, the second 1, the third 2.
            // The gear resets to 0.
            case R.id.rl_shutong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 2;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 1;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }

                }

                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.VISIBLE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Row mapping per family: the first family uses model 3, the second 2, the third 0.
            // The gear resets to 0.
            case R.id.rl_maichong:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 3;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 2;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }else {
                        isHunhe = false;
                        model = 0;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL[model];
                        bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    }

                }
                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.VISIBLE);
                ivXuanzeAnmo.setVisibility(View.GONE);
                break;
            // Row mapping: the first family uses model 1, the second 3. The third family enters
            // the mixed mode below.
            case R.id.rl_anmo:
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    isHunhe = false;
                    model = 1;
                    speedGear = 0;
                    newBytes[0] = (byte) 0xE1;
                    newBytes[1] = CustomConstants.NEW_MIANMO_MODEL[model];
                    newBytes[2] = CustomConstants.NEW_MIANMO_BYTES[model][speedGear];
                    String format = String.format(getString(R.string.dangwei), speedGear + 1);
                    tvDangwei.setText(format);
                    if (isRun) {
                        BluetoothManage.getInstance().write(bleDevice, "", "", newBytes);
                    }
                } else {
                    if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")
                            || DevicesFragment.devicesBean.getDName().equals("Fmix")) {
                        isHunhe = false;
                        model = 3;
                        speedGear = 0;
                        bytes[9] = CustomConstants.SIMO_MODEL21[model];
                        bytes[8] = DevicesFragment.devicesBean.getDName().equals("") ? CustomConstants.SIMO_F_BYTES21[model][speedGear] : CustomConstants.SIMO_BYTES21[model][speedGear];
                        String format = String.format(getString(R.string.dangwei), speedGear + 1);
                        tvDangwei.setText(format);
                        if (isRun) {
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else {
                        // Mixed mode sets isHunhe and writes even while stopped. In that case the
                        // frame carries model 1, gear 0 and whatever run byte index 5 holds.
                        isHunhe = true;
                        if (!isRun) {
                            model = 1;
                            speedGear = 0;
                            bytes[9] = CustomConstants.SIMO_MODEL[model];
                            bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                            String format = String.format(getString(R.string.dangwei), speedGear + 1);
                            tvDangwei.setText(format);
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        } else {
                            // While running, the remaining minute picks the phase. Minutes 8–11
                            // select model 1 and reset the gear; 4–7 select model 0 and reset the
                            // gear; below 4 select model 1 and keep the gear. At 12 or more
                            // nothing is written. For example, 05:20 left gives model 0.
                            if (minute < 12 && minute >= 8) {
                                model = 1;
                                speedGear = 0;
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                String format = String.format(getString(R.string.dangwei), speedGear + 1);
                                tvDangwei.setText(format);
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                            if (minute < 8 && minute >= 4) {
                                model = 0;
                                speedGear = 0;
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                String format = String.format(getString(R.string.dangwei), speedGear + 1);
                                tvDangwei.setText(format);
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                            if (minute < 4) {
                                model = 1;
                                bytes[9] = CustomConstants.SIMO_MODEL[model];
                                bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                                String format = String.format(getString(R.string.dangwei), speedGear + 1);
                                tvDangwei.setText(format);
                                BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                            }
                        }

                    }

                }

                ivXuanzeRufang.setVisibility(View.GONE);
                ivXuanzeShutong.setVisibility(View.GONE);
                ivXuanzeDaoru.setVisibility(View.GONE);
                ivXuanzeAnmo.setVisibility(View.VISIBLE);


                break;
        }
    }

    /**
     * Sticky, so the last posted ConnectBus is replayed when this fragment registers. state
     * changes at once, but the label changes one second later through the Handler. A failure also
     * clears isRun immediately.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {
        state = connectBus.getState();
        switch (state) {
            case 0: //连接失败
                isRun = false;
                handler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1: //连接中
                handler.sendEmptyMessageDelayed(1, 1000);
                break;
            case 2: //已连接
                handler.sendEmptyMessageDelayed(2, 1000);
                // Only type-5 connections with a device update bleDevice and request indications
                // for it.
                if (connectBus.getType() == 5) {
                    bleDevice = connectBus.getBleDevice();
                    if (bleDevice != null) {
                        BluetoothManage.getInstance().indicate(bleDevice, "", "", 5);
                    }
                }
                break;
            case 3://断开连接
                handler.sendEmptyMessageDelayed(3, 1000);
                break;
        }
    }

    /**
     * Runs before onCreateView, so mac, state and connectBus are ready for initView. Without
     * arguments they keep their defaults, and mac stays null.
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

    /**
     * When a DelDeviceBus event is posted, background music is paused if it is playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
    }

    /**
     * Pairs with the guarded register in onCreateView, so the fragment receives events until it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stops pending Volley requests and pauses music before the view is torn down. A later
     * onCreateView builds a new queue.
     */
    @Override
    public void onDestroyView() {
        mQueue.stop();
        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
            VoicePlayer.getVoicePlayer(context).pause();
        }
        super.onDestroyView();
    }

    /**
     * Handles only type-5 notifications and logs the raw bytes. The two decoders below differ in
     * layout and in the remaining time that ends a session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndicateBus(IndicateBus indicateBus) {
        if (indicateBus.getType() == 5) { //通信类型
            byte[] characteristicChanged = indicateBus.getCharacteristicChanged();
            Log.e(TAG,Arrays.toString(characteristicChanged));
            if (characteristicChanged != null) {
                // First family layout: byte 4 is an unsigned battery level. Icon ranges are 0–2,
                // 3–5, 6–8 and 9; above 9 the previous icon stays.
                if (DevicesFragment.devicesBean.getDName().equals("") || DevicesFragment.devicesBean.getDName().equals("")) {
                    int battery = characteristicChanged[4] & 0xff;
                    if (battery <= 2) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (battery > 2 && battery <= 5) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (battery > 5 && battery <= 8) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (battery > 8 && battery <= 9) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    // Bytes 5 and 6 form a big-endian count. For example, 2 and 208 give 2*256+208
                    // = 720 seconds, which is 12:00.
                    int last = (characteristicChanged[5] & 0xff) * 256 + (characteristicChanged[6] & 0xff); //剩余总计时间 秒
                    // The byte cast holds minute values only up to 127. Larger counts wrap to
                    // negative values.
                    minute = (byte) (last / 60);
                    second = (byte) (last % 60);
                    byte temperature = characteristicChanged[3];

                    TextPrefixHelper.setPrefixedText(battery, "", tvDianlang);

                    // Single digits are zero-padded. For example, minute 5 and second 7 display as
                    // "05" and "07".
                    TextJoinHelper.setJoinedText((minute < 10 ? ("0" + minute) : ("" + minute)), "", (second < 10 ? ("0" + second) : ("" + second)), tvDingshi);
                    // In this family, 0:01 marks the device as running, 0:30 triggers the membrane
                    // upload, and 11:59 ends the session.
                    if (minute == 0 && second == 1) {
                        isRun = true;
                    }
                    if (minute == 0 && second == 30) {
                        addMembrane();
                    }

                    // The session-end check matches one exact second. If no notification arrives
                    // at 11:59, no record is saved and SuccessActivity is not shown.
                    if (minute == 11 && second == 59) {
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));

                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        createDevData();
                        // isInsert comes from createDevData: a same-day row is updated and any
                        // other row is inserted.
                        if (!isInsert) {
                            daoSession.update(deviceDataBean);
                        } else {
                            daoSession.insert(deviceDataBean);
                        }

                        SuccessActivity.launch(context, deviceDataBean);

                    }
                } else {
                    // Other families: bytes 8 and 9 carry minute and second directly, and byte 15
                    // is a signed battery reading.
                    minute = characteristicChanged[8];
                    second = characteristicChanged[9];
                    byte battery = characteristicChanged[15];
                    // battery value capped at 41, scaled to a percentage
                    int power = (int) (((battery > 41 ? (byte) 41 : battery) / 10.0 - 3.3) / 0.8 * 100.0);
                    if (power <= 25) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_1);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (power > 25 && power <= 50) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_2);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (power > 50 && power <= 75) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_3);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    if (power > 75 && power <= 100) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.icon_dian_4);
                        int dotdp = DensityUtils.sp2px(context, 20);
                        drawable.setBounds(0, 0, dotdp, dotdp);
                        tvDianlang.setCompoundDrawables(drawable, null, null, null);
                    }
                    TextPrefixHelper.setPrefixedText(power, "", tvDianlang);

                    TextJoinHelper.setJoinedText((minute < 10 ? ("0" + minute) : ("" + minute)), "", (second < 10 ? ("0" + second) : ("" + second)), tvDingshi);
                    // Any notification with minute 12 sets the local running flag. 11:30 triggers
                    // the membrane upload.
                    if (minute == 12) {
                        isRun = true;
                    }
                    if (minute == 11 && second == 30) {
                        addMembrane();
                    }

                    // Mixed-mode schedule: at 7:59 the model changes to 1 and at 3:59 to 0,
                    // keeping the current gear. Without isHunhe these seconds change nothing.
                    if (minute == 7 && second == 59) {
                        if (isHunhe) {
                            model = 1;
                            bytes[9] = CustomConstants.SIMO_MODEL[model];
                            bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else if (minute == 3 && second == 59) {
                        if (isHunhe) {
                            model = 0;
                            bytes[9] = CustomConstants.SIMO_MODEL[model];
                            bytes[8] = CustomConstants.SIMO_BYTES[model][speedGear];
                            BluetoothManage.getInstance().write(bleDevice, "", "", bytes);
                        }
                    } else if (minute == 0 && second == 1) {
                        DevicesFragment.isRun = false;
                        isRun = false;
                        tv_action.setText(getString(R.string.action));
                        ivAction.setImageDrawable(context.getDrawable(R.mipmap.btn_kai));

                        if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                            VoicePlayer.getVoicePlayer(context).pause();
                            VoicePlayer.getVoicePlayer(context).stop();
                        }
                        cbMusic.setChecked(false);
                        createDevData();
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


}
