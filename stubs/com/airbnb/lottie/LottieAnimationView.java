// Stand-in for Lottie's LottieAnimationView: an ImageView that keeps its animation resource and
// repeat count; playAnimation marks it playing.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private int animationRes;
    private int repeatCount;
    private boolean playing;

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimation(int rawRes) {
        this.animationRes = rawRes;
    }

    public void setRepeatCount(int count) {
        this.repeatCount = count;
    }

    public void playAnimation() {
        playing = animationRes != 0;
    }
}
