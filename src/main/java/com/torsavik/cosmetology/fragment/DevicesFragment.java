/*
 * Shows the user's saved devices as pages of a view pager and keeps a Bluetooth connection to the
 * chosen one. onCreateView registers for EventBus, shows the terms dialog until it has been
 * accepted, registers a broadcast receiver and wires the views. onResume and the device-change
 * events then call initData, which reloads the device rows, picks the current device, starts
 * connecting to it and rebuilds one page per device. Connection events update static flags and
 * save the last connected MAC and type in SPUtils, which the next initData reads back. A handler
 * message, posted when the adapter turns on or a connection event has state 3, runs scanBle, which
 * filters by advertised name and connects when a scanned MAC is part of the current device's MAC
 * field.
 */
package com.torsavik.cosmetology.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.TestTz;
import com.torsavik.cosmetology.activity.AddDeviceActivity;
import com.torsavik.cosmetology.activity.ChartActivity;
import com.torsavik.cosmetology.adapter.FragemntViewPagerFragmentAdapter;
import com.torsavik.cosmetology.base.HomeDevicesAdapter;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.ConnectBus;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DelDeviceBus;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.bean.SendDeviceBean;
import com.torsavik.cosmetology.bluetooth.BluetoothManage;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.AnimUtil;
import com.torsavik.cosmetology.utils.DensityUtils;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;
import com.torsavik.cosmetology.view.MyViewPager;
import com.torsavik.cosmetology.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both the pager page list and the popup list are built from mList, so position i means the same
 * device in both.
 */
public class DevicesFragment extends Fragment {

    private View view;
    private MyViewPager devicesViewpager;
    private PopupWindow mPopupWindow;
    private TextView btnDevices;

    private ImageView ivAddDevice, iv_chart;
    private Button btnAddDevices;
    private ImageView iv_xiala;
    /**
     * Window alpha written by the dim animation; it moves between START_ALPHA and END_ALPHA.
     */
    private float bgAlpha = 1f;
    /**
     * Flipped at the end of each dim animation, so successive toggleBright calls alternate between
     * dimming and restoring.
     */
    private boolean bright = false;
    private AnimUtil animUtil;
    /**
     * Length in milliseconds of one dim or restore animation.
     */
    private static final long DURATION = 500;
    /**
     * Lowest window alpha reached while the device popup is open.
     */
    private static final float START_ALPHA = 0.7f;
    private static final float END_ALPHA = 1f;
    private FragmentManager mFragmentManager;
    /**
     * Holds the DAO rows in query order. It is cleared and refilled in place, never replaced, so
     * the object handed to the popup adapter stays the same list.
     */
    private List<DevicesBean> mList = new ArrayList<>();
    private DaoSession daoSession;
    private BluetoothStateBroadcastReceive mReceive;
    private RelativeLayout rl_no_devices;

    /**
     * A ConnectBus is appended for each connection event with state 2. The list is cleared when a
     * device is deleted, and when a device of any type other than 3 is chosen through
     * SendDeviceBean.
     */
    public ArrayList<ConnectBus> connectBleList = new ArrayList<>();
    /**
     * The device whose page is current. It is static, so it outlives this fragment instance, and
     * it is null when there are no saved devices.
     */
    public static DevicesBean devicesBean;
    /**
     * Set true by connection states 2 and 1, and false by states 0 and 3.
     */
    public static boolean isConnecting = false;
    /**
     * True only after a state 2 event. Deleting a device also clears it, and while it is true
     * initData does not start new connections.
     */
    public static boolean isConnect = false;
    /**
     * The last connection state received. Every page built afterwards gets it as its "state"
     * argument.
     */
    private int state;
    /**
     * Dismissed here on connection states 2 and 0 if it is not null. This class never assigns it.
     */
    public static LoadingDialog loadingDialog;
    /**
     * True from the start of a scan until its onScanFinished callback runs.
     */
    public static boolean isScan = false;
    /**
     * Read by the screen-on branch of the receiver. Every connection event sets it false.
     */
    public static boolean isRun = false;
    private Context context;

    Activity mActivity;
    Dialog clauseDialog;
    /**
     * Checked state of the first box in the terms dialog.
     */
    boolean yhxyChecked = false;
    /**
     * Checked state of the second box in the terms dialog. Submitting requires both this flag and
     * yhxyChecked.
     */
    boolean yszcChecked = false;
    int userYear = 0;

    public static DevicesFragment newInstance() {
        return new DevicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept because initView, initData and lubo all look up children from
        // it.
        view = inflater.inflate(R.layout.fragment_devices, container, false);
        // Paired with the unregister in onDestroy. A view made again while the fragment lives on
        // finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Used by initData to read every saved device row.
        daoSession = MyApplication.getInstance().getDaoInstant();
        // The pager adapter uses the child manager, so the device pages belong to this fragment
        // and not to the activity.
        mFragmentManager = getChildFragmentManager();
        animUtil = new AnimUtil();
        mActivity = getActivity();
        context = getActivity();
        // The helper is set up with the "agreed" store before getData reads from it.
        SharedPreferencesUtil.getInstance(context, "agreed");
        // The dialog keeps appearing on each view creation until the submit handler stores the
        // Integer 1 under "agreed".
        if (!SharedPreferencesUtil.getData("agreed", 0).equals(1)) {
            showClauseDialog();
        }
        // Only the receiver and the views are set up here. The first initData runs from onResume,
        // after initView has found the views it needs.
        registerBluetoothReceiver();
        initView();
        return view;
    }

    /**
     * Builds the terms dialog with a web view of a local page, two checkboxes, a submit button and
     * a cancel button. Accepting persists the agreement, and cancelling closes the host activity.
     */
    private void showClauseDialog() {
        View mDialogView = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_clause, null);
        // clauseDialog is never reset to null, so one fragment instance shows this dialog at most
        // once.
        if (clauseDialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(mDialogView);
        // builder.show() creates the window, so the window attributes are only available after
        // this call.
        clauseDialog = builder.show();
        WindowManager.LayoutParams p = clauseDialog.getWindow().getAttributes();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Integer division truncates before Math.round runs. For example, a width of 1080 gives
        // 9720 / 10 = 972 px, and a height of 2340 gives 2106 px.
        p.width = Math.round((screenWidth * 9 / 10));
        p.height = Math.round((screenHeight * 9 / 10));
        clauseDialog.getWindow().setAttributes(p);
        clauseDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        WebView webView = mDialogView.findViewById(R.id.webUserView);
        String local = APPUtils.getLanguage(getContext());
        // Any language code other than "zh" loads the English page.
        if (local.equals("zh")) {
            webView.loadUrl("file:////android_asset/ys_yhxy.html");
        } else {
            webView.loadUrl("file:////android_asset/ys_yhxy_en.html");
        }
        CheckBox mCheckBox = mDialogView.findViewById(R.id.checkBox);
        CheckBox mCheckBox2 = mDialogView.findViewById(R.id.checkBox2);
        Button mButtonSubmit = mDialogView.findViewById(R.id.clause_submit);
        Button mButtonCancel = mDialogView.findViewById(R.id.clause_cancel);

        // Both boxes start unchecked, so the agreement must be ticked again each time the dialog
        // opens.
        mCheckBox.setChecked(false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the flag decides whether submit is allowed; the colour calls below do not
                // affect it.
                yhxyChecked = isChecked;
                if (isChecked) {
                    mCheckBox.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                } else {
                    mCheckBox.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });

        mCheckBox2.setChecked(false);
        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                yszcChecked = isChecked;
                if (isChecked) {
                    mCheckBox2.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    // Submit gets its click listener only once the second box has been ticked.
                    // Before that, tapping submit does nothing. Each later tick installs a new
                    // listener in place of the old one.
                    mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both flags are read at click time, so unticking either box after the
                            // listener exists makes the click do nothing.
                            if (yhxyChecked && yszcChecked) {
                                // Storing 1 makes the check in onCreateView skip the dialog from
                                // now on.
                                SharedPreferencesUtil.putData("agreed", 1);
                                clauseDialog.dismiss();
                                clauseDialog.cancel();
                            }
                        }
                    });
                } else {
                    mCheckBox.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining pops the back stack, closes the dialog and finishes the host activity,
                // so the app cannot be used without agreeing.
                getFragmentManager().popBackStack();
                clauseDialog.dismiss();
                mActivity.finish();
            }
        });
        clauseDialog.show();
    }

    /**
     * Rebuilds the whole screen from the database. It selects the current device, connects to it
     * unless a connection is already up, creates one page per device and shows the selected page.
     * It uses views found in initView, so initView must run first.
     */
    private void initData() {
        System.out.println("------------进入这里-----------");
        int currentIndex;
        List<DevicesBean> daoList;
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // The list is cleared and refilled instead of reassigned, so the popup adapter sees the
        // fresh rows.
        mList.clear();
        daoList = daoSession.queryBuilder(DevicesBean.class).list();
        System.out.println("daolist" + daoList.size());
        mList.addAll(daoList);
        // The dropdown arrow shows only with two or more devices, matching the size > 1 check in
        // both popup click handlers.
        if (mList.size() <= 1) {
            iv_xiala.setVisibility(View.GONE);
        } else {
            iv_xiala.setVisibility(View.VISIBLE);
        }
        if (mList != null && mList.size() != 0) {
            // These keys are written by onConnectBle on state 2, so they name the device that last
            // connected successfully.
            String address = (String) SPUtils.get(context, "KEY_DEVICE_MAC", "");
            int type = (int) SPUtils.get(context, "KEY_DEVICE_TYPE", 0);
            // No saved connection yet: the first row becomes current.
            if (address == null || address.equals("")) {
                currentIndex = 0;
                devicesBean = mList.get(currentIndex);
                rl_no_devices.setVisibility(View.GONE);
                devicesViewpager.setVisibility(View.VISIBLE);
                btnDevices.setText(devicesBean.getDeviceName());
                if (!isConnect) {
                    // One MAC field can hold several addresses joined by "@". For example, "A@B"
                    // splits into ["A", "B"], and connectBle is called once for each.
                    String[] strings = devicesBean.getDeviceMac().split("@");
                    for (int i = 0; i < strings.length; i++) {
                        BluetoothManage.getInstance().connectBle(strings[i], devicesBean.getDeviceType());
                    }
                }
            } else {
                // The first row is chosen as a default before the search below runs.
                currentIndex = 0;
                devicesBean = mList.get(currentIndex);
                rl_no_devices.setVisibility(View.GONE);
                devicesViewpager.setVisibility(View.VISIBLE);
                btnDevices.setText(devicesBean.getDeviceName());
                for (int j = 0; j < mList.size(); j++) {
                    DevicesBean bean = mList.get(j);
                    // The stored MAC is matched with contains() because one entry's MAC field may
                    // hold several addresses joined by "@", and the type must match as well. The
                    // loop does not stop at a hit, so if several entries match, the last one
                    // becomes current. If none matches (the stored MAC's device was deleted), the
                    // first entry set above stays current, unconnected.
                    if (bean.getDeviceMac().contains(address) && type == bean.getDeviceType()) {
                        devicesBean = bean;
                        rl_no_devices.setVisibility(View.GONE);
                        devicesViewpager.setVisibility(View.VISIBLE);
                        btnDevices.setText(bean.getDeviceName());
                        if (!isConnect) {
                            String[] strings = bean.getDeviceMac().split("@");
                            for (int k = 0; k < strings.length; k++) {
                                BluetoothManage.getInstance().connectBle(strings[k], bean.getDeviceType());
                            }
                        }
                        // The pager opens on the matched device instead of page 0.
                        currentIndex = j;
                    }
                }
            }
            // Pages are added in mList order, so page i shows row i. A type outside 0–15 adds no
            // page, and the pages after it would then sit one index lower than their rows.
            for (int i = 0; i < mList.size(); i++) {
                DevicesBean bean = mList.get(i);
                switch (bean.getDeviceType()) {
                    case 0:
                        MaskFragment maskFragment = new MaskFragment();
                        Bundle maskBundle = new Bundle();
                        // Pages for single-device types get the first recorded connection, or null
                        // when there is none. The same entry goes to every page.
                        if (connectBleList.size() > 0) {
                            maskBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            maskBundle.putParcelable("connectBus", null);
                        }
                        maskBundle.putInt("state", state);
                        maskBundle.putString("mac", bean.getDeviceMac());
                        maskFragment.setArguments(maskBundle);
                        fragmentList.add(maskFragment);
                        // lubo is called once per page added, so each page restarts the scrolling
                        // notice.
                        lubo();

                        break;
                    case 1:
                        PleuraFragment pleuraFragment = new PleuraFragment();
                        Bundle pleuraBundle = new Bundle();
                        pleuraBundle.putInt("state", state);
                        pleuraBundle.putString("mac", bean.getDeviceMac());
                        if (connectBleList.size() > 0) {
                            pleuraBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            pleuraBundle.putParcelable("connectBus", null);
                        }

                        pleuraFragment.setArguments(pleuraBundle);
                        fragmentList.add(pleuraFragment);
                        lubo();

                        break;
                    case 2:
                        PeritoneumFragment peritoneumFragment = new PeritoneumFragment();
                        Bundle peritoneumBundle = new Bundle();
                        peritoneumBundle.putInt("state", state);
                        peritoneumBundle.putString("mac", bean.getDeviceMac());
                        if (connectBleList.size() > 0) {
                            peritoneumBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            peritoneumBundle.putParcelable("connectBus", null);
                        }
                        peritoneumFragment.setArguments(peritoneumBundle);
                        fragmentList.add(peritoneumFragment);
                        lubo();
                        break;

                    case 3:
                        ChestStickerFragment chestStickerFragment = new ChestStickerFragment();
                        Bundle chestStickerBundle = new Bundle();
                        chestStickerBundle.putInt("state", state);
                        chestStickerBundle.putString("mac", bean.getDeviceMac());
                        // Type 3 pages get the whole connection list. onSendDeviceBean leaves that
                        // list in place when the chosen device is type 3.
                        chestStickerBundle.putParcelableArrayList("connectBus", connectBleList);
                        chestStickerFragment.setArguments(chestStickerBundle);
                        fragmentList.add(chestStickerFragment);
                        lubo();
                        break;
                    case 4:
                        EyeMaskFragment eyeMaskFragment = new EyeMaskFragment();
                        Bundle eyeMaskBundle = new Bundle();
                        if (connectBleList.size() > 0) {
                            eyeMaskBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            eyeMaskBundle.putParcelable("connectBus", null);
                        }
                        eyeMaskBundle.putInt("state", state);
                        eyeMaskBundle.putString("mac", bean.getDeviceMac());
                        eyeMaskFragment.setArguments(eyeMaskBundle);
                        fragmentList.add(eyeMaskFragment);
                        lubo();
                        break;
                    case 5:
                        PrivateFilmFragment privateFilmFragment = new PrivateFilmFragment();
                        Bundle privateFilmBundle = new Bundle();
                        if (connectBleList.size() > 0) {
                            privateFilmBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            privateFilmBundle.putParcelable("connectBus", null);
                        }
                        privateFilmBundle.putInt("state", state);
                        privateFilmBundle.putString("mac", bean.getDeviceMac());
                        privateFilmFragment.setArguments(privateFilmBundle);
                        fragmentList.add(privateFilmFragment);
                        lubo();
                        break;
                    case 6:
                        ShoulderNeckFragment shoulderNeckFragment = new ShoulderNeckFragment();
                        Bundle neckBundle = new Bundle();
                        if (connectBleList.size() > 0) {
                            neckBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            neckBundle.putParcelable("connectBus", null);
                        }
                        neckBundle.putInt("state", state);
                        neckBundle.putString("mac", bean.getDeviceMac());
                        shoulderNeckFragment.setArguments(neckBundle);
                        fragmentList.add(shoulderNeckFragment);
                        lubo();
                        break;
                    case 7:
                        WaistFilmFragment waistFilmFragment = new WaistFilmFragment();
                        Bundle waistFilmBundle = new Bundle();
                        if (connectBleList.size() > 0) {
                            waistFilmBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            waistFilmBundle.putParcelable("connectBus", null);
                        }
                        waistFilmBundle.putInt("state", state);
                        waistFilmBundle.putString("mac", bean.getDeviceMac());
                        waistFilmFragment.setArguments(waistFilmBundle);
                        fragmentList.add(waistFilmFragment);
                        lubo();
                        break;
                    case 8:
                        HipMaskFragment hipMaskFragment = new HipMaskFragment();
                        Bundle hipMaskBundle = new Bundle();
                        if (connectBleList.size() > 0) {
                            hipMaskBundle.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            hipMaskBundle.putParcelable("connectBus", null);
                        }
                        hipMaskBundle.putInt("state", state);
                        hipMaskBundle.putString("mac", bean.getDeviceMac());
                        hipMaskFragment.setArguments(hipMaskBundle);
                        fragmentList.add(hipMaskFragment);
                        lubo();
                        break;
                    case 9:
                        ShapingPantsFragment shapingPantsFragment = new ShapingPantsFragment();
                        Bundle shaping_pants = new Bundle();
                        if (connectBleList.size() > 0) {
                            shaping_pants.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            shaping_pants.putParcelable("connectBus", null);
                        }
                        shaping_pants.putInt("state", state);
                        shaping_pants.putString("mac", bean.getDeviceMac());
                        shapingPantsFragment.setArguments(shaping_pants);
                        fragmentList.add(shapingPantsFragment);
                        lubo();
                        break;
                    case 10:
                        BeautyBraFragment beautyBraFragment = new BeautyBraFragment();
                        Bundle beauty_bra = new Bundle();
                        if (connectBleList.size() > 0) {
                            beauty_bra.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            beauty_bra.putParcelable("connectBus", null);
                        }
                        beauty_bra.putInt("state", state);
                        beauty_bra.putString("mac", bean.getDeviceMac());
                        beautyBraFragment.setArguments(beauty_bra);
                        fragmentList.add(beautyBraFragment);
                        lubo();
                        break;
                    case 11:
                        UnderwearFragment underwearFragment = new UnderwearFragment();
                        Bundle underwear = new Bundle();
                        if (connectBleList.size() > 0) {
                            underwear.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            underwear.putParcelable("connectBus", null);
                        }
                        underwear.putInt("state", state);
                        underwear.putString("mac", bean.getDeviceMac());
                        underwearFragment.setArguments(underwear);
                        fragmentList.add(underwearFragment);
                        lubo();
                        break;
                    case 12:
                        MagicBeltFragment magicBeltFragment = new MagicBeltFragment();
                        Bundle magic_belt = new Bundle();
                        if (connectBleList.size() > 0) {
                            magic_belt.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            magic_belt.putParcelable("connectBus", null);
                        }
                        magic_belt.putInt("state", state);
                        magic_belt.putString("mac", bean.getDeviceMac());
                        magicBeltFragment.setArguments(magic_belt);
                        fragmentList.add(magicBeltFragment);
                        lubo();
                        break;
                    case 13:
                        KneeMembraneFragment kneeMembraneFragment = new KneeMembraneFragment();
                        Bundle knee_membrane = new Bundle();
                        if (connectBleList.size() > 0) {
                            knee_membrane.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            knee_membrane.putParcelable("connectBus", null);
                        }
                        knee_membrane.putInt("state", state);
                        knee_membrane.putString("mac", bean.getDeviceMac());
                        kneeMembraneFragment.setArguments(knee_membrane);
                        fragmentList.add(kneeMembraneFragment);
                        lubo();
                        break;
                    case 14:
                        FootMaskFragment footMaskFragment = new FootMaskFragment();
                        Bundle foot_mask = new Bundle();
                        if (connectBleList.size() > 0) {
                            foot_mask.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            foot_mask.putParcelable("connectBus", null);
                        }
                        foot_mask.putInt("state", state);
                        foot_mask.putString("mac", bean.getDeviceMac());
                        footMaskFragment.setArguments(foot_mask);
                        fragmentList.add(footMaskFragment);
                        lubo();
                        break;
                    case 15:
                        DigitalTherapyFragment digitalTherapyFragment = new DigitalTherapyFragment();
                        Bundle digital_therapy = new Bundle();
                        if (connectBleList.size() > 0) {
                            digital_therapy.putParcelable("connectBus", connectBleList.get(0));
                        } else {
                            digital_therapy.putParcelable("connectBus", null);
                        }
                        digital_therapy.putInt("state", state);
                        digital_therapy.putString("mac", bean.getDeviceMac());
                        digitalTherapyFragment.setArguments(digital_therapy);
                        fragmentList.add(digitalTherapyFragment);
                        lubo();
                        break;
                }
            }
            // Only type 3 hides the chart icon, and types 0–15 other than 3 show it. Any other
            // type leaves the icon as it was.
            switch (devicesBean.getDeviceType()) {
                case 0:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    iv_chart.setVisibility(View.GONE);
                    break;
                case 4:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 13:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
                case 15:
                    iv_chart.setVisibility(View.VISIBLE);
                    break;
            }
            // A new adapter and a new set of page fragments are made on every call, including each
            // onResume.
            FragemntViewPagerFragmentAdapter adapter = new FragemntViewPagerFragmentAdapter(mFragmentManager, fragmentList);
            //绑定适配器
            devicesViewpager.setAdapter(adapter);
            devicesViewpager.setCurrentItem(currentIndex);
        } else {
            // No devices: the empty-state layout replaces the pager, the title falls back to the
            // app name, and devicesBean becomes null. After that the chart click and scanBle do
            // nothing.
            rl_no_devices.setVisibility(View.VISIBLE);
            devicesViewpager.setVisibility(View.INVISIBLE);
            iv_chart.setVisibility(View.GONE);
            btnDevices.setText(getString(R.string.app_name));
            devicesBean = null;
        }
    }

    /**
     * Finds the views and attaches their click handlers. It runs once per view creation, and
     * initData depends on the fields it sets.
     */
    private void initView() {
        // A single popup instance is reused for the life of the view; showPop only replaces its
        // content.
        mPopupWindow = new PopupWindow(getContext());
        iv_chart = view.findViewById(R.id.iv_chart);
        iv_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no current device, tapping the chart icon does nothing.
                if (devicesBean != null) {
                    ChartActivity.launch(context, devicesBean.getDeviceMac(), devicesBean.getDeviceType());
                }
            }
        });
        btnDevices = view.findViewById(R.id.btn_devices);
        rl_no_devices = view.findViewById(R.id.rl_no_devices);
        devicesViewpager = view.findViewById(R.id.devices_viewpager);
        // The arrow and the title button behave the same way. Each opens the device list and
        // starts the dim animation, but only when there are at least two devices.
        view.findViewById(R.id.iv_xiala).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList != null && mList.size() > 1) {
                    showPop();
                    toggleBright();
                }
            }
        });
        btnDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList != null && mList.size() > 1) {
                    showPop();
                    toggleBright();
                }

            }
        });

        // This field is set here, after the listener above was attached through its own lookup.
        // initData uses it to show or hide the arrow.
        iv_xiala = view.findViewById(R.id.iv_xiala);
        ivAddDevice = view.findViewById(R.id.iv_add_device);
        ivAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-device screen. On return, onResume runs initData, which reloads
                // the list.
                AddDeviceActivity.launch(getContext());
            }
        });
        btnAddDevices = view.findViewById(R.id.btn_add_devices);
        btnAddDevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AddDeviceActivity.launch(getContext());
            }
        });
    }

    /**
     * Refills the shared popup with a fresh list of devices and shows it under the title button.
     * Choosing a different device disconnects the current one and connects to the chosen one.
     */
    private void showPop() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_devices, null);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(DensityUtils.dp2px(context, 180));
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup gets a transparent background drawable. Together with the outside-touchable
        // and focusable settings, tapping outside the popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setAnimationStyle(R.style.pop_add);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 设置好参数之后再show;
        mPopupWindow.showAsDropDown(btnDevices, 0, 0);
        // Closing the popup calls toggleBright a second time, which reverses the dimming started
        // by the click that opened it.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggleBright();
            }
        });
        ListView listView = (ListView) mPopupWindow.getContentView().findViewById(R.id.listView1);
        listView.setAdapter(new HomeDevicesAdapter(getActivity(), mList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Devices are compared by their full MAC field. Picking the current device returns
                // early, which also skips the dismiss below, so the popup stays open.
                if (devicesBean.getDeviceMac().equals(mList.get(i).getDeviceMac())) {
                    return;
                } else {
                    // The old connection is dropped and audio is stopped before switching, so
                    // nothing carries over to the new device.
                    if (isConnect) {
                        BluetoothManage.getInstance().disConnect();
                    }
                    VoicePlayer.getVoicePlayer(context).stop();
                    devicesBean = mList.get(i);
                    if (devicesBean != null) {
                        btnDevices.setText(devicesBean.getDeviceName());
                        // The tapped row index doubles as the page index, because initData adds
                        // pages in mList order.
                        devicesViewpager.setCurrentItem(i);
                        // Every "@"-separated address of the chosen device gets its own connectBle
                        // call.
                        String[] strings = devicesBean.getDeviceMac().split("@");
                        for (int j = 0; j < strings.length; j++) {
                            BluetoothManage.getInstance().connectBle(strings[j], devicesBean.getDeviceType());
                        }
                    }

                }
                mPopupWindow.dismiss();
            }
        });
    }


    /**
     * Each call runs one 500 ms pass from 0.7 to 1. When bright is false, the alpha used is 1.7 −
     * progress, which falls from 1 to 0.7; for example, progress 0.8 gives 0.9. When bright is
     * true, the alpha follows progress back up to 1. The end listener then flips bright, so the
     * next call runs the other direction.
     */
    private void toggleBright() {
        // 三个参数分别为：起始值 结束值 时长，那么整个动画回调过来的值就是从0.7f--1f的
        animUtil.setValueAnimator(START_ALPHA, END_ALPHA, DURATION);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // 此处系统会根据上述三个值，计算每次回调的值是多少，我们根据这个值来更新透明度
                bgAlpha = bright ? progress : (START_ALPHA + END_ALPHA - progress);
                backgroundAlpha(bgAlpha);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                // 在一次动画结束的时候，翻转状态
                bright = !bright;
            }
        });
        animUtil.startAnimator();
    }

    /**
     * 此方法用于改变背景的透明度，从而达到“变暗”的效果
     */
    private void backgroundAlpha(float bgAlpha) {
        // The alpha is applied to the whole host activity window, not only this fragment's view.
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * Sticky delivery means the most recent ConnectBus is also handed over right after register in
     * onCreateView. The handler then runs on the main thread, so it can touch views and dialogs.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onConnectBle(ConnectBus connectBus) {

        // Stored before the switch so pages built by the next initData carry this state.
        state = connectBus.getState();

        switch (state) {
            // Records the connection and saves its MAC and type, so the next initData selects and
            // opens this device's page.
            case 2:
                isConnecting = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                isRun = false;
                isConnect = true;
                // Every state 2 event appends, so the list grows until a device change or deletion
                // clears it.
                connectBleList.add(connectBus);
                SPUtils.put(context, "KEY_DEVICE_MAC", connectBus.getBleDevice().getMac());
                SPUtils.put(context, "KEY_DEVICE_TYPE", connectBus.getType());
                break;
            // Audio is paused and the device is marked as not connected, while isConnecting stays
            // true.
            case 1:
                isConnecting = true;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                }
                isRun = false;
                isConnect = false;
                break;
            // Clears both connection flags, pauses audio and closes the loading dialog.
            case 0:
                isConnecting = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                isConnect = false;
                isRun = false;

                break;
            case 3:
                isConnecting = false;
                if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context).pause();
                }
                // Posts to the handler instead of calling scanBle directly, so the scan starts
                // after this event handler returns.
                handler.sendEmptyMessage(0);
                isConnect = false;
                isRun = false;

                break;
        }
    }

    /**
     * 设备通知更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendDeviceBean(SendDeviceBean sendDeviceBean) {
        devicesBean = sendDeviceBean.getDevicesBean();
        if (devicesBean.getDeviceType() != 3) {
            connectBleList.clear();
        }
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDeviceBus(DelDeviceBus delDeviceBus) {
        isConnect = false;
        connectBleList.clear();
        initData();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen, for example after AddDeviceActivity, so the pages
        // always match the database.
        initData();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver and EventBus registrations made in onCreateView.
        super.onDestroy();
        unregisterBluetoothReceiver();
        EventBus.getDefault().unregister(this);
    }

    //注册
    private void registerBluetoothReceiver() {
        if (mReceive == null) {
            mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intent.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        intent.addAction(Intent.ACTION_SCREEN_ON);
        intent.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(mReceive, intent);
    }

    /**
     * Only adapter STATE_ON and screen on and off lead to any action. All the other matched
     * actions fall through doing nothing.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:

                            break;
                        case BluetoothAdapter.STATE_ON:
                            // When Bluetooth comes on, the same handler used by connection state 3
                            // starts a new scan for the current device.
                            handler.sendEmptyMessage(0);

                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:

                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:

                    break;

                case Intent.ACTION_SCREEN_ON:
                    // Screen on resumes audio only when isRun is set.
                    if (isRun) {
                        VoicePlayer.getVoicePlayer(context).play();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Screen off pauses any audio that is playing.
                    if (VoicePlayer.getVoicePlayer(context).isPlaying()) {
                        VoicePlayer.getVoicePlayer(context).pause();
                    }
                    break;
            }
        }
    }

    /**
     * 取消注册
     */
    private void unregisterBluetoothReceiver() {
        // The null check and reset make a second call do nothing, so the receiver is never
        // unregistered twice.
        if (mReceive != null) {
            getActivity().unregisterReceiver(mReceive);
            mReceive = null;
        }
    }

    /**
     * Shows the notice bar with text from TestTz.getNot_scr(), plays the scroll_left animation
     * once and hides the bar when the animation ends.
     */
    private void lubo() {
        LinearLayout llNotice = view.findViewById(R.id.ll_roll_container);
        TextView tvContent = view.findViewById(R.id.tv_roll_text);

        llNotice.setVisibility(View.VISIBLE);
        tvContent.setText(TestTz.getNot_scr());
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scroll_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llNotice.setVisibility(View.GONE);
                llNotice.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        llNotice.startAnimation(animation);
    }

    /**
     * Any message runs scanBle, whatever its what value. The no-argument Handler binds to the
     * looper of the thread that creates the fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scanBle();
        }
    };

    /**
     * Sets an advertised-name filter according to the current device's type, then scans. The first
     * scanned device whose MAC appears in the current MAC field stops the scan and is connected.
     * Nothing happens when there is no current device.
     */
    private void scanBle() {
        if (devicesBean != null) {
            if (devicesBean.getDeviceType() == 0) {
                // Each type has its own name list, and some lists repeat across types; 9 through
                // 12 share one. A type outside 0–15 sets no filter here before the scan starts.
                String[] scanName = {"ZNMM", "ZNMM-F", "YYLX888", "ZZYM", "ZNYM", "WISCHA EM", "WISCHA FM"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 1) {
                String[] scanName = {"DFSF-F", "DMK28", "VM", "ZZFM", "ZZSM", "ZNXM", "WISCHA AM", " WISCHA BM", "mini", "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 2) {
                String[] scanName = {"DFSF-F", "ZZFM", "ZZSM", "ZNXM", "WISCHA AM", " WISCHA BM", "mini", "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 3) {
                String[] scanName = {"BRA-C"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 4) {
                String[] scanName = {"ZNMM", "ZZYM", "BF_MM", "ZNYM", "WISCHA EM", "WISCHA FM", "mini"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 5) {
                String[] scanName = {"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", " WISCHA BM", "mini", "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 6) {
                String[] scanName = {"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", " WISCHA BM", "mini", "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 7) {
                String[] scanName = {"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", " WISCHA BM", "mini", "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 8) {
                String[] scanName = {"DFSF-F", "ZZSM", "ZNXM", "WISCHA AM", " WISCHA BM", "mini", "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 10) {
                String[] scanName = {"ZNYF-F", "ZNYF"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 9) {
                String[] scanName = {"ZNYF-F", "ZNYF"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 12) {
                String[] scanName = {"ZNYF-F", "ZNYF"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 11) {
                String[] scanName = {"ZNYF-F", "ZNYF"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 13) {
                String[] scanName = {"DFSF-F", "ZZSM",  "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 14) {
                String[] scanName = {"DFSF-F", "ZZSM", "DFSF",
                        "Fmix"};
                BluetoothManage.getInstance().scanConfig(scanName);
            } else if (devicesBean.getDeviceType() == 15) {
                String[] scanName = {"mini3pro"};
                BluetoothManage.getInstance().scanConfig(scanName);
            }

            // Set before scanning and cleared in onScanFinished.
            isScan = true;
            BleManager.getInstance().scan(new BleScanCallback() {

                @Override
                public void onScanStarted(boolean success) {

                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    // contains() matches any of the "@"-joined addresses. The scan is cancelled
                    // before connecting, so only the first match is used.
                    if (devicesBean.getDeviceMac().contains(bleDevice.getMac())) {
                        BleManager.getInstance().cancelScan();
                        BluetoothManage.getInstance().connectBle(bleDevice.getMac(), devicesBean.getDeviceType());
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // Runs when the scan ends, whether or not a device matched.
                    isScan = false;

                }
            });
        }
    }
}
