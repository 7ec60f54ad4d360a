/*
 * Holds the data-binding views for the add_portal_image layout: one image view and one text view.
 * Every inflate and bind overload ends in ViewDataBinding.inflateInternal or in the static bind
 * with R.layout.add_portal_image. The overloads that take no component argument pass
 * DataBindingUtil's default component.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

public abstract class AddPortalImageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView addPortalImage;

  @NonNull
  public final TextView addPortalText;

  /**
   * Protected, so only subclasses call it; the base constructor takes the component, the root and
   * the local field count, and the two views are stored as given.
   */
  protected AddPortalImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView addPortalImage, TextView addPortalText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addPortalImage = addPortalImage;
    this.addPortalText = addPortalText;
  }

  @NonNull
  public static AddPortalImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AddPortalImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding the library selects for this
    // layout id; root and attachToRoot act as they do in LayoutInflater.
    return ViewDataBinding.<AddPortalImageBinding>inflateInternal(inflater, R.layout.add_portal_image, root, attachToRoot, component);
  }

  @NonNull
  public static AddPortalImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AddPortalImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the result is not attached to anything.
    return ViewDataBinding.<AddPortalImageBinding>inflateInternal(inflater, R.layout.add_portal_image, null, false, component);
  }

  @NonNull
  public static AddPortalImageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AddPortalImageBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id to ViewDataBinding's static bind; the cast assumes the view was
    // inflated from add_portal_image.
    return (AddPortalImageBinding)bind(component, view, R.layout.add_portal_image);
  }
}
