/*
 * Builds a per-frame 3D turn for a view: each frame interpolates the angle, moves a Camera along
 * Z, rotates it about Y and copies the result into the frame's matrix.
 */
package com.ixrelia.fytmobile;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view about the Y axis through (centerX, centerY), moving it away by depthZ: the depth
 * grows over the animation when reverse is true and shrinks to nothing when it is false.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, not in the constructor, so applyTransformation must not run
		// before initialize.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float t, Transformation trans) {
		// Linear interpolation by the animation's progress t; from 0 to 90 at t = 0.5 gives 45
		// degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * t;
		Matrix matrix = trans.getMatrix();
		camera.save();
		// With depthZ 300, reverse false puts the view 300 back at t = 0 and 0 at t = 1; reverse
		// true does the opposite.
		camera.translate(0.0f, 0.0f, depthZ * (reverse ? t : 1.0f - t));
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the pivot to the origin before the camera matrix and back after makes the turn
		// happen around (centerX, centerY) and not the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
