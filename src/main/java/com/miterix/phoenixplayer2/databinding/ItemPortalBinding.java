/*
 * Abstract binding for the item_portal layout. It exposes a nested binding for the included
 * add_portal_image layout, plus four TextViews for a portal's name, URL, connection flag and
 * expiry date. The static inflate and bind overloads all pass R.layout.item_portal to
 * ViewDataBinding, using DataBindingUtil's default component unless one is given.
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

public abstract class ItemPortalBinding extends ViewDataBinding {
  /**
   * Nested binding of the included layout. The concrete binding refreshes it along with this one.
   */
  @NonNull
  public final AddPortalImageBinding addPortalsView;

  @NonNull
  public final TextView portalExpDate;

  @NonNull
  public final TextView portalIsConnected;

  @NonNull
  public final TextView portalName;

  @NonNull
  public final TextView portalUrl;

  /**
   * _localFieldCount is the number of observable fields the base class tracks. The included
   * binding and the TextViews are stored in parameter order.
   */
  protected ItemPortalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AddPortalImageBinding addPortalsView, TextView portalExpDate, TextView portalIsConnected,
      TextView portalName, TextView portalUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addPortalsView = addPortalsView;
    this.portalExpDate = portalExpDate;
    this.portalIsConnected = portalIsConnected;
    this.portalName = portalName;
    this.portalUrl = portalUrl;
  }

  @NonNull
  public static ItemPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPortalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the row is added to root as it is inflated; otherwise root only lends
    // layout parameters.
    return ViewDataBinding.<ItemPortalBinding>inflateInternal(inflater, R.layout.item_portal, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPortalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemPortalBinding>inflateInternal(inflater, R.layout.item_portal, null, false, component);
  }

  public static ItemPortalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemPortalBinding bind(@NonNull View view, @Nullable Object component) {
    // The view passed in must be the root of an item_portal layout, since the result is cast to
    // this type.
    return (ItemPortalBinding)bind(component, view, R.layout.item_portal);
  }
}
