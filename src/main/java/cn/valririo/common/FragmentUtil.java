/*
 * Wraps support-library fragment transactions and lets the host activity reach its added
 * fragments. The add and replace helpers do nothing for a null fragment and use a fade transition.
 * Only addFragment pushes onto the back stack. Only addFragmentWithoutStack uses plain commit,
 * which throws if the activity's state is already saved, while the others commit allowing state
 * loss. The broadcast helpers route through executeFragmentsInStack with a CallBack that overrides
 * execute(T).
 */
package cn.valririo.common;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.valririo.fragment.BaseFragment;

import com.jalreza.utils.EmptyUtils;

import java.util.List;

public class FragmentUtil {

    public static void addFragmentWithoutStack(FragmentManager fragmentManager, int layoutId,
            Fragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(layoutId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

    }

    public static void addFragmentWithoutStack(FragmentActivity activity, int layoutId, Fragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        addFragmentWithoutStack(fragmentManager, layoutId, fragment);

    }

    public static void addFragment(FragmentActivity activity, int layoutId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(layoutId, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();

    }

    public static void replace(FragmentActivity activity, int layoutId, Fragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        replace(fragmentManager, layoutId, fragment);
    }

    public static void replace(FragmentManager fragmentManager, int layoutId, Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(layoutId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Every added fragment receives the same result, so each must check requestCode itself to
     * ignore results it didn't ask for.
     */
    public static void onActivityResultInFragment(FragmentActivity activity, final int requestCode, final int resultCode, final Intent data) {

        executeFragmentsInStack(activity, new CallBack<Fragment>() {
            @Override
            public void execute(Fragment t) {
                t.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public static void onRefreshViewInFragment(FragmentActivity activity) {
        executeFragmentsInStack(activity, new CallBack<Fragment>() {
            @Override
            public void execute(Fragment t) {
                // Fragments of other types are passed over, since onRefreshView is reached only
                // through a BaseFragment cast.
                if (t instanceof BaseFragment) {
                    ((BaseFragment) t).onRefreshView();
                }
            }
        });
    }

    public static void executeFragmentsInStack(FragmentActivity activity, CallBack<Fragment> callBack) {
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // Covers fragments held by the activity's own manager, not those in each fragment's child
        // manager; an empty result ends the call without invoking the callback.
        List<Fragment> fragments = supportFragmentManager.getFragments();
        if (EmptyUtils.isEmpty(fragments)) {
            return;
        }
        for (Fragment f : fragments) {
            callBack.execute(f);
        }
    }

    public static BaseFragment findFragmentById(FragmentManager manager, int id) {
        BaseFragment fragment = null;
        try {
            // A fragment of another type makes the cast throw, which is caught so the method
            // returns null, the same as when no fragment occupies the id.
            fragment = (BaseFragment) manager.findFragmentById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

}
