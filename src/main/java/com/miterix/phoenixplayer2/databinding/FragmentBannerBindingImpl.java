/*
 * Binds the banner layout's views to the fields of FragmentBannerBinding and holds an optional
 * TvViewModel. A static table maps each view ID to a slot in the array that mapBindings fills from
 * the root view. The constructor then casts each slot to its field type, with slot 0 as the root
 * ConstraintLayout and slot 1 wrapped in a BannerKeyguideBinding. Dirty flags, guarded by the
 * instance lock, record whether a rebind is pending: invalidateAll sets them, hasPendingBindings
 * reads them and executeBindings clears them.
 */
package com.miterix.phoenixplayer2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.BR;
import com.miterix.phoenixplayer2.R;

public class FragmentBannerBindingImpl extends FragmentBannerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No include tags are resolved through this table, so the key guide slot is turned into
        // its own binding in the constructor through BannerKeyguideBinding.bind.
        sIncludes = null;
        // Keys are view IDs and values are slot indexes 1 to 15. Slot 0 is left for the root,
        // which is why 16 is passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.key_guide, 1);
        sViewsWithIds.put(R.id.channel_logo, 2);
        sViewsWithIds.put(R.id.channel_number, 3);
        sViewsWithIds.put(R.id.channel_name, 4);
        sViewsWithIds.put(R.id.video_type, 5);
        sViewsWithIds.put(R.id.channel_group, 6);
        sViewsWithIds.put(R.id.recording_state_indicator, 7);
        sViewsWithIds.put(R.id.current_time, 8);
        sViewsWithIds.put(R.id.connection_state, 9);
        sViewsWithIds.put(R.id.channel_favorite, 10);
        sViewsWithIds.put(R.id.channel_lock, 11);
        sViewsWithIds.put(R.id.banner_dividing_line, 12);
        sViewsWithIds.put(R.id.program_text, 13);
        sViewsWithIds.put(R.id.next_program_text, 14);
        sViewsWithIds.put(R.id.progress_bar, 15);
    }

    public FragmentBannerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the views under root and returns an array of 16 entries indexed by the
        // slots in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentBannerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which matches onFieldChange never reporting
        // a change. Each argument picks a slot; for example bindings[12] is the
        // banner_dividing_line view. If the key_guide slot is empty, the key guide binding passed
        // on is null.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[12]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (bindings[1] != null) ? com.miterix.phoenixplayer2.databinding.BannerKeyguideBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.SeekBar) bindings[15]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the container's tag, then setRootTag records this binding on root.
        this.fragmentContainer.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and asks for a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only flag value this class ever sets.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.miterix.phoenixplayer2.viewmodel.TvViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.miterix.phoenixplayer2.viewmodel.TvViewModel ViewModel) {
        // Stores the model without changing the dirty flags or requesting a rebind.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing under the lock keeps an invalidateAll from another thread from
        // landing between the read and the reset.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll replaces this with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
