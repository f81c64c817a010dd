package com.albevia.budiu.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.albevia.budiu.R;
import com.albevia.budiu.framework.log.Log;

/**
 * The app's sharing. The WeChat, Weibo and Qzone SDKs are not available, so each call hands its
 * content to Android's share sheet (ACTION_SEND in a chooser titled after the target): text and a
 * link as plain text, an image through the media store. The share sheet reports nothing back, so
 * there is no pending share to resume or result to take.
 */
public class AppShare {
	private static final String TAG = AppShare.class.getSimpleName();

	private Activity mActivity;

	/**
	 * The activity kept here is the one the WeChat calls share through; until it is set, those
	 * calls show nothing, because share returns on a null activity.
	 */
	public void initShareInstance(Activity activity) {
		mActivity = activity;
	}

	public void resume(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** scene 0 is a WeChat chat, 1 the WeChat moments. */
	public void sendWebpageToWeiXin(int scene, String title, String text, String url, Bitmap thumb) {
		// Scene 1 picks the moments title; every other scene, 0 included, gets the chat title.
		shareText(mActivity, scene == 1 ? R.string.share_to_wxfriends : R.string.share_to_weixin, title, text, url);
	}

	public void sendWebToSinaWB(Activity act, String title, String text, String url, Bitmap thumb) {
		shareText(act, R.string.share_to_sinawb, title, text, url);
	}

	/** image_path is a picture on the device that goes with the text. */
	public void sendWebToQzone(Activity act, String title, String text, String image_path) {
		share(act, R.string.share_to_qzone, title, text, imageUri(act, image_path, null));
	}

	public void sendImageToWeiXin(int scene, Bitmap thumb, Bitmap bitmap) {
		share(mActivity, scene == 1 ? R.string.share_to_wxfriends : R.string.share_to_weixin, null, null,
				imageUri(mActivity, null, bitmap));
	}

	public void sendImageToSinaWB(Activity act, Bitmap bitmap) {
		share(act, R.string.share_to_sinawb, null, null, imageUri(act, null, bitmap));
	}

	public void sendImageToQzone(Activity act, String title, String image_path) {
		share(act, R.string.share_to_qzone, title, null, imageUri(act, image_path, null));
	}

	private void shareText(Activity act, int target, String title, String text, String url) {
		// The url goes into the body because a plain-text share has no separate link field. With
		// text "Hi" and url "u" the body is "Hi u"; with one of them empty it is the other alone,
		// and with both empty no EXTRA_TEXT is put.
		String body = TextUtils.isEmpty(url) ? text : (TextUtils.isEmpty(text) ? url : text + " " + url);
		share(act, target, title, body, null);
	}

	private void share(Activity act, int target, String title, String text, Uri image) {
		// With no activity there is nothing to start the chooser from, so the share is dropped
		// without a word.
		if (act == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// With an image the type is image/jpeg, and title and text still go along as extras; with
		// no image (also when insertion failed) it falls back to text/plain.
		if (image != null) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, image);
			// Without this grant the receiving app could not read the content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (!TextUtils.isEmpty(text)) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		act.startActivity(Intent.createChooser(intent, act.getString(target)));
	}

	/** The picture (a file path or a bitmap) put in the media store, or null if that fails. */
	private Uri imageUri(Activity act, String path, Bitmap bitmap) {
		if (act == null) {
			return null;
		}
		try {
			// A path wins over a bitmap; with neither, the result is null and the share goes out
			// as text.
			String uri = path != null
					? MediaStore.Images.Media.insertImage(act.getContentResolver(), path, "budiu_share", null)
					: bitmap != null
							? MediaStore.Images.Media.insertImage(act.getContentResolver(), bitmap, "budiu_share", null)
							: null;
			return uri == null ? null : Uri.parse(uri);
		} catch (Exception e) {
			// Any failure to insert is logged and turned into null, so the share still goes out,
			// without the picture.
			Log.e(TAG, "image not shared", e);
			return null;
		}
	}
}
