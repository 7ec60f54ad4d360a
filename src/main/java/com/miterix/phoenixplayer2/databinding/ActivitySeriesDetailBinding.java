/*
 * Holds typed references to the views of the series detail layout: a poster, many text fields, a
 * season list, an episode list, an episode search box and a plain right panel view. inflate builds
 * the tree without attaching it, attaches it only when asked, and passes it to bind. bind looks up
 * each of the sixteen required children in declaration order. It then either returns an instance
 * with every field set or throws an exception naming the first missing id. The two RecyclerView
 * fields arrive with no adapter or layout manager set here, so the caller has to supply those
 * before they show anything.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ActivitySeriesDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnWatchTrailer;

  @NonNull
  public final EditText etEpisodeSearch;

  @NonNull
  public final ImageView imgSeriesPoster;

  @NonNull
  public final RecyclerView listSeasons;

  @NonNull
  public final RecyclerView recyclerEpisodes;

  /**
   * Typed as plain View, so any view class under right_panel passes the lookup. Callers that need
   * a specific type must cast it themselves.
   */
  @NonNull
  public final View rightPanel;

  @NonNull
  public final TextView tvEpisodeCount;

  @NonNull
  public final TextView tvSeriesCast;

  @NonNull
  public final TextView tvSeriesDirector;

  @NonNull
  public final TextView tvSeriesGenre;

  @NonNull
  public final TextView tvSeriesInfo;

  @NonNull
  public final TextView tvSeriesRating;

  @NonNull
  public final TextView tvSeriesRelease;

  @NonNull
  public final TextView tvSeriesTitle;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so instances come only from bind, which passes a found, non-null view for every
   * parameter.
   */
  private ActivitySeriesDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnWatchTrailer, @NonNull EditText etEpisodeSearch,
      @NonNull ImageView imgSeriesPoster, @NonNull RecyclerView listSeasons,
      @NonNull RecyclerView recyclerEpisodes, @NonNull View rightPanel,
      @NonNull TextView tvEpisodeCount, @NonNull TextView tvSeriesCast,
      @NonNull TextView tvSeriesDirector, @NonNull TextView tvSeriesGenre,
      @NonNull TextView tvSeriesInfo, @NonNull TextView tvSeriesRating,
      @NonNull TextView tvSeriesRelease, @NonNull TextView tvSeriesTitle,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnWatchTrailer = btnWatchTrailer;
    this.etEpisodeSearch = etEpisodeSearch;
    this.imgSeriesPoster = imgSeriesPoster;
    this.listSeasons = listSeasons;
    this.recyclerEpisodes = recyclerEpisodes;
    this.rightPanel = rightPanel;
    this.tvEpisodeCount = tvEpisodeCount;
    this.tvSeriesCast = tvSeriesCast;
    this.tvSeriesDirector = tvSeriesDirector;
    this.tvSeriesGenre = tvSeriesGenre;
    this.tvSeriesInfo = tvSeriesInfo;
    this.tvSeriesRating = tvSeriesRating;
    this.tvSeriesRelease = tvSeriesRelease;
    this.tvSeriesTitle = tvSeriesTitle;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view given to bind, cast to LinearLayout there. It is the top of the tree that
    // all the fields live in.
    return rootView;
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params that depend on a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. Attaching is done by addView below, so bind always receives
    // the layout root. A null parent with attachToParent true makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_series_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySeriesDetailBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    // When several views are missing, only the first one in this order is reported. btn_back is
    // checked first and tv_status last.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById is generic. A view of the wrong class under this id is not caught by the
      // null check but fails with ClassCastException at this assignment.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_watch_trailer;
      TextView btnWatchTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnWatchTrailer == null) {
        break missingId;
      }

      id = R.id.et_episode_search;
      EditText etEpisodeSearch = ViewBindings.findChildViewById(rootView, id);
      if (etEpisodeSearch == null) {
        break missingId;
      }

      id = R.id.img_series_poster;
      ImageView imgSeriesPoster = ViewBindings.findChildViewById(rootView, id);
      if (imgSeriesPoster == null) {
        break missingId;
      }

      id = R.id.list_seasons;
      RecyclerView listSeasons = ViewBindings.findChildViewById(rootView, id);
      if (listSeasons == null) {
        break missingId;
      }

      id = R.id.recycler_episodes;
      RecyclerView recyclerEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerEpisodes == null) {
        break missingId;
      }

      id = R.id.right_panel;
      View rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.tv_episode_count;
      TextView tvEpisodeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEpisodeCount == null) {
        break missingId;
      }

      id = R.id.tv_series_cast;
      TextView tvSeriesCast = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesCast == null) {
        break missingId;
      }

      id = R.id.tv_series_director;
      TextView tvSeriesDirector = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesDirector == null) {
        break missingId;
      }

      id = R.id.tv_series_genre;
      TextView tvSeriesGenre = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesGenre == null) {
        break missingId;
      }

      id = R.id.tv_series_info;
      TextView tvSeriesInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesInfo == null) {
        break missingId;
      }

      id = R.id.tv_series_rating;
      TextView tvSeriesRating = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesRating == null) {
        break missingId;
      }

      id = R.id.tv_series_release;
      TextView tvSeriesRelease = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesRelease == null) {
        break missingId;
      }

      id = R.id.tv_series_title;
      TextView tvSeriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSeriesTitle == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a LinearLayout throws
      // ClassCastException here, even after all children were found.
      return new ActivitySeriesDetailBinding((LinearLayout) rootView, btnBack, btnWatchTrailer,
          etEpisodeSearch, imgSeriesPoster, listSeasons, recyclerEpisodes, rightPanel,
          tvEpisodeCount, tvSeriesCast, tvSeriesDirector, tvSeriesGenre, tvSeriesInfo,
          tvSeriesRating, tvSeriesRelease, tvSeriesTitle, tvStatus);
    }
    // getResourceName gives the package-qualified name. For example, when only the status view is
    // absent, the message ends in id/tv_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
