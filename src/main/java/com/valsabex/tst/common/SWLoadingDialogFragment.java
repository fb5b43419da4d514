/*
 * Full-screen loading dialog that shows a progress bar fed by sync broadcasts and builds a looping
 * frame animation from images named loading1, loading2 and so on. onCreateView inflates the
 * layout, dims the window and starts the animation. onResume and onPause pair the registration and
 * removal of the broadcast receiver. onDestroyView stops the animation and frees the frame bitmaps
 * cached in ResourceManager under the SW_LOADING_DIALOG key.
 */
package com.valsabex.tst.common;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valsabex.tst.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public final class SWLoadingDialogFragment extends DialogFragment {

	private static final String LOADING_FRAME_PREFIX = "loading";
	/**
	 * Display time of each frame in milliseconds; with eight frames one loop lasts 960 ms.
	 */
	private static final int LOADING_FRAME_DURATION = 120;

	private AnimationDrawable mAnimation;
	private View parentView;
	private BroadcastReceiver mReceiver;
	ProgressBar syncProgressBar;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setStyle(R.style.Transparent, android.R.style.Theme_Black_NoTitleBar);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		parentView = inflater.inflate(R.layout.custom_loading_fragment, container, false);		
		syncProgressBar = (ProgressBar) parentView.findViewById(R.id.progressBar2);

        // set the alpha on a color
        Drawable d = new ColorDrawable(Color.BLACK);
        // Alpha 200 of 255 leaves the black backdrop about 78 percent opaque, so the screen behind
        // stays faintly visible.
        d.setAlpha(200);
        getDialog().getWindow().setBackgroundDrawable(d);

		prepareAnimation();	
		startAnimation();
		
		return parentView;
	}

	private void startAnimation() {
		mAnimation.setOneShot(false);
		mAnimation.start();
	}

	private void prepareAnimation() {
		mAnimation = new AnimationDrawable();
		/*
		 * Use this instance to obtain array of bitmap drawables
		 */
		ResourceManager resourceManager = ResourceManager.getInstance(getActivity());
		// This key must match the one in onDestroyView, or the frames cached here are never
		// recycled.
		final String className = "SW_LOADING_DIALOG";
		
		ArrayList<BitmapDrawable> bitmapDrawableFrameList = resourceManager.getBitmapDrawableFrames(LOADING_FRAME_PREFIX, className);
		int size = bitmapDrawableFrameList.size();
		for (int i = 0; i < size; i++) {
			final BitmapDrawable frame = bitmapDrawableFrameList.get(i);
			// Frames are added in name order; an empty list yields an animation with no frames.
			mAnimation.addFrame(frame, LOADING_FRAME_DURATION);
		}
	}

	private void stopAnimation() {
		if (mAnimation != null && mAnimation.isRunning()) {
			mAnimation.stop();
		}
	}

	@Override
	public void dismiss() {
		// Also removes a dialog not yet attached, or one whose host is in the background.
		super.dismissAllowingStateLoss();
	};
	@Override
	public void show(FragmentManager manager, String tag) {

		super.show(manager,tag);
	};
	
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction,tag);
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		// Stopping first keeps the animation from drawing a frame after its bitmap has been
		// recycled.
		stopAnimation();
		ResourceManager resourceManager = ResourceManager.getInstance(getActivity());
		final String className = "SW_LOADING_DIALOG";
		resourceManager.recycleClassLevelBitmapDrawables(className);
		resourceManager.releaseCallBacksOfDrawables(parentView);
		mAnimation = null;
		parentView = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		registerSyncReciever();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Unregisters on the application context, where registerSyncReciever registered; a new
		// receiver is created on each resume.
		getActivity().getApplicationContext().unregisterReceiver(mReceiver);
		super.onPause();
	}

	private void registerSyncReciever(){

		IntentFilter intentFilter = new IntentFilter("android.intent.action.SYNC_PROGRESS");
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without a progress extra passes -1 to setProgress.
				int progress = intent.getIntExtra("progress", -1);
				intent.getStringExtra("progressMessage");
				syncProgressBar.setProgress(progress);
				
			}
		};

		// The receiver updates syncProgressBar, so it relies on onCreateView having run before
		// onResume, which the fragment lifecycle ensures.
		getActivity().getApplicationContext().registerReceiver(mReceiver, intentFilter);
	}
}
