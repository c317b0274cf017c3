package io.dcloud.sdk.poly.adapter.csj;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows the DramaDetailPage that DramaDetailPage.open stored in DramaService.detailPages under the session id
 * extra, and releases that session when the activity finishes.
 */
public class DCGMDramaDetailActivity extends FragmentActivity {

    public static final String EXTRA_SESSION_ID = "io.dcloud.sdk.poly.adapter.csj.extra.SESSION_ID";

    public String sessionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        DramaDetailPage page = null;
        if (sessionId != null) {
            synchronized (DramaService.detailPages) {
                page = DramaService.detailPages.get(sessionId);
            }
        }
        // An unknown or released session has nothing to show.
        if (page == null) {
            finish();
            return;
        }
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = page.getFragment();
            // A failed build has already been reported to the page's load listener.
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real close releases the page; a configuration change keeps it for the new instance.
        if (isFinishing()) {
            DramaService.releaseSession(sessionId);
        }
    }
}
