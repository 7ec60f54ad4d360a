/*
 * Binds the mode selection screen: a custom animated background view, two buttons choosing cloud
 * gaming or streaming mode, and a checkbox for remembering the choice. inflate creates the layout
 * and hands it to bind. bind looks up the four children and throws as soon as one is absent. The
 * root frame is exposed both through getRoot and as modeSelectorRoot.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.miterix.phoenixplayer2.R;
import com.miterix.phoenixplayer2.ui.AnimeVideoBackgroundView;

public final class ActivityModeSelectorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the app's own view class, so the element with this id in the layout must be that
   * class or the lookup's cast fails.
   */
  @NonNull
  public final AnimeVideoBackgroundView animeBackground;

  @NonNull
  public final Button btnModeCloudGaming;

  @NonNull
  public final Button btnModeStreaming;

  @NonNull
  public final CheckBox cbRememberMode;

  /**
   * Refers to the same instance as the private root.
   */
  @NonNull
  public final FrameLayout modeSelectorRoot;

  private ActivityModeSelectorBinding(@NonNull FrameLayout rootView,
      @NonNull AnimeVideoBackgroundView animeBackground, @NonNull Button btnModeCloudGaming,
      @NonNull Button btnModeStreaming, @NonNull CheckBox cbRememberMode,
      @NonNull FrameLayout modeSelectorRoot) {
    this.rootView = rootView;
    this.animeBackground = animeBackground;
    this.btnModeCloudGaming = btnModeCloudGaming;
    this.btnModeStreaming = btnModeStreaming;
    this.cbRememberMode = cbRememberMode;
    this.modeSelectorRoot = modeSelectorRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModeSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent with no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModeSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; parent only provides layout parameters here.
    View root = inflater.inflate(R.layout.activity_mode_selector, parent, false);
    if (attachToParent) {
      // Dereferences parent, so attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModeSelectorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every lookup, so a break leaves it naming the first missing child. If
    // only cb_remember_mode is absent, three lookups succeed and that id is reported.
    missingId: {
      id = R.id.anime_background;
      AnimeVideoBackgroundView animeBackground = ViewBindings.findChildViewById(rootView, id);
      if (animeBackground == null) {
        break missingId;
      }

      id = R.id.btn_mode_cloud_gaming;
      Button btnModeCloudGaming = ViewBindings.findChildViewById(rootView, id);
      if (btnModeCloudGaming == null) {
        break missingId;
      }

      id = R.id.btn_mode_streaming;
      Button btnModeStreaming = ViewBindings.findChildViewById(rootView, id);
      if (btnModeStreaming == null) {
        break missingId;
      }

      id = R.id.cb_remember_mode;
      CheckBox cbRememberMode = ViewBindings.findChildViewById(rootView, id);
      if (cbRememberMode == null) {
        break missingId;
      }

      // Cast only after all four children are found; a non-FrameLayout root throws
      // ClassCastException here, not the missing-view exception.
      FrameLayout modeSelectorRoot = (FrameLayout) rootView;

      return new ActivityModeSelectorBinding((FrameLayout) rootView, animeBackground,
          btnModeCloudGaming, btnModeStreaming, cbRememberMode, modeSelectorRoot);
    }
    // Converts the id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
