/*
 * Holds the views of include_family_premium_brand: a LinearLayout root, which also serves as
 * brandRow, an icon and a title. inflate always inflates detached, adds the root itself when
 * asked, and then calls bind. bind looks up each child by ID and throws if one is missing, so any
 * binding it returns has all fields non-null.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class IncludeFamilyPremiumBrandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandIcon;

  @NonNull
  public final LinearLayout brandRow;

  @NonNull
  public final TextView brandTitle;

  /**
   * When built by bind, rootView and brandRow are the same object.
   */
  private IncludeFamilyPremiumBrandBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView brandIcon, @NonNull LinearLayout brandRow, @NonNull TextView brandTitle) {
    this.rootView = rootView;
    this.brandIcon = brandIcon;
    this.brandRow = brandRow;
    this.brandTitle = brandTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeFamilyPremiumBrandBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeFamilyPremiumBrandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; addView below does it instead. With attachToParent
    // true and parent null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.include_family_premium_brand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must itself be a LinearLayout, or the casts below throw ClassCastException.
   */
  @NonNull
  public static IncludeFamilyPremiumBrandBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.brand_icon;
      ImageView brandIcon = ViewBindings.findChildViewById(rootView, id);
      if (brandIcon == null) {
        break missingId;
      }

      // The row is the root itself, so it needs no child lookup.
      LinearLayout brandRow = (LinearLayout) rootView;

      id = R.id.brand_title;
      TextView brandTitle = ViewBindings.findChildViewById(rootView, id);
      if (brandTitle == null) {
        break missingId;
      }

      return new IncludeFamilyPremiumBrandBinding((LinearLayout) rootView, brandIcon, brandRow,
          brandTitle);
    }
    // id still holds the last ID tried, so the message names the first missing child. For example,
    // if brand_icon is found but brand_title is absent, it names brand_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
