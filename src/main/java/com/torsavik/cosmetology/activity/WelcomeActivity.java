/*
 * Shows a swipeable guide of three full-screen images with a matching row of dots when the
 * "isFirst" preference is true. Otherwise it launches the main screen at once. The image set comes
 * from the static imgs array, which initData replaces based on the app language. initImages builds
 * the pages before initDots reads their count. Page changes move the selected dot. A touch on the
 * last page opens the main screen and stores isFirst as false. Back pressed twice within 2 seconds
 * goes to the home screen and ends the process.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.adapter.VpAdapter;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.SPUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

    public static void launch(Context context) {
        context.startActivity(new Intent(context, WelcomeActivity.class));
    }

    /**
     * Static, so it is shared by all instances. A Timer thread clears it 2 seconds after the first
     * Back press.
     */
    private static Boolean isExit = false;

    /**
     * The first press only arms the flag and shows a toast. A second press while it is still set
     * exits.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, this.getString(R.string.exit), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Brings up the home screen, then System.exit(0) ends the whole process, not just this
            // activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }



    private ViewPager vPager;
    private ArrayList<ImageView> imageViews;
    private VpAdapter vpAdapter;

    private ImageView[] dotViews;
    /**
     * Public and static. Whatever initData last assigned decides how many pages and dots are built
     * and which images they show.
     */
    public static int[] imgs = new int[]{R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};

    @Override
    public boolean getUseEventBus() {
        return false;
    }

    @Override
    public BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initData() {
        MyApplication.getInstance().getLocation();
        if(APPUtils.getLanguage(this).equals("zh")){
            imgs = new int[]{R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3};
        }else {
            imgs = new int[]{R.mipmap.guide1_en, R.mipmap.guide2_en, R.mipmap.guide3_en};
        }
    }

    @Override
    public void initView() {
        // "isFirst" defaults to true when it was never saved, so a first install sees the guide.
        if ((Boolean) SPUtils.get(WelcomeActivity.this, "isFirst", true)) {
            vPager = findViewById(R.id.guide_ViewPager);
            initImages();
            initDots();
            vpAdapter = new VpAdapter(imageViews);
            vPager.setAdapter(vpAdapter);
            vPager.addOnPageChangeListener(this);
        } else {
            // This launches the main screen but does not finish this activity.
            MainActivity.launch(WelcomeActivity.this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }




    /**
     * Must run after initImages, because the loop is bounded by imageViews.size(), while the array
     * is sized from imgs.length. Both are built from the same imgs array. Each dot is 20x20 pixels
     * with 10-pixel side margins, and only the first starts selected.
     */
    private void initDots() {
        LinearLayout linearLayout = findViewById(R.id.dot_Layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(20, 20));
        params.setMargins(10, 0, 10, 0);
        dotViews = new ImageView[imgs.length];
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.dotselector);
            if (i == 0) {
                imageView.setSelected(true);
            } else {
                imageView.setSelected(false);
            }
            dotViews[i] = imageView;
            linearLayout.addView(imageView);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps exactly one dot selected. For example, position 2 selects the third dot and clears
        // the other two.
        for (int i = 0; i < dotViews.length; i++) {
            if (position == i) {
                dotViews[i].setSelected(true);
            } else {
                dotViews[i].setSelected(false);
            }
        }
    }

    /**
     * Creates one stretched ImageView per entry of imgs, in order. The same list is handed to
     * VpAdapter as the guide's pages.
     */
    private void initImages() {
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        imageViews = new ArrayList<ImageView>();
        for (int i = 0; i < imgs.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setImageResource(imgs[i]);
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(imageView);
            // Only the last page gets this listener. The first down event of a touch on it ends
            // the guide; the rest of that gesture starts nothing more.
            if (i == imgs.length - 1) {
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() != MotionEvent.ACTION_DOWN) {
                            return true;
                        }
                        MainActivity.launch(WelcomeActivity.this);
                        // Storing false makes the splash screen and initView send later starts
                        // straight to the main screen.
                        SPUtils.put(WelcomeActivity.this, "isFirst", false);
                        finish();
                        return true;
                    }
                });
            }
        }
    }

}
