// Stand-in for the drama SDK's drama home widget (what DJXSdk.factory().createDramaHome gives): not the real
// SDK. Its fragment lists the catalogue; tapping a drama tells the home listener and opens a DJXDramaPlayer
// on it with the home's config, from the episode last watched.
package com.bytedance.sdk.djx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

import java.util.HashMap;
import java.util.Map;

public class DJXDramaHome implements IDJXWidget {
    final DJXWidgetDramaHomeParams params;
    HomeFragment fragment;
    DJXDramaPlayer player;

    DJXDramaHome(DJXWidgetDramaHomeParams params) {
        this.params = params;
    }

    @Override
    public Fragment getFragment() {
        if (fragment == null) {
            fragment = new HomeFragment();
            fragment.home = this;
        }
        return fragment;
    }

    @Override
    public void destroy() {
        if (player != null) {
            player.destroy();
        }
    }

    /** The player opened from the list, or null. */
    public DJXDramaPlayer getPlayer() {
        return player;
    }

    void open(HomeFragment fragment, DJXDrama drama) {
        if (params.listener != null) {
            Map<String, Object> info = new HashMap<>();
            info.put("drama_id", drama.id);
            params.listener.onItemClick(drama, info);
        }
        if (player != null) {
            player.destroy();
        }
        player = new DJXDramaPlayer(drama.id, Math.max(1, drama.index), params.config);
        fragment.list.setVisibility(View.GONE);
        fragment.getChildFragmentManager().beginTransaction().replace(fragment.root.getId(), player.getFragment()).commit();
    }

    /** The list of the catalogue: an optional title and back button, then one row per drama. */
    public static class HomeFragment extends Fragment {
        DJXDramaHome home;
        FrameLayout root;
        LinearLayout list;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            root = new FrameLayout(requireContext());
            root.setId(View.generateViewId());
            list = new LinearLayout(requireContext());
            list.setOrientation(LinearLayout.VERTICAL);
            if (home.params.showBackBtn) {
                Button back = new Button(requireContext());
                back.setText("<");
                back.setOnClickListener(v -> requireActivity().onBackPressed());
                list.addView(back);
            }
            if (home.params.showPageTitle) {
                TextView title = new TextView(requireContext());
                title.setText("Dramas");
                list.addView(title);
            }
            for (DJXDrama drama : DJXSdk.catalogue) {
                TextView row = new TextView(requireContext());
                row.setText(drama.title);
                row.setOnClickListener(v -> home.open(this, drama));
                list.addView(row);
            }
            root.addView(list);
            return root;
        }

        /** The row showing this title, for the user to tap; null if not listed. */
        public View findDrama(String title) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child instanceof TextView && !(child instanceof Button) && title.contentEquals(((TextView) child).getText())) {
                    return child;
                }
            }
            return null;
        }
    }
}
