/*
 * Concrete binding for the portal row. It maps the inflated item_portal tree into six slots, hands
 * the included add_portal_image binding and four TextViews to the parent class, and keeps the
 * included binding in step with itself. Full invalidation, the lifecycle owner and pending checks
 * are all passed on to the included binding. executeBindings clears its own dirty bits and then
 * runs the included binding's pending work.
 */
package com.miterix.phoenixplayer2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.miterix.phoenixplayer2.BR;
import com.miterix.phoenixplayer2.R;

public class ItemPortalBindingImpl extends ItemPortalBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root, slot 1 the included layout, and slots 2 to 5 the TextViews found by
        // id. The include entry says the root contains add_portal_image, which is bound into slot
        // 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"add_portal_image"},
            new int[] {1},
            new int[] {R.layout.add_portal_image});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.portal_name, 2);
        sViewsWithIds.put(R.id.portal_is_connected, 3);
        sViewsWithIds.put(R.id.portal_url, 4);
        sViewsWithIds.put(R.id.portal_exp_date, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemPortalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemPortalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There is one local field: the included binding, observed as field 0. The slot order maps
        // 5 to expiry date, 3 to connected, 2 to name and 4 to URL, matching the table above.
        super(bindingComponent, root, 1
            , (com.miterix.phoenixplayer2.databinding.AddPortalImageBinding) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        // Registers the included binding as a child, so its changes reach onFieldChange as local
        // field 0.
        setContainedBinding(this.addPortalsView);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Without this, the included layout would keep stale values after a full invalidation.
        addPortalsView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A child with pending work counts as pending work for this binding too.
        if (addPortalsView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        addPortalsView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAddPortalsView((com.miterix.phoenixplayer2.databinding.AddPortalImageBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAddPortalsView(com.miterix.phoenixplayer2.databinding.AddPortalImageBinding AddPortalsView, int fieldId) {
        // Only a whole-binding change of the included layout (BR._all) sets bit 0x1; other
        // property ids return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending bindings within this pass.
        executeBindingsOn(addPortalsView);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): addPortalsView
    flag mapping end*/
}
