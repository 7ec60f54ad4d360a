/*
 * Concrete binding for the TV activity layout. The constructor has mapBindings walk the inflated
 * tree into a seven-slot array, with the root in slot 0 and the six id-tagged views in the slots
 * given by sViewsWithIds. It then hands those slots to the superclass fields and schedules a
 * rebind. The layout binds no expressions, so executeBindings only clears the dirty flags, and the
 * view model is simply stored.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.BR;
import com.miterix.phoenixplayer2.R;

public class ActivityTvBindingImpl extends ActivityTvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the array that mapBindings fills. For example,
        // the TvView lands in slot 2 and becomes the tvView field.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.epg_container, 1);
        sViewsWithIds.put(R.id.tv_view, 2);
        sViewsWithIds.put(R.id.category_container, 3);
        sViewsWithIds.put(R.id.channel_container, 4);
        sViewsWithIds.put(R.id.banner_container, 5);
        sViewsWithIds.put(R.id.centered_fragment_container, 6);
    }

    public ActivityTvBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityTvBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order. bannerContainer comes from slot 5, epgContainer
        // from slot 1, and tvRoot from slot 0.
        super(bindingComponent, root, 0
            , (androidx.fragment.app.FragmentContainerView) bindings[5]
            , (androidx.fragment.app.FragmentContainerView) bindings[3]
            , (androidx.fragment.app.FragmentContainerView) bindings[6]
            , (androidx.fragment.app.FragmentContainerView) bindings[4]
            , (androidx.fragment.app.FragmentContainerView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.media.tv.TvView) bindings[2]
            );
        // Clears the tag that mapBindings used to find the root, then setRootTag records this
        // binding on the root view.
        this.tvRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings return true until executeBindings
                // runs.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 4 is the binding variable id of viewModel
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
        // Only stores the reference: no dirty bit is set and no rebind is requested, and
        // executeBindings reads nothing from it.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are read and cleared under the same lock that invalidateAll uses. No view
            // is updated from them.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
