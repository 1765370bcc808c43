/*
 * Thin wrappers over Glide: with(Context) returns the Glide singleton, while the other two cast
 * Glide's request manager for a context or fragment to GlideRequests, the type Glide generates for
 * the app's module.
 */
package com.garlevo.app.utility.image;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    @NonNull
    public static Glide with(@NonNull Context context) {
        return Glide.get(context);
    }

    @NonNull
    public static GlideRequests getRequests(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }


    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
