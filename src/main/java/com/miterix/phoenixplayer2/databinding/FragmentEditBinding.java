/*
 * Exposes the edit layout's button and two text inputs as fields, and offers static factories that
 * inflate or bind the fragment_edit layout. Each overload without a component argument passes
 * DataBindingUtil's default component to its deprecated twin. The inflate twins call
 * inflateInternal, and the bind twin calls ViewDataBinding.bind.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

public abstract class FragmentEditBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonEdit;

  @NonNull
  public final EditText macAddressInput;

  @NonNull
  public final EditText portalUrlInput;

  /**
   * Subclasses pass in the views already found in the layout; _localFieldCount is the number of
   * observed fields handed to ViewDataBinding.
   */
  protected FragmentEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonEdit, EditText macAddressInput, EditText portalUrlInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonEdit = buttonEdit;
    this.macAddressInput = macAddressInput;
    this.portalUrlInput = portalUrlInput;
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component is used, so callers never need the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated view is added to root; a null root gives it no parent
    // layout parameters.
    return ViewDataBinding.<FragmentEditBinding>inflateInternal(inflater, R.layout.fragment_edit, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false leave the new view detached.
    return ViewDataBinding.<FragmentEditBinding>inflateInternal(inflater, R.layout.fragment_edit, null, false, component);
  }

  public static FragmentEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEditBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the binding for fragment_edit on an existing view and casts it to this type.
    return (FragmentEditBinding)bind(component, view, R.layout.fragment_edit);
  }
}
