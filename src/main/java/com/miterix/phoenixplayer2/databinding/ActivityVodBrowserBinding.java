/*
 * Gives typed access to the views of the activity_vod_browser layout, whose root is a
 * LinearLayout. Both inflate overloads inflate the layout and pass its root to bind. bind looks up
 * nineteen child views by id in a fixed order and stops at the first one that is absent, throwing
 * with that view's resource name. The private constructor runs only after every lookup has
 * succeeded, so each public field of a returned binding holds a non-null view found under the
 * root.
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

public final class ActivityVodBrowserBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the view that getRoot returns; every view in the public fields
   * was found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAdult;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final ProgressBar contentLoading;

  @NonNull
  public final EditText etCategorySearch;

  @NonNull
  public final EditText etVodSearch;

  @NonNull
  public final RecyclerView listCategories;

  @NonNull
  public final LinearLayout panelCategories;

  @NonNull
  public final RecyclerView recyclerContent;

  @NonNull
  public final TextView tabLive;

  @NonNull
  public final TextView tabMovies;

  @NonNull
  public final TextView tabSeries;

  @NonNull
  public final LinearLayout topNavBar;

  @NonNull
  public final TextView tvCatTotal;

  @NonNull
  public final TextView tvCategoryTitle;

  @NonNull
  public final TextView tvContentCount;

  @NonNull
  public final TextView tvItemCount;

  @NonNull
  public final TextView tvPortalName;

  @NonNull
  public final TextView tvSectionLabel;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null; it
   * stores the views as given.
   */
  private ActivityVodBrowserBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAdult,
      @NonNull TextView btnBack, @NonNull ProgressBar contentLoading,
      @NonNull EditText etCategorySearch, @NonNull EditText etVodSearch,
      @NonNull RecyclerView listCategories, @NonNull LinearLayout panelCategories,
      @NonNull RecyclerView recyclerContent, @NonNull TextView tabLive,
      @NonNull TextView tabMovies, @NonNull TextView tabSeries, @NonNull LinearLayout topNavBar,
      @NonNull TextView tvCatTotal, @NonNull TextView tvCategoryTitle,
      @NonNull TextView tvContentCount, @NonNull TextView tvItemCount,
      @NonNull TextView tvPortalName, @NonNull TextView tvSectionLabel,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnAdult = btnAdult;
    this.btnBack = btnBack;
    this.contentLoading = contentLoading;
    this.etCategorySearch = etCategorySearch;
    this.etVodSearch = etVodSearch;
    this.listCategories = listCategories;
    this.panelCategories = panelCategories;
    this.recyclerContent = recyclerContent;
    this.tabLive = tabLive;
    this.tabMovies = tabMovies;
    this.tabSeries = tabSeries;
    this.topNavBar = topNavBar;
    this.tvCatTotal = tvCatTotal;
    this.tvCategoryTitle = tvCategoryTitle;
    this.tvContentCount = tvContentCount;
    this.tvItemCount = tvItemCount;
    this.tvPortalName = tvPortalName;
    this.tvSectionLabel = tvSectionLabel;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and stays detached.
   */
  @NonNull
  public static ActivityVodBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVodBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false even when attaching, because LayoutInflater would otherwise
    // return the parent, and bind needs the inflated root. The parent is still passed so that the
    // root's layout params are built for it.
    View root = inflater.inflate(R.layout.activity_vod_browser, parent, false);
    // Attaches by hand after inflating. With attachToParent true the parent must not be null, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent view. It throws ClassCastException if
   * rootView is not a LinearLayout, because the constructor call casts it.
   */
  @NonNull
  public static ActivityVodBrowserBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    // Every failed lookup leaves this labelled block for the single throw below. Example: if
    // btn_adult is found and btn_back is not, id still holds R.id.btn_back at the break, and the
    // message names btn_back.
    missingId: {
      id = R.id.btn_adult;
      // Searches below rootView for the id and gives null when the inflated tree has no such view.
      TextView btnAdult = ViewBindings.findChildViewById(rootView, id);
      if (btnAdult == null) {
        break missingId;
      }

      id = R.id.btn_back;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.content_loading;
      ProgressBar contentLoading = ViewBindings.findChildViewById(rootView, id);
      if (contentLoading == null) {
        break missingId;
      }

      id = R.id.et_category_search;
      EditText etCategorySearch = ViewBindings.findChildViewById(rootView, id);
      if (etCategorySearch == null) {
        break missingId;
      }

      id = R.id.et_vod_search;
      EditText etVodSearch = ViewBindings.findChildViewById(rootView, id);
      if (etVodSearch == null) {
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

      id = R.id.recycler_content;
      RecyclerView recyclerContent = ViewBindings.findChildViewById(rootView, id);
      if (recyclerContent == null) {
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

      id = R.id.tv_content_count;
      TextView tvContentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvContentCount == null) {
        break missingId;
      }

      id = R.id.tv_item_count;
      TextView tvItemCount = ViewBindings.findChildViewById(rootView, id);
      if (tvItemCount == null) {
        break missingId;
      }

      id = R.id.tv_portal_name;
      TextView tvPortalName = ViewBindings.findChildViewById(rootView, id);
      if (tvPortalName == null) {
        break missingId;
      }

      id = R.id.tv_section_label;
      TextView tvSectionLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSectionLabel == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeed; the cast matches the LinearLayout return
      // type of getRoot.
      return new ActivityVodBrowserBinding((LinearLayout) rootView, btnAdult, btnBack,
          contentLoading, etCategorySearch, etVodSearch, listCategories, panelCategories,
          recyclerContent, tabLive, tabMovies, tabSeries, topNavBar, tvCatTotal, tvCategoryTitle,
          tvContentCount, tvItemCount, tvPortalName, tvSectionLabel, tvStatus);
    }
    // Turns the numeric id into its full resource name, such as
    // "com.miterix.phoenixplayer2:id/tv_status", so the message names the view that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the resolved name to the fixed prefix. getResourceName itself throws if the
    // id has no resource entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
