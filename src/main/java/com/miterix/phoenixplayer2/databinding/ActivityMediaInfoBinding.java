/*
 * Binds the media details screen: back and play controls, backdrop and poster images, and text
 * views for title, badge, metadata, genre, director, actors, description and a poster fallback.
 * The root is a FrameLayout with no id-bound field of its own; it is reached only through getRoot.
 * Layout inflation goes through bind, which looks up all twelve children in a fixed order. It
 * throws an exception naming the first missing id, so callers either get a complete binding or
 * none.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ActivityMediaInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as a TextView although used as a control, so the layout element must be a TextView or
   * a subclass; the same holds for btnPlay.
   */
  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnPlay;

  @NonNull
  public final ImageView imgBackdrop;

  @NonNull
  public final ImageView imgPoster;

  @NonNull
  public final TextView tvActors;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDirector;

  @NonNull
  public final TextView tvGenre;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvPosterFallback;

  @NonNull
  public final TextView tvTitle;

  private ActivityMediaInfoBinding(@NonNull FrameLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnPlay, @NonNull ImageView imgBackdrop, @NonNull ImageView imgPoster,
      @NonNull TextView tvActors, @NonNull TextView tvBadge, @NonNull TextView tvDescription,
      @NonNull TextView tvDirector, @NonNull TextView tvGenre, @NonNull TextView tvMeta,
      @NonNull TextView tvPosterFallback, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPlay = btnPlay;
    this.imgBackdrop = imgBackdrop;
    this.imgPoster = imgPoster;
    this.tvActors = tvActors;
    this.tvBadge = tvBadge;
    this.tvDescription = tvDescription;
    this.tvDirector = tvDirector;
    this.tvGenre = tvGenre;
    this.tvMeta = tvMeta;
    this.tvPosterFallback = tvPosterFallback;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMediaInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMediaInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout parameters; attachment is handled separately so the view
    // is added at most once.
    View root = inflater.inflate(R.layout.activity_media_info, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMediaInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the declared order, each assigning id first. With a layout lacking tv_genre
    // and tv_title, eight lookups succeed and the error names tv_genre, the first gap, never
    // tv_title.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById searches the root's descendants and returns null when nothing matches.
      // The local variable's declared type decides the cast.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_play;
      TextView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.img_backdrop;
      ImageView imgBackdrop = ViewBindings.findChildViewById(rootView, id);
      if (imgBackdrop == null) {
        break missingId;
      }

      id = R.id.img_poster;
      ImageView imgPoster = ViewBindings.findChildViewById(rootView, id);
      if (imgPoster == null) {
        break missingId;
      }

      id = R.id.tv_actors;
      TextView tvActors = ViewBindings.findChildViewById(rootView, id);
      if (tvActors == null) {
        break missingId;
      }

      id = R.id.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_director;
      TextView tvDirector = ViewBindings.findChildViewById(rootView, id);
      if (tvDirector == null) {
        break missingId;
      }

      id = R.id.tv_genre;
      TextView tvGenre = ViewBindings.findChildViewById(rootView, id);
      if (tvGenre == null) {
        break missingId;
      }

      id = R.id.tv_meta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tv_poster_fallback;
      TextView tvPosterFallback = ViewBindings.findChildViewById(rootView, id);
      if (tvPosterFallback == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast happens only here, after all twelve lookups succeed, so a root that is not a
      // FrameLayout throws ClassCastException at this point.
      return new ActivityMediaInfoBinding((FrameLayout) rootView, btnBack, btnPlay, imgBackdrop,
          imgPoster, tvActors, tvBadge, tvDescription, tvDirector, tvGenre, tvMeta,
          tvPosterFallback, tvTitle);
    }
    // Reached only through a break; id still holds the missing view's id, which is resolved to its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
