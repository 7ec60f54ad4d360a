/*
 * Binds the local server screen, a vertical root holding a toggle button, a preparation progress
 * bar and four text views for address, portal, state and status. Views come from inflating the
 * layout or from an existing root passed to bind. bind checks each required child in a fixed order
 * and throws on the first one absent. Only a fully resolved set of views reaches the private
 * constructor.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ActivityLocalServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnServerToggle;

  /**
   * Same object as the root returned by getRoot, since the root LinearLayout itself has this id.
   */
  @NonNull
  public final LinearLayout localServerRoot;

  @NonNull
  public final ProgressBar progressServerPrepare;

  @NonNull
  public final TextView tvServerAddress;

  @NonNull
  public final TextView tvServerPortal;

  @NonNull
  public final TextView tvServerState;

  @NonNull
  public final TextView tvServerStatus;

  private ActivityLocalServerBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnServerToggle, @NonNull LinearLayout localServerRoot,
      @NonNull ProgressBar progressServerPrepare, @NonNull TextView tvServerAddress,
      @NonNull TextView tvServerPortal, @NonNull TextView tvServerState,
      @NonNull TextView tvServerStatus) {
    this.rootView = rootView;
    this.btnServerToggle = btnServerToggle;
    this.localServerRoot = localServerRoot;
    this.progressServerPrepare = progressServerPrepare;
    this.tvServerAddress = tvServerAddress;
    this.tvServerPortal = tvServerPortal;
    this.tvServerState = tvServerState;
    this.tvServerStatus = tvServerStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLocalServerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLocalServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root the parent's layout parameters
    // without attaching it yet.
    View root = inflater.inflate(R.layout.activity_local_server, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLocalServerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Breaking out of this block keeps id at the last value assigned. If tv_server_portal is
    // missing, the button, progress bar and address lookups pass, and the error reports the portal
    // id.
    missingId: {
      id = R.id.btn_server_toggle;
      Button btnServerToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnServerToggle == null) {
        break missingId;
      }

      // The root is taken as the localServerRoot view without a lookup. A non-LinearLayout root
      // throws ClassCastException here, before the remaining children are checked.
      LinearLayout localServerRoot = (LinearLayout) rootView;

      id = R.id.progress_server_prepare;
      ProgressBar progressServerPrepare = ViewBindings.findChildViewById(rootView, id);
      if (progressServerPrepare == null) {
        break missingId;
      }

      id = R.id.tv_server_address;
      TextView tvServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvServerAddress == null) {
        break missingId;
      }

      id = R.id.tv_server_portal;
      TextView tvServerPortal = ViewBindings.findChildViewById(rootView, id);
      if (tvServerPortal == null) {
        break missingId;
      }

      id = R.id.tv_server_state;
      TextView tvServerState = ViewBindings.findChildViewById(rootView, id);
      if (tvServerState == null) {
        break missingId;
      }

      id = R.id.tv_server_status;
      TextView tvServerStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvServerStatus == null) {
        break missingId;
      }

      return new ActivityLocalServerBinding((LinearLayout) rootView, btnServerToggle,
          localServerRoot, progressServerPrepare, tvServerAddress, tvServerPortal, tvServerState,
          tvServerStatus);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
