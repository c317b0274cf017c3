/*
 * Sets up the app at start. onCreate stores the process-wide instance, opens the greenDAO session
 * and configures the BLE library. It also pauses or resumes the voice player when the app moves
 * between background and foreground, prepares location preference entries and starts a location
 * request. onlibrary repeats the same setup using the application context of a given Context. The
 * DaoSession is static, so getDaoInstant returns whichever session setupDatabase created last.
 */
package com.torsavik.cosmetology.base;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.torsavik.cosmetology.bean.DaoMaster;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.MyOpenHelper;
import com.torsavik.cosmetology.fragment.DevicesFragment;
import com.torsavik.cosmetology.utils.AppFrontBackHelper;
import com.torsavik.cosmetology.utils.LocationUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;
import com.torsavik.cosmetology.utils.VoicePlayer;

import org.greenrobot.greendao.query.QueryBuilder;

public class MyApplication extends Application {
    private static MyApplication instance;
    private Context appContext;
    private static DaoSession daoSession;
    private String TAG = "MyApplication";

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    private void setupDatabase() {
        System.out.println("数据库中的"+instance);
        // appContext must be set before this runs, and onCreate and onlibrary both set it first.
        MyOpenHelper helper = new MyOpenHelper(appContext, "smart_cosmetology.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        // 注意：该数据库连接属于 DaoMaster，所以多个 Session 指的是相同的数据库连接。
        DaoMaster daoMaster = new DaoMaster(db);
        // Each call replaces the static session, so callers that fetched the earlier one keep that
        // older object.
        daoSession = daoMaster.newSession();
        setDebug();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public DaoSession getDaoInstant() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("APP_AAR","library里的application");
        Log.d("APP_AAR","加载"+this);

        /**
         * 静态变量，整个进程共享
         */
        instance = this;
        // Must come before setupDatabase, which builds its helper from appContext.
        appContext = this;
        /**
         * 数据库
         */
        setupDatabase();

        // init SDK
        BleManager.getInstance().init(this);
        // Allows three reconnect attempts 1000 ms apart and a 5000 ms timeout for each BLE
        // operation.
        BleManager.getInstance().enableLog(true).setReConnectCount(3, 1000).setOperateTimeout(5000);////连接次数与重连尝试时间间隔
        /**
         * 前后台切换监听
         */
        AppFrontBackHelper helper = new AppFrontBackHelper();
        // On return to the foreground, playback resumes only while DevicesFragment.isRun is true;
        // going to the background pauses the player only if it is playing.
        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                //应用切到前台处理
                if (DevicesFragment.isRun) {
                    VoicePlayer.getVoicePlayer(MyApplication.this).play();
                }
            }

            @Override
            public void onBack() {
                //应用切到后台处理
                if (VoicePlayer.getVoicePlayer(MyApplication.this).isPlaying()) {
                    VoicePlayer.getVoicePlayer(MyApplication.this).pause();
                }
            }
        });

//省/市/详细地址/经度/纬度
        SharedPreferencesUtil.getInstance(this, "province");
        SharedPreferencesUtil.getInstance(this, "city");
        SharedPreferencesUtil.getInstance(this, "address");
        SharedPreferencesUtil.getInstance(this, "longitude");
        SharedPreferencesUtil.getInstance(this, "latitude");

        // Runs last, after the preference entries are prepared, because its callbacks write
        // through SharedPreferencesUtil.putData.
        getLocation();
    }
    /**
     * Latest location values, overwritten by each callback; they start as empty strings and zero.
     */
    String province = "";
    String city = "";
    String addressStr = "";
    double longitude = 0;
    double latitude = 0;
    public void getLocation() {
        try {
            LocationUtils.getInstance(this).setAddressCallback(new LocationUtils.AddressCallback() {

                @Override
                public void onGetAddress(Address address) {
                    province = address.getAdminArea();
                    city = address.getLocality();
                    // A null part turns into the text "null" in the join, so parts null, X and Y
                    // give "nullXY".
                    addressStr = address.getSubAdminArea() + address.getSubLocality() + address.getFeatureName();

                    // Address fields are saved only when a non-empty province came back, and city
                    // and address are written along with it.
                    if (province != null && province.length() > 0) {
                        SharedPreferencesUtil.putData("province", province);
                        SharedPreferencesUtil.putData("city", city);
                        SharedPreferencesUtil.putData("address", addressStr);
                    }

                }

                @Override
                public void onGetLocation(double latitude, double longitude) {
                    Log.i(TAG, "定位经纬度：" + latitude + "," + longitude);
                    MyApplication.this.longitude = longitude;
                    MyApplication.this.latitude = latitude;
                    //判断是否获取地址数据，再赋值
                    if (MyApplication.this.longitude != 0) {
                        SharedPreferencesUtil.putData("longitude", "" + MyApplication.this.longitude);
                        SharedPreferencesUtil.putData("latitude", "" + MyApplication.this.latitude);
                    }


                }
            });
        } catch (Exception e) {
            // If registering the callback throws, the exception is printed and location is not
            // tracked.
            e.printStackTrace();

        }

    }


    /**
     * Same setup as onCreate but with the given Context's application context; it leaves the
     * static instance unchanged.
     */
    public   void onlibrary(Context context){

        // Set first because setupDatabase reads appContext.
        appContext =  context.getApplicationContext();

        setupDatabase();
        System.out.println("数据库："+daoSession);
        // init SDK
        BleManager.getInstance().init((Application)context.getApplicationContext());
        BleManager.getInstance().enableLog(true).setReConnectCount(3, 1000).setOperateTimeout(5000);////连接次数与重连尝试时间间隔
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register((Application)context.getApplicationContext(), new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                //应用切到前台处理
                if (DevicesFragment.isRun) {
                    VoicePlayer.getVoicePlayer(context.getApplicationContext()).play();
                }
            }

            @Override
            public void onBack() {
                //应用切到后台处理
                if (VoicePlayer.getVoicePlayer(context.getApplicationContext()).isPlaying()) {
                    VoicePlayer.getVoicePlayer(context.getApplicationContext()).pause();
                }
            }
        });
//省/市/详细地址/经度/纬度
        SharedPreferencesUtil.getInstance(appContext, "province");
        SharedPreferencesUtil.getInstance(appContext, "city");
        SharedPreferencesUtil.getInstance(appContext, "address");
        SharedPreferencesUtil.getInstance(appContext, "longitude");
        SharedPreferencesUtil.getInstance(appContext, "latitude");

        getLocation();
    }

       /**
        * Turns on greenDAO logging of SQL statements and their bound values for the whole process.
        */
       public void setDebug() {
        QueryBuilder.LOG_SQL = true;
        QueryBuilder.LOG_VALUES = true;
    }
}
