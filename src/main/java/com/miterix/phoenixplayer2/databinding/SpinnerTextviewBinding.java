/*
 * Abstract data-binding type for the spinner_textview layout, with static factories that either
 * inflate the layout or bind an existing view. Every overload ends in ViewDataBinding's
 * inflateInternal or bind, always with R.layout.spinner_textview. The overloads without a
 * component pass DataBindingUtil.getDefaultComponent().
 */
package com.miterix.phoenixplayer2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.miterix.phoenixplayer2.R;

// Provides data binding for the spinner_textview layout
public abstract class SpinnerTextviewBinding extends ViewDataBinding {

    // Protected constructor that initializes the binding with component, root view and local field count
    protected SpinnerTextviewBinding(Object _bindingComponent, View _root,
            int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static SpinnerTextviewBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        // Same as the four-argument form, but uses the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    @SuppressWarnings("unchecked")
    public static SpinnerTextviewBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot, Object component) {
        // The layout id picks which binding the library builds, and the result is cast to this
        // abstract type.
        return ViewDataBinding.<SpinnerTextviewBinding>inflateInternal(inflater, R.layout.spinner_textview, root, attachToRoot, component);
    }
    @NonNull
    public static SpinnerTextviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    @SuppressWarnings("unchecked")
    public static SpinnerTextviewBinding inflate(LayoutInflater inflater, Object component) {
        // Inflates with no parent and without attaching, so the caller must add the root view
        // itself.
        return ViewDataBinding.<SpinnerTextviewBinding>inflateInternal(inflater, R.layout.spinner_textview, null, false, component);
    }
    public static SpinnerTextviewBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static SpinnerTextviewBinding bind(View view, Object component) {
        // Wraps an already inflated view rather than inflating a new one, and the layout id tells
        // the library which binding to create.
        return (SpinnerTextviewBinding)bind(component, view, R.layout.spinner_textview);
    }
}
