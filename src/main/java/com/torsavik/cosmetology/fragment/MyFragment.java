/*
 * Builds the settings screen: onCreateView inflates the layout and initView wires four rows and
 * fills the version label. The devices row opens the device list. The tutorial, privacy policy and
 * user agreement rows each open HelpActivity on a bundled HTML asset, picking the Chinese page
 * when the system language code is "zh" and the English page otherwise. The version text depends
 * on mContext, which onCreate sets before onCreateView runs.
 */
package com.torsavik.cosmetology.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.activity.DevicesListActivity;
import com.torsavik.cosmetology.activity.HelpActivity;
import com.torsavik.cosmetology.utils.APPUtils;

/**
 * 我的设置角界面
 */
public class MyFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PARAM1 = "param1";

    private String mParam1;
    private View view;
    TextView tvVersion;
    /**
     * Set in onCreate; getVersion reads it, so getVersion must not run before onCreate.
     */
    Context mContext;

    /**
     * Needs view already inflated, since every lookup here goes through it.
     */
    private void initView() {
        view.findViewById(R.id.ll_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DevicesListActivity.launch(getContext());
            }
        });
        view.findViewById(R.id.ll_jiaocheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language is read at click time, so the page follows the current locale; e.g.
                // "zh" opens tutorial.html, while "en" or "fr" open tutorial-en.html.
                if(APPUtils.getLanguage(getContext()).equals("zh")){
                    HelpActivity.launch(getContext(), "file:////android_asset/tutorial.html");
                }else{
                    HelpActivity.launch(getContext(), "file:////android_asset/tutorial-en.html");
                }

            }
        });
        view.findViewById(R.id.ll_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(APPUtils.getLanguage(getContext()).equals("zh")){
                    HelpActivity.launch(getContext(), "file:////android_asset/znym_ys.html");
                }else{
                    HelpActivity.launch(getContext(), "file:////android_asset/znym_ys_en.html");
                }
            }
        });
        view.findViewById(R.id.ll_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(APPUtils.getLanguage(getContext()).equals("zh")){
                    HelpActivity.launch(getContext(), "file:////android_asset/znym_yhxy.html");
                }else{
                    HelpActivity.launch(getContext(), "file:////android_asset/znym_yhxy_en.html");
                }
            }
        });
        // The version label is filled once, when the view is created.
        tvVersion = view.findViewById(R.id.tv_version);
        tvVersion.setText(getVersion());
    }

    public MyFragment() {
    }

    /**
     * param1 goes into the arguments Bundle rather than a field, so it comes back when the
     * framework recreates the fragment; onCreate copies it into mParam1.
     */
    public static MyFragment newInstance(String param1) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the installed package's versionName through mContext; any exception is logged and
     * "1.1" is returned instead.
     */
    public String getVersion() {
        try {
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.1";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Arguments are null when the fragment was built with the no-arg constructor instead of
        // newInstance, and mParam1 then stays null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // view must be assigned before initView runs, hence this order.
        initView();
        return view;
    }
}
