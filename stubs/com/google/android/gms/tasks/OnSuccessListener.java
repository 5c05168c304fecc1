// Stand-in for play-services-tasks' OnSuccessListener (the build leaves Play services' tasks and
// basement libraries out; the stand-ins' tasks are all this app needs of them).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
