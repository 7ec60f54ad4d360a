/*
 * Binds a premium season item: a LinearLayout root holding one TextView for the category count and
 * one for the category name. inflate always goes through bind. bind resolves both children by id
 * and throws a NullPointerException naming the first id it cannot find.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ItemPremiumSeasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCatCount;

  @NonNull
  public final TextView tvCatName;

  private ItemPremiumSeasonBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCatCount,
      @NonNull TextView tvCatName) {
    this.rootView = rootView;
    this.tvCatCount = tvCatCount;
    this.tvCatName = tvCatName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPremiumSeasonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPremiumSeasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by adding the root by hand after an unattached inflate, so parent
    // must be non-null when it is true.
    View root = inflater.inflate(R.layout.item_premium_season, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPremiumSeasonBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in order, count and then name. The first miss jumps out with id holding that
    // id for the error message.
    missingId: {
      id = R.id.tv_cat_count;
      TextView tvCatCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCatCount == null) {
        break missingId;
      }

      id = R.id.tv_cat_name;
      TextView tvCatName = ViewBindings.findChildViewById(rootView, id);
      if (tvCatName == null) {
        break missingId;
      }

      // Requires the item's root to be a LinearLayout.
      return new ItemPremiumSeasonBinding((LinearLayout) rootView, tvCatCount, tvCatName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
