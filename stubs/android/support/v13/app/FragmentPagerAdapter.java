// Stand-in for support-v13's android.support.v13.app.FragmentPagerAdapter (not served by any
// registry): a support-v4 PagerAdapter whose pages are framework fragments (android.app.Fragment).
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps every page's fragment in the FragmentManager: a page that leaves the pager is detached, not
 * removed, and is attached again when it comes back. Each fragment is tagged with the pager's view
 * id and its item id, so it is found again after the activity is recreated. The pager needs a view
 * id. Changes made during one update of the pager go into a single transaction, committed in
 * finishUpdate.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Builds the fragment of a page. Called only when the manager holds no fragment for it yet.
     */
    public abstract Fragment getItem(int position);

    /**
     * Identifies a page's fragment in its tag. The position by default, so a subclass whose pages
     * move must override it.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String tag = fragmentTag(container.getId(), getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // Only the page in front shows its menu and counts as visible.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == primaryItem) {
            return;
        }
        if (primaryItem != null) {
            primaryItem.setMenuVisibility(false);
            primaryItem.setUserVisibleHint(false);
        }
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
        primaryItem = fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction == null) {
            return;
        }
        FragmentTransaction pending = transaction;
        transaction = null;
        if (Build.VERSION.SDK_INT >= 24) {
            pending.commitNowAllowingStateLoss();
        } else {
            pending.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private static String fragmentTag(int containerId, long itemId) {
        return "android:switcher:" + containerId + ":" + itemId;
    }
}
