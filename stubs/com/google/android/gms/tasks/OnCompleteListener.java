// Stand-in for play-services-tasks' OnCompleteListener (the build leaves Play services' tasks and
// basement libraries out; the stand-ins' tasks are all this app needs of them).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
