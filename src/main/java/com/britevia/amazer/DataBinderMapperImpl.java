package com.britevia.amazer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.welrara.binding.TicketItemBinding;

/** Stands in for the app's generated mapper: binding layouts (tagged "layout/NAME_0") to their binding classes. */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ROWHOME2 = 1;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_home2, LAYOUT_ROWHOME2);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ROWHOME2:
                    if ("layout/row_home2_0".equals(tag)) {
                        return new TicketItemBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_home2 is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<>();

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.productInfo, "productInfo");
            sKeys.put(BR.handler, "handler");
            sKeys.put(BR.position, "position");
            sKeys.put(BR.welraRaInfo, "welraRaInfo");
            sKeys.put(BR.userInfo, "userInfo");
            sKeys.put(BR.wallet, "wallet");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<>(1);

        static {
            sKeys.put("layout/row_home2_0", R.layout.row_home2);
        }
    }
}
