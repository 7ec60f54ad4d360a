/*
 * Wraps the cloud gaming screen layout so callers reach its exit button, loading panel, web view
 * and status text as typed fields. Both inflate methods end in bind, and callers holding an
 * already inflated root can call bind directly. bind resolves every child before the constructor
 * runs, so a built binding never holds a null field.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;

public final class ActivityCloudGamingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnCloudExit;

  @NonNull
  public final LinearLayout cloudGamingLoading;

  @NonNull
  public final FrameLayout cloudGamingRoot;

  @NonNull
  public final WebView cloudGamingWebview;

  @NonNull
  public final TextView tvCloudGamingStatus;

  private ActivityCloudGamingBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnCloudExit, @NonNull LinearLayout cloudGamingLoading,
      @NonNull FrameLayout cloudGamingRoot, @NonNull WebView cloudGamingWebview,
      @NonNull TextView tvCloudGamingStatus) {
    this.rootView = rootView;
    this.btnCloudExit = btnCloudExit;
    this.cloudGamingLoading = cloudGamingLoading;
    this.cloudGamingRoot = cloudGamingRoot;
    this.cloudGamingWebview = cloudGamingWebview;
    this.tvCloudGamingStatus = tvCloudGamingStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudGamingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudGamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachment forced off lets the parent supply layout parameters, while
    // adding the view is left to the step below so it happens at most once.
    View root = inflater.inflate(R.layout.activity_cloud_gaming, parent, false);
    // When attachToParent is true, parent must be non-null because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudGamingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so the first null leaves id naming that view. If only
    // tv_cloud_gaming_status is absent, three lookups succeed and the exception names that id.
    missingId: {
      id = R.id.btn_cloud_exit;
      ImageButton btnCloudExit = ViewBindings.findChildViewById(rootView, id);
      if (btnCloudExit == null) {
        break missingId;
      }

      id = R.id.cloud_gaming_loading;
      LinearLayout cloudGamingLoading = ViewBindings.findChildViewById(rootView, id);
      if (cloudGamingLoading == null) {
        break missingId;
      }

      // The root is cast, not searched; a root of another type fails with ClassCastException
      // rather than the missing-view exception.
      FrameLayout cloudGamingRoot = (FrameLayout) rootView;

      id = R.id.cloud_gaming_webview;
      WebView cloudGamingWebview = ViewBindings.findChildViewById(rootView, id);
      if (cloudGamingWebview == null) {
        break missingId;
      }

      id = R.id.tv_cloud_gaming_status;
      TextView tvCloudGamingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCloudGamingStatus == null) {
        break missingId;
      }

      return new ActivityCloudGamingBinding((FrameLayout) rootView, btnCloudExit,
          cloudGamingLoading, cloudGamingRoot, cloudGamingWebview, tvCloudGamingStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
