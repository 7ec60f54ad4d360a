/*
 * Binds the item_av layout to a TvTrackInfo variable; this layout exposes no view fields. A
 * subclass implements setTrack, and getTrack returns the stored track, which is null until one is
 * set. Static factories inflate or bind item_av, and the overloads without a component pass
 * DataBindingUtil's default component to their deprecated twins.
 */
package com.miterix.phoenixplayer2.databinding;

import android.media.tv.TvTrackInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

public abstract class ItemAvBinding extends ViewDataBinding {
  @Bindable
  protected TvTrackInfo mTrack;

  /**
   * Takes no views, since the layout exposes no named children.
   */
  protected ItemAvBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Left to the subclass, which stores the track in mTrack.
   */
  public abstract void setTrack(@Nullable TvTrackInfo track);

  @Nullable
  public TvTrackInfo getTrack() {
    return mTrack;
  }

  @NonNull
  public static ItemAvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAvBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the new view is added to root.
    return ViewDataBinding.<ItemAvBinding>inflateInternal(inflater, R.layout.item_av, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAvBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // The null parent and false leave the view detached.
    return ViewDataBinding.<ItemAvBinding>inflateInternal(inflater, R.layout.item_av, null, false, component);
  }

  public static ItemAvBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAvBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the item_av binding on an existing view and casts it to this type.
    return (ItemAvBinding)bind(component, view, R.layout.item_av);
  }
}
