/*
 * Runs the camera scan screen and ties the preview surface, the shared CameraManager statics and a
 * decode thread to the activity lifecycle. onCreate ensures the CameraManager singleton exists and
 * wires three views to ActionClickListener codes 0, 1 and 2. onResume starts the preview at once
 * if the surface already exists, and otherwise waits for surfaceCreated; startPreview then creates
 * the PreviewHandler. onPause tears down in a fixed order: flash, preview callbacks, decode
 * thread, queued messages, then the camera itself. A picked gallery image (request 100) is
 * resolved to a file path and handed to ImageResultTask behind a progress dialog.
 */
package app.camera.activity;

import task.ImageResultTask;

import app.action.ActionClickListener;
import app.browser2.R;
import app.browser2.StringDecoder;
import app.camera.view.ViewfinderView;
import app.image.AppUtils;
import image.ImageCallback;
import app.image.WebPageHandler;

import device.CameraManager;
import device.FlashController;
import device.FocusCallbackConfig;
import device.PreviewCallbackConfig;

import decoding.DecodeThread;
import decoding.PreviewHandler;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.app.Activity;

import java.io.IOException;

public class BaseActivity extends Activity implements SurfaceHolder.Callback, ImageCallback {

	/**
	 * Non-null only between a successful startPreview and onPause, which uses it to find the
	 * decode thread to stop and then clears it.
	 */
	public PreviewHandler previewHandler;
	
	public ViewfinderView viewfinder;
	public RelativeLayout galleryButton;
	public RelativeLayout flashButton;
	public TextView hintView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
	 * starting the preview now or waiting for the callback.
	 */
	public boolean surfaceReady;
	public boolean resumed;
	public ProgressDialog progressDialog;
	public String imagePath;
	/**
	 * toggleFlash applies whatever this holds, so callers set the wanted state first and then call
	 * toggleFlash.
	 */
	public boolean flashOn = false;
	
	public final WebPageHandler callbackHelper= new WebPageHandler (this);

	public BaseActivity() {
		emptyString();
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, or a failed one, goes straight to super.
		if (resultCode == RESULT_OK && requestCode == 100) {
			Uri uri = data.getData();
			String path = null;
			// Any exception while resolving the path is swallowed, which leaves path null;
			// imagePath is then null and the task is still posted.
			try {
				String docId = DocumentsContract.getDocumentId(uri);
				String TAG = emptyString(); 
				trace(TAG, "");
				String[] split = docId.split("");
				if (split != null) {
					String id;
					// With two or more parts the second one is the id, otherwise the only part is
					// used.
					if (split.length > 1) {
						id = split[1];
					} else {
						id = split[0];
					}
					TAG = emptyString(); 
					trace(TAG, "");
					String[] projection = {StringDecoder.decode("")};
					emptyString();
					String selection = StringDecoder.decode("");
					String[] selectionArgs = {id};
					ContentResolver contentResolver = getContentResolver();
					Cursor cursor = contentResolver.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, selection, selectionArgs, null);

					int columnIndex = cursor.getColumnIndex(projection[0]);
					// An empty cursor leaves path null.
					if (cursor.moveToFirst()) {
						path = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
			imagePath = path;
			// One dialog is created lazily and reused for later results.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			emptyString();
			progressDialog.setMessage(StringDecoder.decode(""));
			progressDialog.setCancelable(false);
			progressDialog.show();
			AppUtils.getResultHandler().post(new ImageResultTask(1, this));
		}
		super.onActivityResult(requestCode, resultCode, data);
		emptyString();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		Application application = getApplication();
		// Created once with the Application context, so the shared manager can outlive this
		// activity.
		if (CameraManager.instance == null) {
			CameraManager.instance = new CameraManager(application);
		}
		viewfinder = findViewById(R.id.viewfinder_view);
		galleryButton = findViewById(R.id.gallery_button);
		flashButton = findViewById(R.id.flash_button);
		hintView = findViewById(R.id.scan_hint);
		galleryButton.setOnClickListener(new ActionClickListener(this, 0));
		flashButton.setOnClickListener(new ActionClickListener(this, 1));
		hintView.setOnClickListener(new ActionClickListener(this, 2));
		// Forces the first onResume to wait for surfaceCreated.
		surfaceReady = false;
		emptyString();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// The flag is flipped to false before toggleFlash runs, so toggleFlash sets mode "off" and
		// shows the off drawable.
		if (flashOn) {
			flashOn = !flashOn;
			toggleFlash();
		}
		if (previewHandler != null) {
			previewHandler.state = 3;
			// stop the camera preview
			CameraManager manager = CameraManager.instance;
			Camera camera = CameraManager.camera;
			if (camera != null && manager.previewing) {
				// The repeating preview callback is only installed outside one-shot mode, so only
				// then does it need removing.
				if (!manager.useOneShotPreviewCallback) {
					camera.setPreviewCallback(null);
				}
				CameraManager.camera.stopPreview();
				PreviewCallbackConfig previewCallback = manager.previewCallback;
				// The handler and message are cleared on both callback configs so they no longer
				// point at the handler being torn down.
				previewCallback.handler = null;
				previewCallback.message = 0;
				FocusCallbackConfig autoFocusCallback = manager.autoFocusCallback;
				autoFocusCallback.handler = null;
				autoFocusCallback.message = 0;
				manager.previewing = false;
			}
			// stop the decode thread and wait for it
			DecodeThread decodeThread = previewHandler.decodeThread;
			try {
				// The decode thread's handler is only usable after the thread counts down
				// readyLatch, so quit waits for it; interrupts are ignored.
				decodeThread.readyLatch.await();
			} catch (InterruptedException e) {
			}
			Message.obtain(decodeThread.handler, R.id.quit).sendToTarget();
			try {
				// Blocks the UI thread until the decode thread exits.
				decodeThread.join();
			} catch (InterruptedException e) {
			}
			// Drops decode results already queued so none are handled after previewHandler is
			// nulled.
			previewHandler.removeMessages(R.id.decode_succeeded);
			previewHandler.removeMessages(R.id.decode_failed);
			previewHandler = null;
		}
		// turn the flash off and release the camera
		if (CameraManager.camera != null) {
			// Calls flashMethod on the service with false, when a service exists, before the
			// camera is released.
			Object service = FlashController.service;
			if (service != null) {
				FlashController.invoke(FlashController.flashMethod, service, new Object[] {Boolean.FALSE});
			}
			// Nulling the static camera lets toggleFlash reopen it later.
			CameraManager.camera.release();
			CameraManager.camera = null;
		}
		emptyString();
	}

	@Override
	public final void onResume() {
		super.onResume();
		SurfaceView previewView = findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = previewView.getHolder();
		// After a pause that kept the surface, surfaceCreated will not fire again, so the preview
		// is started directly.
		if (surfaceReady) {
			startPreview(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the camera.
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what older Android versions require for camera preview.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		emptyString();
		AudioManager audio = (AudioManager) getSystemService(StringDecoder.decode(""));
		audio.getRingerMode();
		resumed = true;
		emptyString();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		emptyString();
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Starts the preview at most once per surface lifetime.
		if (!surfaceReady) {
			surfaceReady = true;
			startPreview(holder);
		}
		emptyString();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		emptyString();
	}

	@SuppressWarnings("deprecation")
	public final void toggleFlash() {
		// Opens the shared camera if onPause or startup left none; onPause releases it.
		if (CameraManager.camera == null) {
			CameraManager.camera = Camera.open();
		}
		Camera camera = CameraManager.camera;
		if (flashOn) {
			flashButton.setBackground(getResources().getDrawable(R.drawable.flash_on));
			Camera.Parameters parameters = camera.getParameters();
			emptyString();
			parameters.setFlashMode(StringDecoder.decode(""));
			camera.setParameters(parameters);
		} else {
			flashButton.setBackground(getResources().getDrawable(R.drawable.flash_off));
			Camera.Parameters parameters = camera.getParameters();
			emptyString(); trace("off", "off");
			parameters.setFlashMode("off");
			camera.setParameters(parameters);
		}
		emptyString();
	}

	public final void startPreview(SurfaceHolder holder) {
		try {
			// Either failure shows a toast and returns before the handler is made, so
			// previewHandler stays null and onPause skips the decode teardown.
			CameraManager.instance.setPreviewDisplay(holder);
		} catch (IOException e) {
			emptyString();
			AppUtils.showToast(this, getString(R.string.app_functionality));
			return;
		} catch (RuntimeException e) {
			emptyString();
			AppUtils.showToast(this, getString(R.string.app_functionality));
			return;
		}
		// Repeated calls reuse the existing handler.
		if (previewHandler == null) {
			previewHandler = new PreviewHandler(this);
		}
		emptyString();
	}
	
	public static String emptyString() {return "";}
	public static void trace (String tag, String msg) {}

}
