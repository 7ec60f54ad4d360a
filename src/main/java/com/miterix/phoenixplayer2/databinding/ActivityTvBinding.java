/*
 * Declares the data binding class for the TV activity layout. It has seven view fields and one
 * bindable view model slot, and leaves setViewModel to the concrete subclass. Every inflate and
 * bind overload ends in ViewDataBinding's own helpers with R.layout.activity_tv, and those helpers
 * create the concrete binding class. Overloads without a component argument pass DataBindingUtil's
 * default component.
 */
package com.miterix.phoenixplayer2.databinding;

import android.media.tv.TvView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.miterix.phoenixplayer2.R;
import com.miterix.phoenixplayer2.viewmodel.TvViewModel;

public abstract class ActivityTvBinding extends ViewDataBinding {
  @NonNull
  public final FragmentContainerView bannerContainer;

  @NonNull
  public final FragmentContainerView categoryContainer;

  @NonNull
  public final FragmentContainerView centeredFragmentContainer;

  @NonNull
  public final FragmentContainerView channelContainer;

  @NonNull
  public final FragmentContainerView epgContainer;

  @NonNull
  public final ConstraintLayout tvRoot;

  @NonNull
  public final TvView tvView;

  /**
   * Written by the subclass's setViewModel and read by getViewModel. It stays null until a model
   * is set.
   */
  @Bindable
  protected TvViewModel mViewModel;

  /**
   * _localFieldCount is passed through to ViewDataBinding. The subclass passes 0, which matches
   * its onFieldChange that observes nothing.
   */
  protected ActivityTvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FragmentContainerView bannerContainer, FragmentContainerView categoryContainer,
      FragmentContainerView centeredFragmentContainer, FragmentContainerView channelContainer,
      FragmentContainerView epgContainer, ConstraintLayout tvRoot, TvView tvView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerContainer = bannerContainer;
    this.categoryContainer = categoryContainer;
    this.centeredFragmentContainer = centeredFragmentContainer;
    this.channelContainer = channelContainer;
    this.epgContainer = epgContainer;
    this.tvRoot = tvRoot;
    this.tvView = tvView;
  }

  public abstract void setViewModel(@Nullable TvViewModel viewModel);

  @Nullable
  public TvViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns a ViewDataBinding, so this cast holds only when activity_tv produces
    // a subclass of this type.
    return (ActivityTvBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_tv, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (ActivityTvBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_tv, null, false, component);
  }

  public static ActivityTvBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityTvBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses ViewDataBinding's protected static bind with this layout id. The view passed in is
    // expected to be the root of an activity_tv layout.
    return (ActivityTvBinding)bind(component, view, R.layout.activity_tv);
  }
}
