/*
 * Runnable that starts a stored animation on a view when it runs, holding the view only weakly so
 * a pending post does not keep it reachable.
 */
package org.syroren.Gazimustafakemal;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimRunnable implements Runnable {
    private final WeakReference<View> mView;
    private final Animation mAnim;

    public AnimRunnable(View v, Animation a) {
        mView = new WeakReference<>(v);
        mAnim = a;

    }

    @Override
    public final void run() {
        final View myView = mView.get();
        final Animation myAnim = mAnim;

        // Nothing starts if the view was collected, no animation was given, or the view is GONE;
        // INVISIBLE views still animate.
        if (myView != null && myAnim != null && myView.getVisibility() != View.GONE) {
            myView.startAnimation(myAnim);
        }
    }
}
