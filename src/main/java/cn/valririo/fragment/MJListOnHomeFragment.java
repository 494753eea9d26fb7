/*
 * Abstract base for home list fragments: a public View-to-Integer map plus empty reloadList and
 * onHomeItemClick hooks that subclasses override.
 */
package cn.valririo.fragment;

import android.view.View;

import cn.valririo.listener.OnHomeItemListener;

import java.util.HashMap;
import java.util.Map;

public abstract class MJListOnHomeFragment extends BaseFragment implements OnHomeItemListener {
    public Map<View,Integer> map = new HashMap<>();
    
    public void reloadList(){
        
    }

    @Override
    public void onHomeItemClick(View parent, View view) {
        
    }
}
