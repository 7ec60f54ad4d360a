/*
 * Abstract binding for the item_result layout, holding a Guideline, two TextViews and two bindable
 * strings, title and result. The setters are abstract and left to a subclass, while the getters
 * here return the last stored value. The static inflate and bind overloads pass
 * R.layout.item_result to ViewDataBinding, defaulting to DataBindingUtil's component.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

public abstract class ItemResultBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideLineItem;

  @NonNull
  public final TextView settingsItemRes;

  @NonNull
  public final TextView settingsItemResTitle;

  /**
   * Null until a value is stored, and getTitle returns it unchanged.
   */
  @Bindable
  protected String mTitle;

  /**
   * Works like mTitle, but is backed by setResult and read by getResult.
   */
  @Bindable
  protected String mResult;

  protected ItemResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideLineItem, TextView settingsItemRes, TextView settingsItemResTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideLineItem = guideLineItem;
    this.settingsItemRes = settingsItemRes;
    this.settingsItemResTitle = settingsItemResTitle;
  }

  public abstract void setTitle(@Nullable String title);

  @Nullable
  public String getTitle() {
    return mTitle;
  }

  public abstract void setResult(@Nullable String result);

  @Nullable
  public String getResult() {
    return mResult;
  }

  @NonNull
  public static ItemResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemResultBinding>inflateInternal(inflater, R.layout.item_result, root, attachToRoot, component);
  }

  @NonNull
  public static ItemResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflating without a parent means no parent layout parameters are applied to the row.
    return ViewDataBinding.<ItemResultBinding>inflateInternal(inflater, R.layout.item_result, null, false, component);
  }

  public static ItemResultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemResultBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an item_result layout for the cast to hold.
    return (ItemResultBinding)bind(component, view, R.layout.item_result);
  }
}
