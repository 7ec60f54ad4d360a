/*
 * Exposes the loading layout's views as fields: a plain loading circle view, a SeekBar used for
 * progress, and two text views. Static factories inflate or bind the fragment_loading layout. Each
 * overload without a component argument passes DataBindingUtil's default component to its
 * deprecated twin. The inflate twins call inflateInternal, and the bind twin calls
 * ViewDataBinding.bind.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

public abstract class FragmentLoadingBinding extends ViewDataBinding {
  @NonNull
  public final View loadingCircle;

  @NonNull
  public final SeekBar loadingProgress;

  @NonNull
  public final TextView loadingProgressText;

  @NonNull
  public final TextView loadingText;

  /**
   * Subclasses supply the four views in this order. _localFieldCount is the number of observed
   * fields passed on to ViewDataBinding.
   */
  protected FragmentLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View loadingCircle, SeekBar loadingProgress, TextView loadingProgressText,
      TextView loadingText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingCircle = loadingCircle;
    this.loadingProgress = loadingProgress;
    this.loadingProgressText = loadingProgressText;
    this.loadingText = loadingText;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root; with root null, no parent layout
    // parameters are applied.
    return ViewDataBinding.<FragmentLoadingBinding>inflateInternal(inflater, R.layout.fragment_loading, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false leave the new view detached from any hierarchy.
    return ViewDataBinding.<FragmentLoadingBinding>inflateInternal(inflater, R.layout.fragment_loading, null, false, component);
  }

  public static FragmentLoadingBinding bind(@NonNull View view) {
    // Delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoadingBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding for fragment_loading on a view that already exists and casts it to this
    // type.
    return (FragmentLoadingBinding)bind(component, view, R.layout.fragment_loading);
  }
}
