/*
 * Holds the views of include_family_premium_brand_compact: a LinearLayout root that doubles as
 * brandRow, plus an icon and a title. inflate inflates without attaching, adds the root to parent
 * only on request, and then hands it to bind. bind checks each child by ID and throws on the first
 * one missing, so a returned binding never holds null views.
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

public final class IncludeFamilyPremiumBrandCompactBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandIcon;

  @NonNull
  public final LinearLayout brandRow;

  @NonNull
  public final TextView brandTitle;

  /**
   * As bind builds it, rootView and brandRow refer to the same layout.
   */
  private IncludeFamilyPremiumBrandCompactBinding(@NonNull LinearLayout rootView,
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
  public static IncludeFamilyPremiumBrandCompactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeFamilyPremiumBrandCompactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; the explicit addView handles that. Passing
    // attachToParent true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.include_family_premium_brand_compact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The casts below require rootView to be a LinearLayout; any other view type throws
   * ClassCastException.
   */
  @NonNull
  public static IncludeFamilyPremiumBrandCompactBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.brand_icon;
      ImageView brandIcon = ViewBindings.findChildViewById(rootView, id);
      if (brandIcon == null) {
        break missingId;
      }

      // The root itself is the row, so no lookup is needed.
      LinearLayout brandRow = (LinearLayout) rootView;

      id = R.id.brand_title;
      TextView brandTitle = ViewBindings.findChildViewById(rootView, id);
      if (brandTitle == null) {
        break missingId;
      }

      return new IncludeFamilyPremiumBrandCompactBinding((LinearLayout) rootView, brandIcon,
          brandRow, brandTitle);
    }
    // id is left at the failed lookup, e.g. brand_icon if the icon is absent, so the error names
    // that child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
