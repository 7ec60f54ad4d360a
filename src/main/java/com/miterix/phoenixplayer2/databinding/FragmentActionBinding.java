/*
 * Holds the data-binding views for the fragment_action layout: three text views. Every inflate and
 * bind overload ends in ViewDataBinding.inflateInternal or in the static bind with
 * R.layout.fragment_action. The overloads without a component argument supply DataBindingUtil's
 * default component, while the deprecated ones accept a caller-given component.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

public abstract class FragmentActionBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionConnect;

  @NonNull
  public final TextView actionDelete;

  @NonNull
  public final TextView actionEdit;

  /**
   * Protected, for subclasses only; the component, root and local field count go to the base
   * constructor, and the three views are stored as given.
   */
  protected FragmentActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView actionConnect, TextView actionDelete, TextView actionEdit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionConnect = actionConnect;
    this.actionDelete = actionDelete;
    this.actionEdit = actionEdit;
  }

  @NonNull
  public static FragmentActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, adding only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding the library picks for this
    // layout id; root and attachToRoot follow LayoutInflater semantics.
    return ViewDataBinding.<FragmentActionBinding>inflateInternal(inflater, R.layout.fragment_action, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the returned binding's root is detached.
    return ViewDataBinding.<FragmentActionBinding>inflateInternal(inflater, R.layout.fragment_action, null, false, component);
  }

  @NonNull
  public static FragmentActionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentActionBinding bind(@NonNull View view, @Nullable Object component) {
    // Hands the layout id to ViewDataBinding's static bind; the cast assumes the view came from
    // fragment_action.
    return (FragmentActionBinding)bind(component, view, R.layout.fragment_action);
  }
}
