/*
 * Holds the views of include_pin_tv_keypad: ten digit buttons, a clear button, a delete button,
 * and the LinearLayout root, which is also exposed as pinTvKeypad. inflate inflates detached,
 * attaches the root to parent only when asked, then passes it to bind. bind looks up the twelve
 * buttons one by one in a fixed order and throws on the first one that is missing. As a result, a
 * binding exists only when every key was found.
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

public final class IncludePinTvKeypadBinding implements ViewBinding {
  /**
   * Returned by getRoot; when built by bind it is the same object as pinTvKeypad.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button pinKey0;

  @NonNull
  public final Button pinKey1;

  @NonNull
  public final Button pinKey2;

  @NonNull
  public final Button pinKey3;

  @NonNull
  public final Button pinKey4;

  @NonNull
  public final Button pinKey5;

  @NonNull
  public final Button pinKey6;

  @NonNull
  public final Button pinKey7;

  @NonNull
  public final Button pinKey8;

  @NonNull
  public final Button pinKey9;

  @NonNull
  public final Button pinKeyClear;

  @NonNull
  public final Button pinKeyDel;

  /**
   * Refers to the root layout, not a separate child.
   */
  @NonNull
  public final LinearLayout pinTvKeypad;

  /**
   * Takes the root, the keys 0 to 9, clear, delete and the keypad layout; bind supplies the root
   * cast to LinearLayout for both the first and last parameters.
   */
  private IncludePinTvKeypadBinding(@NonNull LinearLayout rootView, @NonNull Button pinKey0,
      @NonNull Button pinKey1, @NonNull Button pinKey2, @NonNull Button pinKey3,
      @NonNull Button pinKey4, @NonNull Button pinKey5, @NonNull Button pinKey6,
      @NonNull Button pinKey7, @NonNull Button pinKey8, @NonNull Button pinKey9,
      @NonNull Button pinKeyClear, @NonNull Button pinKeyDel, @NonNull LinearLayout pinTvKeypad) {
    this.rootView = rootView;
    this.pinKey0 = pinKey0;
    this.pinKey1 = pinKey1;
    this.pinKey2 = pinKey2;
    this.pinKey3 = pinKey3;
    this.pinKey4 = pinKey4;
    this.pinKey5 = pinKey5;
    this.pinKey6 = pinKey6;
    this.pinKey7 = pinKey7;
    this.pinKey8 = pinKey8;
    this.pinKey9 = pinKey9;
    this.pinKeyClear = pinKeyClear;
    this.pinKeyDel = pinKeyDel;
    this.pinTvKeypad = pinTvKeypad;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePinTvKeypadBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the keypad is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludePinTvKeypadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching, so the view is added exactly once, by addView
    // below.
    View root = inflater.inflate(R.layout.include_pin_tv_keypad, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; otherwise the casts at the end throw ClassCastException, and
   * they run only after all twelve buttons are found.
   */
  @NonNull
  public static IncludePinTvKeypadBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in key order 0 to 9, then clear, then delete; the first failure stops the
      // search.
      id = R.id.pin_key_0;
      Button pinKey0 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey0 == null) {
        break missingId;
      }

      id = R.id.pin_key_1;
      Button pinKey1 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey1 == null) {
        break missingId;
      }

      id = R.id.pin_key_2;
      Button pinKey2 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey2 == null) {
        break missingId;
      }

      id = R.id.pin_key_3;
      Button pinKey3 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey3 == null) {
        break missingId;
      }

      id = R.id.pin_key_4;
      Button pinKey4 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey4 == null) {
        break missingId;
      }

      id = R.id.pin_key_5;
      Button pinKey5 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey5 == null) {
        break missingId;
      }

      id = R.id.pin_key_6;
      Button pinKey6 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey6 == null) {
        break missingId;
      }

      id = R.id.pin_key_7;
      Button pinKey7 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey7 == null) {
        break missingId;
      }

      id = R.id.pin_key_8;
      Button pinKey8 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey8 == null) {
        break missingId;
      }

      id = R.id.pin_key_9;
      Button pinKey9 = ViewBindings.findChildViewById(rootView, id);
      if (pinKey9 == null) {
        break missingId;
      }

      // The clear and delete keys are checked only after all ten digits were found.
      id = R.id.pin_key_clear;
      Button pinKeyClear = ViewBindings.findChildViewById(rootView, id);
      if (pinKeyClear == null) {
        break missingId;
      }

      id = R.id.pin_key_del;
      Button pinKeyDel = ViewBindings.findChildViewById(rootView, id);
      if (pinKeyDel == null) {
        break missingId;
      }

      // The keypad layout is the root itself, so it needs no lookup.
      LinearLayout pinTvKeypad = (LinearLayout) rootView;

      return new IncludePinTvKeypadBinding((LinearLayout) rootView, pinKey0, pinKey1, pinKey2,
          pinKey3, pinKey4, pinKey5, pinKey6, pinKey7, pinKey8, pinKey9, pinKeyClear, pinKeyDel,
          pinTvKeypad);
    }
    // id still holds the ID of the failed lookup. For example, if keys 0 to 4 are found and
    // pin_key_5 is absent, the message names pin_key_5, even if later keys are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
