/*
 * Shows a TV track's text in one TextView inside a ConstraintLayout root. setTrack and
 * invalidateAll only set dirty bits in mDirtyFlags under the object lock and ask for a rebind.
 * executeBindings later takes and clears those bits, works out the text from the track and writes
 * it. Audio tracks show their description, followed by " - " and the language when there is one;
 * other tracks show only the description.
 */
package com.miterix.phoenixplayer2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.BR;

public class ItemAvBindingImpl extends ItemAvBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;

    public ItemAvBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Walks the inflated tree into two binding slots, the root layout in slot 0 and the
        // TextView in slot 1. No slots are added because both lookup tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemAvBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings fills the text even if setTrack is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, which also replaces the all-ones starting value.
                // Bit 0x2 is inside the 0x3 mask that executeBindings tests, so this bit alone
                // makes it recompute the whole text.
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
        // Only the track variable is known; any other id returns false and changes nothing.
        if (BR.track == variableId) {
            setTrack((android.media.tv.TvTrackInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTrack(@Nullable android.media.tv.TvTrackInfo Track) {
        // The field is stored before bit 0x1 is set, so the next executeBindings reads the new
        // track.
        this.mTrack = Track;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.track);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers no observable fields, so there is never a field change to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock. A setTrack that lands after this
            // point sets a fresh bit and schedules another pass, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.media.tv.TvTrackInfo track = mTrack;
        java.lang.String langStr = null;
        int trackGetType = 0;
        boolean trackIsAudio = false;
        boolean langStrNotNull = false;
        java.lang.CharSequence trackGetDescription = null;
        java.lang.String languageSuffix = null;
        java.lang.String descriptionWithLanguage = null;
        java.lang.CharSequence trackText = null;

        // Bit 0x1 or 0x2 means the track, or everything, changed. This branch then adds 0x20 for
        // audio or 0x10 otherwise, so later steps compute only what the chosen text needs. With a
        // null track no getter is called and trackGetType keeps its default of 0.
        if ((dirtyFlags & 0x3L) != 0) {
            if (track != null) {
                // read track.getType()
                trackGetType = track.getType();
            }


            // read track.getType() == 0
            trackIsAudio = (trackGetType) == (android.media.tv.TvTrackInfo.TYPE_AUDIO);
            if ((dirtyFlags & 0x3L) != 0) {
                if (trackIsAudio) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
        }
        // Both branches need the description. Only the audio branch (0x20) also reads the
        // language, adding 0x8 when it is non-null and 0x4 when it is null.
        if ((dirtyFlags & 0x30L) != 0) {

                if (track != null) {
                    // read track.getDescription()
                    trackGetDescription = track.getDescription();
                }
            if ((dirtyFlags & 0x20L) != 0) {

                if (track != null) {
                    // read track.getLanguage()
                    langStr = track.getLanguage();
                }


                // read langStr != null
                langStrNotNull = (langStr) != (null);
                if ((dirtyFlags & 0x20L) != 0) {
                    if (langStrNotNull) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
            }
        }

        if ((dirtyFlags & 0x8L) != 0) {
                // read " - " + langStr
                languageSuffix = (" - ") + (langStr);
        }
        // For an audio track with description "Stereo" and language "eng" this yields "Stereo -
        // eng". With no language it is just "Stereo".
        if ((dirtyFlags & 0x20L) != 0) {
                // read track.getDescription() + (langStr != null ? " - " + langStr : "")
                descriptionWithLanguage = (trackGetDescription) + (((langStrNotNull) ? (languageSuffix) :("")));
        }
        // Non-audio tracks skip the language and show the description unchanged.
        if ((dirtyFlags & 0x3L) != 0) {
                // read track.getType() == 0 ? description with language : track.getDescription()
                trackText = (trackIsAudio) ? (descriptionWithLanguage) : (trackGetDescription);
        }
        if ((dirtyFlags & 0x3L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, trackText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): track
        flag 1 (0x2L): null
        flag 2 (0x4L): langStr != null ? " - " + langStr : ""
        flag 3 (0x8L): langStr != null ? " - " + langStr : ""
        flag 4 (0x10L): track.getType() == 0 ? description with language : track.getDescription()
        flag 5 (0x20L): track.getType() == 0 ? description with language : track.getDescription()
    flag mapping end*/
}
