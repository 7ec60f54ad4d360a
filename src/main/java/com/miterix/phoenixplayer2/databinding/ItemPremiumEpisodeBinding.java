/*
 * Binds a premium episode item made of a LinearLayout root with a badge TextView and a title
 * TextView. Each inflate path ends in bind. bind finds the two children by id and fails with a
 * NullPointerException naming whichever id was not found.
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

public final class ItemPremiumEpisodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEpisodeBadge;

  @NonNull
  public final TextView tvEpisodeTitle;

  private ItemPremiumEpisodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvEpisodeBadge, @NonNull TextView tvEpisodeTitle) {
    this.rootView = rootView;
    this.tvEpisodeBadge = tvEpisodeBadge;
    this.tvEpisodeTitle = tvEpisodeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPremiumEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPremiumEpisodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached and added afterwards, so bind receives this item's
    // own root. Attaching needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_premium_episode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPremiumEpisodeBinding bind(@NonNull View rootView) {
    int id;
    // break missingId skips the constructor and falls through to the error, with id set to the
    // lookup that failed. For example, it holds tv_episode_title if only the badge was found.
    missingId: {
      id = R.id.tv_episode_badge;
      TextView tvEpisodeBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeBadge == null) {
        break missingId;
      }

      id = R.id.tv_episode_title;
      TextView tvEpisodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast.
      return new ItemPremiumEpisodeBinding((LinearLayout) rootView, tvEpisodeBadge, tvEpisodeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
