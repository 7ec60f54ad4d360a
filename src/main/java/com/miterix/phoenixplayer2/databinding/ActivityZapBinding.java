/*
 * Gives typed access to the views of the activity_zap layout, whose root is a LinearLayout. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks up twenty-two child
 * views by id in a fixed order and breaks out at the first one that is absent, reporting it by
 * resource name. The root itself is not looked up: it is cast and stored twice, as the private
 * root and as the public zapRoot. A returned binding therefore has all twenty-three public fields
 * set to non-null views.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ActivityZapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdult;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnLastChannel;

  @NonNull
  public final EditText etCategorySearch;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RecyclerView listCategories;

  @NonNull
  public final LinearLayout panelCategories;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final RecyclerView recyclerChannels;

  @NonNull
  public final TextView tabFavorites;

  @NonNull
  public final TextView tabLive;

  @NonNull
  public final TextView tabMovies;

  @NonNull
  public final TextView tabSeries;

  @NonNull
  public final LinearLayout topNavBar;

  @NonNull
  public final TextView tvBtnSwitchPortal;

  @NonNull
  public final TextView tvCatTotal;

  @NonNull
  public final TextView tvCategoryTitle;

  @NonNull
  public final TextView tvChCountInCat;

  @NonNull
  public final TextView tvChannelCount;

  @NonNull
  public final TextView tvNowPlayingLabel;

  @NonNull
  public final TextView tvPortalName;

  @NonNull
  public final TextView tvProgressPercent;

  /**
   * Always the root LinearLayout itself, because bind fills it with a cast of rootView and not
   * with a search.
   */
  @NonNull
  public final LinearLayout zapRoot;

  /**
   * Private, so bind is the only way in, and it calls the constructor only after every looked-up
   * view is non-null.
   */
  private ActivityZapBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdult,
      @NonNull TextView btnBack, @NonNull TextView btnLastChannel,
      @NonNull EditText etCategorySearch, @NonNull EditText etSearch,
      @NonNull RecyclerView listCategories, @NonNull LinearLayout panelCategories,
      @NonNull ProgressBar progressLoading, @NonNull RecyclerView recyclerChannels,
      @NonNull TextView tabFavorites, @NonNull TextView tabLive, @NonNull TextView tabMovies,
      @NonNull TextView tabSeries, @NonNull LinearLayout topNavBar,
      @NonNull TextView tvBtnSwitchPortal, @NonNull TextView tvCatTotal,
      @NonNull TextView tvCategoryTitle, @NonNull TextView tvChCountInCat,
      @NonNull TextView tvChannelCount, @NonNull TextView tvNowPlayingLabel,
      @NonNull TextView tvPortalName, @NonNull TextView tvProgressPercent,
      @NonNull LinearLayout zapRoot) {
    this.rootView = rootView;
    this.btnAdult = btnAdult;
    this.btnBack = btnBack;
    this.btnLastChannel = btnLastChannel;
    this.etCategorySearch = etCategorySearch;
    this.etSearch = etSearch;
    this.listCategories = listCategories;
    this.panelCategories = panelCategories;
    this.progressLoading = progressLoading;
    this.recyclerChannels = recyclerChannels;
    this.tabFavorites = tabFavorites;
    this.tabLive = tabLive;
    this.tabMovies = tabMovies;
    this.tabSeries = tabSeries;
    this.topNavBar = topNavBar;
    this.tvBtnSwitchPortal = tvBtnSwitchPortal;
    this.tvCatTotal = tvCatTotal;
    this.tvCategoryTitle = tvCategoryTitle;
    this.tvChCountInCat = tvChCountInCat;
    this.tvChannelCount = tvChannelCount;
    this.tvNowPlayingLabel = tvNowPlayingLabel;
    this.tvPortalName = tvPortalName;
    this.tvProgressPercent = tvProgressPercent;
    this.zapRoot = zapRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, which leaves the root detached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching, so that LayoutInflater returns the inflated root and
    // not the parent. The parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_zap, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZapBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    // Each failed lookup breaks to the shared throw below. Example: if every view through
    // tv_portal_name is found and tv_progress_percent is not, id holds R.id.tv_progress_percent
    // and that name appears in the message.
    missingId: {
      id = R.id.btn_adult;
      // Returns null when no view with this id exists below rootView, which sends control to the
      // throw.
      TextView btnAdult = ViewBindings.findChildViewById(rootView, id);
      if (btnAdult == null) {
        break missingId;
      }

      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_last_channel;
      TextView btnLastChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnLastChannel == null) {
        break missingId;
      }

      id = R.id.et_category_search;
      EditText etCategorySearch = ViewBindings.findChildViewById(rootView, id);
      if (etCategorySearch == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.list_categories;
      RecyclerView listCategories = ViewBindings.findChildViewById(rootView, id);
      if (listCategories == null) {
        break missingId;
      }

      id = R.id.panel_categories;
      LinearLayout panelCategories = ViewBindings.findChildViewById(rootView, id);
      if (panelCategories == null) {
        break missingId;
      }

      id = R.id.progress_loading;
      ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressLoading == null) {
        break missingId;
      }

      id = R.id.recycler_channels;
      RecyclerView recyclerChannels = ViewBindings.findChildViewById(rootView, id);
      if (recyclerChannels == null) {
        break missingId;
      }

      id = R.id.tab_favorites;
      TextView tabFavorites = ViewBindings.findChildViewById(rootView, id);
      if (tabFavorites == null) {
        break missingId;
      }

      id = R.id.tab_live;
      TextView tabLive = ViewBindings.findChildViewById(rootView, id);
      if (tabLive == null) {
        break missingId;
      }

      id = R.id.tab_movies;
      TextView tabMovies = ViewBindings.findChildViewById(rootView, id);
      if (tabMovies == null) {
        break missingId;
      }

      id = R.id.tab_series;
      TextView tabSeries = ViewBindings.findChildViewById(rootView, id);
      if (tabSeries == null) {
        break missingId;
      }

      id = R.id.top_nav_bar;
      LinearLayout topNavBar = ViewBindings.findChildViewById(rootView, id);
      if (topNavBar == null) {
        break missingId;
      }

      id = R.id.tv_btn_switch_portal;
      TextView tvBtnSwitchPortal = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnSwitchPortal == null) {
        break missingId;
      }

      id = R.id.tv_cat_total;
      TextView tvCatTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvCatTotal == null) {
        break missingId;
      }

      id = R.id.tv_category_title;
      TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoryTitle == null) {
        break missingId;
      }

      id = R.id.tv_ch_count_in_cat;
      TextView tvChCountInCat = ViewBindings.findChildViewById(rootView, id);
      if (tvChCountInCat == null) {
        break missingId;
      }

      id = R.id.tv_channel_count;
      TextView tvChannelCount = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelCount == null) {
        break missingId;
      }

      id = R.id.tv_now_playing_label;
      TextView tvNowPlayingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNowPlayingLabel == null) {
        break missingId;
      }

      id = R.id.tv_portal_name;
      TextView tvPortalName = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalName == null) {
        break missingId;
      }

      id = R.id.tv_progress_percent;
      TextView tvProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressPercent == null) {
        break missingId;
      }

      // The lookups above search only below rootView, so the root is cast directly instead of
      // being searched for. A root that is not a LinearLayout fails here.
      LinearLayout zapRoot = (LinearLayout) rootView;

      // rootView goes in twice, once as the private root and once as zapRoot, so getRoot() and
      // zapRoot refer to one view.
      return new ActivityZapBinding((LinearLayout) rootView, btnAdult, btnBack, btnLastChannel,
          etCategorySearch, etSearch, listCategories, panelCategories, progressLoading,
          recyclerChannels, tabFavorites, tabLive, tabMovies, tabSeries, topNavBar,
          tvBtnSwitchPortal, tvCatTotal, tvCategoryTitle, tvChCountInCat, tvChannelCount,
          tvNowPlayingLabel, tvPortalName, tvProgressPercent, zapRoot);
    }
    // Full resource name of the first missing id, for example
    // "com.miterix.phoenixplayer2:id/tv_progress_percent", so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName throws if the id has no resource entry; otherwise the resolved name is
    // appended to the prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
