/*
 * Exposes the parental-control layout's PIN input and its two buttons as fields. Static factories
 * inflate or bind the fragment_parental_control layout. Each overload without a component argument
 * passes DataBindingUtil's default component to its deprecated twin. The inflate twins call
 * inflateInternal, and the bind twin calls ViewDataBinding.bind, so all paths end in the base
 * class.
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

public abstract class FragmentParentalControlBinding extends ViewDataBinding {
  @NonNull
  public final EditText parentalInputText;

  @NonNull
  public final Button parentalNegativeButton;

  @NonNull
  public final Button parentalPositiveButton;

  /**
   * Subclasses pass the text input, then the negative button, then the positive button.
   * _localFieldCount is the observed-field count handed to ViewDataBinding.
   */
  protected FragmentParentalControlBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditText parentalInputText, Button parentalNegativeButton,
      Button parentalPositiveButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.parentalInputText = parentalInputText;
    this.parentalNegativeButton = parentalNegativeButton;
    this.parentalPositiveButton = parentalPositiveButton;
  }

  @NonNull
  public static FragmentParentalControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentParentalControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the new view is added to root; a null root means no parent layout
    // parameters are used.
    return ViewDataBinding.<FragmentParentalControlBinding>inflateInternal(inflater, R.layout.fragment_parental_control, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentParentalControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentParentalControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The null parent and false keep the inflated view detached.
    return ViewDataBinding.<FragmentParentalControlBinding>inflateInternal(inflater, R.layout.fragment_parental_control, null, false, component);
  }

  public static FragmentParentalControlBinding bind(@NonNull View view) {
    // Delegates with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentParentalControlBinding bind(@NonNull View view, @Nullable Object component) {
    // Builds the fragment_parental_control binding for an existing view and casts the result to
    // this type.
    return (FragmentParentalControlBinding)bind(component, view, R.layout.fragment_parental_control);
  }
}
