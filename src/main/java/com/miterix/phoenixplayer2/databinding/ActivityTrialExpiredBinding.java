/*
 * Gives typed access to the two buttons of the trial expired layout. inflate builds the tree
 * without attaching it, adds it to a parent only on request and passes it to bind, which finds
 * both buttons or throws an exception naming the missing id.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ActivityTrialExpiredBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnTrialWebsite;

  @NonNull
  public final Button btnTrialWhatsapp;

  private ActivityTrialExpiredBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnTrialWebsite, @NonNull Button btnTrialWhatsapp) {
    this.rootView = rootView;
    this.btnTrialWebsite = btnTrialWebsite;
    this.btnTrialWhatsapp = btnTrialWhatsapp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrialExpiredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrialExpiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated without attaching and added afterward, so attachToParent true
    // with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_trial_expired, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrialExpiredBinding bind(@NonNull View rootView) {
    // Each failed lookup leaves the block with the id of the missing view.
    int id;
    // btn_trial_website is checked first, so if both buttons are missing the error names that id.
    missingId: {
      id = R.id.btn_trial_website;
      Button btnTrialWebsite = ViewBindings.findChildViewById(rootView, id);
      if (btnTrialWebsite == null) {
        break missingId;
      }

      id = R.id.btn_trial_whatsapp;
      Button btnTrialWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (btnTrialWhatsapp == null) {
        break missingId;
      }

      // The root is taken by a cast rather than a lookup, so a root that is not a LinearLayout
      // causes ClassCastException here.
      return new ActivityTrialExpiredBinding((LinearLayout) rootView, btnTrialWebsite,
          btnTrialWhatsapp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
