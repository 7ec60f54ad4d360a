/*
 * Wraps the banner_keyguide layout, whose only exposed view is its LinearLayout root. Both inflate
 * overloads hand the inflated root to bind, which looks up no child views and only checks and
 * casts the root.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.miterix.phoenixplayer2.R;

public final class BannerKeyguideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private BannerKeyguideBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerKeyguideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerKeyguideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that the inflated root, not the parent, comes back for bind; attaching is
    // done by the following addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.banner_keyguide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerKeyguideBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root is rejected here with a message naming
    // the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout fails here with ClassCastException.
    return new BannerKeyguideBinding((LinearLayout) rootView);
  }
}
