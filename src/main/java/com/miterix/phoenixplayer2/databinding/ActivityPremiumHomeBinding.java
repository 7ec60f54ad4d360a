/*
 * Holds typed references to the views of the premium home layout, so screen code can reach them
 * without doing its own id lookups. Both inflate overloads build the view tree without attaching
 * it, add it to the parent only when asked, and pass the new root to bind. bind finds every
 * required child in a fixed order. It then either returns an instance with all fields filled or
 * throws an exception naming the first id it could not find. The root FrameLayout is exposed
 * twice, through getRoot and through premiumRoot, and the logo area is wrapped in its own nested
 * binding for an included layout.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ActivityPremiumHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout btnAdult;

  @NonNull
  public final LinearLayout btnChangeuser;

  @NonNull
  public final LinearLayout btnNotifications;

  @NonNull
  public final LinearLayout btnSettings;

  @NonNull
  public final LinearLayout btnUserinfo;

  @NonNull
  public final LinearLayout cardLive;

  @NonNull
  public final LinearLayout cardMovies;

  @NonNull
  public final LinearLayout cardSeries;

  /**
   * Nested binding built from the view found under img_logo. The views of the included layout are
   * reached through its fields, not directly on this class.
   */
  @NonNull
  public final IncludeFamilyPremiumBrandBinding imgLogo;

  @NonNull
  public final FrameLayout premiumRoot;

  @NonNull
  public final TextView tvAdultIcon;

  @NonNull
  public final TextView tvExpiration;

  @NonNull
  public final TextView tvLoggedin;

  private ActivityPremiumHomeBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout btnAdult,
      @NonNull LinearLayout btnChangeuser, @NonNull LinearLayout btnNotifications,
      @NonNull LinearLayout btnSettings, @NonNull LinearLayout btnUserinfo,
      @NonNull LinearLayout cardLive, @NonNull LinearLayout cardMovies,
      @NonNull LinearLayout cardSeries, @NonNull IncludeFamilyPremiumBrandBinding imgLogo,
      @NonNull FrameLayout premiumRoot, @NonNull TextView tvAdultIcon,
      @NonNull TextView tvExpiration, @NonNull TextView tvLoggedin) {
    this.rootView = rootView;
    this.btnAdult = btnAdult;
    this.btnChangeuser = btnChangeuser;
    this.btnNotifications = btnNotifications;
    this.btnSettings = btnSettings;
    this.btnUserinfo = btnUserinfo;
    this.cardLive = cardLive;
    this.cardMovies = cardMovies;
    this.cardSeries = cardSeries;
    this.imgLogo = imgLogo;
    this.premiumRoot = premiumRoot;
    this.tvAdultIcon = tvAdultIcon;
    this.tvExpiration = tvExpiration;
    this.tvLoggedin = tvLoggedin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // This is the same object as premiumRoot, because bind passes the root view in both positions.
    return rootView;
  }

  @NonNull
  public static ActivityPremiumHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach gives a detached tree, so layout params that depend on a parent
    // are not applied at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false and the view is added by hand below, so bind always
    // receives the layout's own top view. When attachToParent is true the parent must be non-null,
    // or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_premium_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPremiumHomeBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    // Code after this block, which throws, is reached only through a break. A run that finds every
    // view returns from inside the block.
    missingId: {
      id = R.id.btn_adult;
      LinearLayout btnAdult = ViewBindings.findChildViewById(rootView, id);
      if (btnAdult == null) {
        break missingId;
      }

      id = R.id.btn_changeuser;
      LinearLayout btnChangeuser = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeuser == null) {
        break missingId;
      }

      id = R.id.btn_notifications;
      LinearLayout btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      LinearLayout btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_userinfo;
      LinearLayout btnUserinfo = ViewBindings.findChildViewById(rootView, id);
      if (btnUserinfo == null) {
        break missingId;
      }

      id = R.id.card_live;
      LinearLayout cardLive = ViewBindings.findChildViewById(rootView, id);
      if (cardLive == null) {
        break missingId;
      }

      id = R.id.card_movies;
      LinearLayout cardMovies = ViewBindings.findChildViewById(rootView, id);
      if (cardMovies == null) {
        break missingId;
      }

      id = R.id.card_series;
      LinearLayout cardSeries = ViewBindings.findChildViewById(rootView, id);
      if (cardSeries == null) {
        break missingId;
      }

      id = R.id.img_logo;
      View imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }
      // Binding the included layout can itself throw if one of its own required views is absent,
      // before any later lookup here runs.
      IncludeFamilyPremiumBrandBinding binding_imgLogo = IncludeFamilyPremiumBrandBinding.bind(imgLogo);

      // The lookup helper searches only the root's children, so the root is taken by a cast
      // instead. A root that is not a FrameLayout fails here with ClassCastException.
      FrameLayout premiumRoot = (FrameLayout) rootView;

      id = R.id.tv_adult_icon;
      TextView tvAdultIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvAdultIcon == null) {
        break missingId;
      }

      id = R.id.tv_expiration;
      TextView tvExpiration = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiration == null) {
        break missingId;
      }

      id = R.id.tv_loggedin;
      TextView tvLoggedin = ViewBindings.findChildViewById(rootView, id);
      if (tvLoggedin == null) {
        break missingId;
      }

      return new ActivityPremiumHomeBinding((FrameLayout) rootView, btnAdult, btnChangeuser,
          btnNotifications, btnSettings, btnUserinfo, cardLive, cardMovies, cardSeries,
          binding_imgLogo, premiumRoot, tvAdultIcon, tvExpiration, tvLoggedin);
    }
    // Turns the numeric id into its full resource name for the message. For example, a layout
    // without tv_expiration produces an error that ends in id/tv_expiration.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
