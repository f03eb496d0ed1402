/*
 * Runs a one-shot 500 ms animation with bounce easing that changes nothing itself. On each frame
 * it passes the eased fraction and the caller's start value to an AnimationCallback, which applies
 * the effect. initialize sets duration, interpolator and repeat count, so values set before start
 * are replaced.
 */
package com.vellavik.usercentersdk.ui;

import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;

public class WindowAnimation extends Animation {

	public interface AnimationCallback{
		/**
		 * 
		 * @param interpolatedTime [0-1]
		 * @param start starting value passed to the animation
		 */
		public void callback(float interpolatedTime, int start);
	}

    AnimationCallback m_callback = null;
    int m_start = 1;
    public WindowAnimation(AnimationCallback callback, int start) {
        m_callback = callback;
        m_start = start;
    }
  
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With a null callback the timing still runs but nothing visible happens.
        if(null != m_callback) {
            m_callback.callback(interpolatedTime, m_start);
        }
    }
    
    @Override  
    public void initialize(int width, int height, int parentWidth, int parentHeight) {  
        super.initialize(width, height, parentWidth, parentHeight);  
        setDuration(500); // 设置动画持续时间  
        setInterpolator(new BounceInterpolator());  
        setRepeatCount(0);  
    } 

}
