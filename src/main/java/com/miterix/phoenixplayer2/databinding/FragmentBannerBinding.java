/*
 * Declares typed fields for fifteen views of the channel banner and one nested binding for its key
 * guide, plus a bindable TvViewModel slot whose setter a subclass supplies. The inflate and bind
 * overloads follow the same pattern as the other bindings. The forms without a component fetch
 * DataBindingUtil.getDefaultComponent() and forward to deprecated forms. Those deprecated forms
 * hand R.layout.fragment_banner to ViewDataBinding.
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;
import com.miterix.phoenixplayer2.viewmodel.TvViewModel;

/**
 * Holds the views of fragment_banner, the channel banner: logo, number, name, programme texts,
 * state indicators and the included key guide. The subclass decides what setting the view model
 * does.
 */
public abstract class FragmentBannerBinding extends ViewDataBinding {
  @NonNull
  public final View bannerDividingLine;

  @NonNull
  public final ImageView channelFavorite;

  @NonNull
  public final TextView channelGroup;

  @NonNull
  public final ImageView channelLock;

  @NonNull
  public final ImageView channelLogo;

  @NonNull
  public final TextView channelName;

  @NonNull
  public final TextView channelNumber;

  /**
   * Typed as plain View, so only generic properties such as visibility or background can be set
   * without a cast.
   */
  @NonNull
  public final View connectionState;

  @NonNull
  public final TextView currentTime;

  /**
   * Shares its name with the field in ActivityMainBinding but is a ConstraintLayout here, not a
   * FragmentContainerView.
   */
  @NonNull
  public final ConstraintLayout fragmentContainer;

  /**
   * A nested binding for the included key-guide layout rather than a view; the views inside that
   * layout are reached through its own fields.
   */
  @NonNull
  public final BannerKeyguideBinding keyGuide;

  @NonNull
  public final TextView nextProgramText;

  @NonNull
  public final TextView programText;

  @NonNull
  public final SeekBar progressBar;

  @NonNull
  public final View recordingStateIndicator;

  @NonNull
  public final TextView videoType;

  /**
   * Returned by getViewModel; stays null until setViewModel is called.
   */
  @Bindable
  protected TvViewModel mViewModel;

  protected FragmentBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bannerDividingLine, ImageView channelFavorite, TextView channelGroup,
      ImageView channelLock, ImageView channelLogo, TextView channelName, TextView channelNumber,
      View connectionState, TextView currentTime, ConstraintLayout fragmentContainer,
      BannerKeyguideBinding keyGuide, TextView nextProgramText, TextView programText,
      SeekBar progressBar, View recordingStateIndicator, TextView videoType) {
    // _localFieldCount tells ViewDataBinding how many observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerDividingLine = bannerDividingLine;
    this.channelFavorite = channelFavorite;
    this.channelGroup = channelGroup;
    this.channelLock = channelLock;
    this.channelLogo = channelLogo;
    this.channelName = channelName;
    this.channelNumber = channelNumber;
    this.connectionState = connectionState;
    this.currentTime = currentTime;
    this.fragmentContainer = fragmentContainer;
    this.keyGuide = keyGuide;
    this.nextProgramText = nextProgramText;
    this.programText = programText;
    this.progressBar = progressBar;
    this.recordingStateIndicator = recordingStateIndicator;
    this.videoType = videoType;
  }

  /**
   * getViewModel reads only mViewModel, so an implementation that does not assign that field
   * leaves getViewModel returning null.
   */
  public abstract void setViewModel(@Nullable TvViewModel viewModel);

  @Nullable
  public TvViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through with the meaning LayoutInflater.inflate gives them.
    return ViewDataBinding.<FragmentBannerBinding>inflateInternal(inflater, R.layout.fragment_banner, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the banner comes back unattached, and its root's layout_ attributes are not
    // applied as layout params.
    return ViewDataBinding.<FragmentBannerBinding>inflateInternal(inflater, R.layout.fragment_banner, null, false, component);
  }

  public static FragmentBannerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBannerBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentBannerBinding)bind(component, view, R.layout.fragment_banner);
  }
}
