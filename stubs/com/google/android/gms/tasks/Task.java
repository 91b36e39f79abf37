/*
 * Stand-in for Google Play services' Task: an operation that finishes later. Only the members
 * the project calls; the stand-ins that return a Task (Remote Config) supply the implementation.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {
    /** The listener is called on the main looper once the task has finished. */
    @NonNull
    public abstract Task<TResult> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<TResult> listener);

    public abstract boolean isSuccessful();

    /** The result of a successful task; throws IllegalStateException for a failed one. */
    public abstract TResult getResult();
}
