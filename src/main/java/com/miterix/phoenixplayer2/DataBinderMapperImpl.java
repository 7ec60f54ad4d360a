/*
 * Turns a layout resource id plus its inflated root view into the matching binding object, and
 * maps tag strings and BR ids back to layout ids and names. A resource id first passes through
 * INTERNAL_LAYOUT_ID_LOOKUP to a local number from 1 to 14. The root view's tag must then equal
 * that layout's "layout/<name>_0" string before the binding class is built. getLayoutId runs the
 * reverse path from tag to resource id, and convertBrIdToString turns the ints declared in BR into
 * their names. The two nested lookup classes hold static tables filled on first use, and
 * collectDependencies adds one further mapper from the base adapters library.
 */
package com.miterix.phoenixplayer2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.databinding.ActivityMainBindingImpl;
import com.miterix.phoenixplayer2.databinding.ActivityTvBindingImpl;
import com.miterix.phoenixplayer2.databinding.AddPortalImageBindingImpl;
import com.miterix.phoenixplayer2.databinding.FragmentActionBindingImpl;
import com.miterix.phoenixplayer2.databinding.FragmentBannerBindingImpl;
import com.miterix.phoenixplayer2.databinding.FragmentEditBindingImpl;
import com.miterix.phoenixplayer2.databinding.FragmentLoadingBindingImpl;
import com.miterix.phoenixplayer2.databinding.FragmentParentalControlBindingImpl;
import com.miterix.phoenixplayer2.databinding.ItemAvBindingImpl;
import com.miterix.phoenixplayer2.databinding.ItemCategoryBindingImpl;
import com.miterix.phoenixplayer2.databinding.ItemChannelListBindingImpl;
import com.miterix.phoenixplayer2.databinding.ItemPortalBindingImpl;
import com.miterix.phoenixplayer2.databinding.ItemResultBindingImpl;
import com.miterix.phoenixplayer2.databinding.SpinnerTextviewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 in
     * getDataBinder means the layout id is not one of these fourteen.
     */
    private static final int LAYOUT_ACTIVITYMAIN = 1;
    private static final int LAYOUT_ACTIVITYTV = 2;
    private static final int LAYOUT_ADDPORTALIMAGE = 3;
    private static final int LAYOUT_FRAGMENTACTION = 4;
    private static final int LAYOUT_FRAGMENTBANNER = 5;
    private static final int LAYOUT_FRAGMENTEDIT = 6;
    private static final int LAYOUT_FRAGMENTLOADING = 7;
    private static final int LAYOUT_FRAGMENTPARENTALCONTROL = 8;
    private static final int LAYOUT_ITEMAV = 9;
    private static final int LAYOUT_ITEMCATEGORY = 10;
    private static final int LAYOUT_ITEMCHANNELLIST = 11;
    private static final int LAYOUT_ITEMPORTAL = 12;
    private static final int LAYOUT_ITEMRESULT = 13;
    private static final int LAYOUT_SPINNERTEXTVIEW = 14;
    /**
     * Maps each resource layout id to one of the local numbers above; the initial capacity of 14
     * equals the number of entries put below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

    static {
        // Filled once when the class loads, so every lookup in getDataBinder sees all fourteen
        // entries.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tv, LAYOUT_ACTIVITYTV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_portal_image, LAYOUT_ADDPORTALIMAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_action, LAYOUT_FRAGMENTACTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_banner, LAYOUT_FRAGMENTBANNER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit, LAYOUT_FRAGMENTEDIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_loading, LAYOUT_FRAGMENTLOADING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_parental_control, LAYOUT_FRAGMENTPARENTALCONTROL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_av, LAYOUT_ITEMAV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_category, LAYOUT_ITEMCATEGORY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_channel_list, LAYOUT_ITEMCHANNELLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_portal, LAYOUT_ITEMPORTAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_result, LAYOUT_ITEMRESULT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.spinner_textview, LAYOUT_SPINNERTEXTVIEW);
    }

    /**
     * Builds the binding for one root view: an unknown layout id gives null, while a known id with
     * a null or unexpected tag throws instead of returning.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.item_av yields 9 and selects the ItemAvBindingImpl case; an id not
        // put in the static block yields 0 and skips straight to the null return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            Object tag = view.getTag();
            // A missing tag fails here with a RuntimeException for every known layout, before any
            // case compares strings.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                // Every case below follows one pattern: match the tag, construct that layout's
                // binding class with the component and view, otherwise throw.
                case LAYOUT_ACTIVITYMAIN:
                    // Only the exact tag string ending in _0 is accepted; the same strings appear
                    // as keys in InnerLayoutIdLookup, so both tables must change together.
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBindingImpl(bindingComponent, view);
                    }
                    // A tag that is present but different fails with the received value in the
                    // message, and the throw keeps control from falling through to the next case.
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                case LAYOUT_ACTIVITYTV:
                    if ("layout/activity_tv_0".equals(tag)) {
                        return new ActivityTvBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tv is invalid. Received: " + tag);
                case LAYOUT_ADDPORTALIMAGE:
                    if ("layout/add_portal_image_0".equals(tag)) {
                        return new AddPortalImageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for add_portal_image is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTACTION:
                    if ("layout/fragment_action_0".equals(tag)) {
                        return new FragmentActionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_action is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTBANNER:
                    if ("layout/fragment_banner_0".equals(tag)) {
                        return new FragmentBannerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_banner is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTEDIT:
                    if ("layout/fragment_edit_0".equals(tag)) {
                        return new FragmentEditBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_edit is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTLOADING:
                    if ("layout/fragment_loading_0".equals(tag)) {
                        return new FragmentLoadingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_loading is invalid. Received: " + tag);
                case LAYOUT_FRAGMENTPARENTALCONTROL:
                    if ("layout/fragment_parental_control_0".equals(tag)) {
                        return new FragmentParentalControlBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_parental_control is invalid. Received: " + tag);
                case LAYOUT_ITEMAV:
                    if ("layout/item_av_0".equals(tag)) {
                        return new ItemAvBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_av is invalid. Received: " + tag);
                case LAYOUT_ITEMCATEGORY:
                    if ("layout/item_category_0".equals(tag)) {
                        return new ItemCategoryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_category is invalid. Received: " + tag);
                case LAYOUT_ITEMCHANNELLIST:
                    if ("layout/item_channel_list_0".equals(tag)) {
                        return new ItemChannelListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_channel_list is invalid. Received: " + tag);
                case LAYOUT_ITEMPORTAL:
                    if ("layout/item_portal_0".equals(tag)) {
                        return new ItemPortalBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_portal is invalid. Received: " + tag);
                case LAYOUT_ITEMRESULT:
                    if ("layout/item_result_0".equals(tag)) {
                        return new ItemResultBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_result is invalid. Received: " + tag);
                case LAYOUT_SPINNERTEXTVIEW:
                    if ("layout/spinner_textview_0".equals(tag)) {
                        return new SpinnerTextviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for spinner_textview is invalid. Received: " + tag);
            }
        }
        // Reached only when the lookup returned 0, because the switch covers all fourteen local
        // numbers and each case either returns or throws.
        return null;
    }

    /**
     * Multi-view form that never returns a binding: it gives null for a null or empty array, for
     * an unknown layout id, and for a first view that carries a tag.
     */
    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        int localizedLayoutId;
        // The || chain short-circuits, so the lookup and the later views[0] access happen only for
        // a non-null, non-empty array.
        if (views == null || views.length == 0 || (localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId)) <= 0) {
            return null;
        }
        // Only the first view's tag is examined; the rest of the array is ignored.
        Object tag = views[0].getTag();
        if (tag != null) {
            return null;
        }
        // A first view without a tag fails the same way as in the single-view form.
        throw new RuntimeException("view must have a tag");
    }

    /**
     * Reverse of the tag check in getDataBinder: a tag such as "layout/item_av_0" returns
     * R.layout.item_av, while a null or unknown tag returns 0.
     */
    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        if (tag == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    /**
     * Returns the name for a BR id, so 3 gives "track"; ids outside 0 to 4 are not in the table
     * and come back as null from SparseArray.get.
     */
    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * Lists the other mappers consulted alongside this one: exactly one, the base adapters
     * library's DataBinderMapperImpl, created new on each call.
     */
    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holds the BR id to name table in a nested class, so Java runs its static block only when
     * convertBrIdToString first touches sKeys.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys;

        static {
            sKeys = new SparseArray<>(5);
            // Keys and names mirror the int constants declared in BR, so adding a field there
            // needs a matching put here.
            sKeys.put(0, "_all");
            sKeys.put(1, "result");
            sKeys.put(2, "title");
            sKeys.put(3, "track");
            sKeys.put(4, "viewModel");
        }
    }

    /**
     * Holds the tag to resource id table; as a nested class it is initialised on first use by
     * getLayoutId.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys;

        static {
            // Capacity 14 covers the fourteen tags; a HashMap holds them because the keys are
            // strings, unlike the int-keyed SparseIntArray above.
            sKeys = new HashMap<>(14);
            sKeys.put("layout/activity_main_0", R.layout.activity_main);
            sKeys.put("layout/activity_tv_0", R.layout.activity_tv);
            sKeys.put("layout/add_portal_image_0", R.layout.add_portal_image);
            sKeys.put("layout/fragment_action_0", R.layout.fragment_action);
            sKeys.put("layout/fragment_banner_0", R.layout.fragment_banner);
            sKeys.put("layout/fragment_edit_0", R.layout.fragment_edit);
            sKeys.put("layout/fragment_loading_0", R.layout.fragment_loading);
            sKeys.put("layout/fragment_parental_control_0", R.layout.fragment_parental_control);
            sKeys.put("layout/item_av_0", R.layout.item_av);
            sKeys.put("layout/item_category_0", R.layout.item_category);
            sKeys.put("layout/item_channel_list_0", R.layout.item_channel_list);
            sKeys.put("layout/item_portal_0", R.layout.item_portal);
            sKeys.put("layout/item_result_0", R.layout.item_result);
            sKeys.put("layout/spinner_textview_0", R.layout.spinner_textview);
        }
    }
}
