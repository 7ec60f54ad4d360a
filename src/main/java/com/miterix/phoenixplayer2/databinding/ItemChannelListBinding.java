/*
 * Abstract binding for the item_channel_list layout, holding six views of a channel row: logo and
 * catchable images, display name and number, program title and program progress bar. Every static
 * inflate and bind overload ends in ViewDataBinding with the layout id. The overloads without a
 * component fill in DataBindingUtil's default component.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

public abstract class ItemChannelListBinding extends ViewDataBinding {
  @NonNull
  public final ImageView channelCatchable;

  @NonNull
  public final TextView channelDisplayName;

  @NonNull
  public final TextView channelDisplayNumber;

  @NonNull
  public final ImageView channelLogoInList;

  @NonNull
  public final ProgressBar programProgress;

  @NonNull
  public final TextView programTitle;

  /**
   * Subclasses pass in the views they located, which are kept as final fields. _localFieldCount
   * tells the base class how many observable fields it tracks.
   */
  protected ItemChannelListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView channelCatchable, TextView channelDisplayName, TextView channelDisplayNumber,
      ImageView channelLogoInList, ProgressBar programProgress, TextView programTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.channelCatchable = channelCatchable;
    this.channelDisplayName = channelDisplayName;
    this.channelDisplayNumber = channelDisplayNumber;
    this.channelLogoInList = channelLogoInList;
    this.programProgress = programProgress;
    this.programTitle = programTitle;
  }

  @NonNull
  public static ItemChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the row is added to root; with false, root only supplies layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemChannelListBinding>inflateInternal(inflater, R.layout.item_channel_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflating with a null parent means no parent layout parameters are applied to the row's
    // root.
    return ViewDataBinding.<ItemChannelListBinding>inflateInternal(inflater, R.layout.item_channel_list, null, false, component);
  }

  public static ItemChannelListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemChannelListBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an item_channel_list layout, since the result is cast to this
    // type.
    return (ItemChannelListBinding)bind(component, view, R.layout.item_channel_list);
  }
}
