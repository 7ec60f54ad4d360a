/*
 * Holds direct references to the badge and title TextViews of an episode row whose root is a
 * LinearLayout. Both inflate overloads end in bind. bind looks up each child by id and either
 * builds the binding or throws, naming the first missing id.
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

public final class ItemEpisodeRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEpisodeBadge;

  @NonNull
  public final TextView tvEpisodeTitle;

  private ItemEpisodeRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEpisodeBadge,
      @NonNull TextView tvEpisodeTitle) {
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
  public static ItemEpisodeRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpisodeRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached and then added by hand, so bind always gets the row itself
    // and not the parent. Passing attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_episode_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpisodeRowBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets either failed lookup jump to the shared error below. At that point
    // id still holds the id that was missing.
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

      // This cast requires the row's root to be a LinearLayout.
      return new ItemEpisodeRowBinding((LinearLayout) rootView, tvEpisodeBadge, tvEpisodeTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
