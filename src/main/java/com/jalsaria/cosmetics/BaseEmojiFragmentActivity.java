/*
 * Adds an emoji-capable input bar with one attachable photo to the paged list screens built on
 * BaseListRequestFragmentActivity. Subclasses call initEmojiViews after setting their layout; it
 * binds the send, emoji toggle, photo and input touch listeners, which check login before acting.
 * Picking from the gallery (request 2) or taking a picture (request 1000) sets photoPath, and
 * loadPhotoFromPath builds the Photo and a rotated thumbnail shown on the photo button. Subclasses
 * read photo, photoPath and photoBitmap in onSendClick and reset them with clearPhoto; onDestroy
 * closes the cursor, frees the bitmap and deletes the captured and task files.
 */
package com.jalsaria.cosmetics;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsaria.cosmetics.util.ImageUploadTask;
import com.jalsaria.cosmetics.util.StorageUtil;
import com.jalsaria.cosmetics.entity.Photo;
import com.jalsaria.cosmetics.entity.UpyunBean;
import com.jalsaria.cosmetics.view.PhotoPicker;
import com.jalsaria.image.cache.BitmapDecoder;
import com.jalsaria.image.cache.ExifUtils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 带表情输入框和图片选择的列表页基类
 */
public abstract class BaseEmojiFragmentActivity extends BaseListRequestFragmentActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	EmojiconEditText emojiInput;
	ImageButton emojiButton;
	Button sendButton;
	PhotoPicker photoPicker;
	ImageView photoButton;
	LinearLayout emojiLayout;

	// 图片和相关数据
	Photo photo;
	ImageUploadTask uploadTask;
	UpyunBean upyunBean;
	Bitmap photoBitmap;
	String photoPath;
	/**
	 * Cursor from the last gallery query, kept so onDestroy can close it.
	 */
	Cursor cursor;
	// 拍照得到的图片路径，退出时删除
	private List<String> pendingPaths = new ArrayList<String>();

	// 初始化表情输入相关的view
	public void initEmojiViews() {
		emojiInput = (EmojiconEditText) findViewById(R.id.emoji_input_edittext);
		emojiButton = (ImageButton) findViewById(R.id.emoji_imagebutton);
		photoButton = (ImageView) findViewById(R.id.emoji_photo_imagebutton);
		emojiLayout = (LinearLayout) findViewById(R.id.emoji_layout);
		sendButton = (Button) findViewById(R.id.emoji_send_btn);
		// The picker is anchored to the layout's main view; the photo listener shows it when no
		// photo is attached, and it supplies the capture path on result 1000.
		photoPicker = new PhotoPicker(this, findViewById(R.id.main));
		sendButton.setOnClickListener(sendClickListener);
		emojiButton.setOnClickListener(emojiToggleListener);
		emojiInput.setOnTouchListener(inputTouchListener);
		photoButton.setOnClickListener(photoClickListener);
		// The caret stays hidden until a touch or button press turns it on.
		emojiInput.setCursorVisible(false);
		emojiInput.addTextChangedListener(inputWatcher);
	}

	/**
	 * Returns to the no-attachment state: the button gets its default icon back and the thumbnail
	 * is recycled, so the old Photo, path and bitmap must not be used afterwards.
	 */
	public void clearPhoto() {
		photo = null;
		photoPath = null;
		photoButton.setImageResource(R.drawable.icon_photo_discuss);
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
		photoBitmap = null;
	}

	// 点击发送按钮
	public abstract void onSendClick();

	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the send button's background follows the text length; sending is not blocked
			// here when the text is empty.
			if (s != null && s.length() > 0) {
				sendButton.setBackgroundResource(R.drawable.btn_emoji_send);
			} else {
				sendButton.setBackgroundResource(R.drawable.btn_emoji_send_n);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkLogin()) {
				emojiInput.setCursorVisible(true);// 设置显示游标
				onSendClick();
			}
		}
	};

	private View.OnClickListener emojiToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkLogin()) {
				emojiInput.setCursorVisible(true);// 设置显示游标
				// With the emoji panel open, it is closed and the keyboard toggled back on with
				// focus returned to the input; otherwise the keyboard is hidden before the panel
				// shows, so the two never appear together.
				if (emojiLayout.isShown()) {
					emojiLayout.setVisibility(View.GONE);
					toggleKeyboard();
					emojiInput.requestFocus();
				} else {
					hideKeyboard(emojiInput);
					emojiLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkLogin()) {
				emojiInput.setCursorVisible(true);// 设置显示游标
				hideKeyboard(emojiInput);
				emojiLayout.setVisibility(View.GONE);
				// With a photo already attached, a tap shows it full size in ImageScanActivity
				// through a file URL built from photoPath; another photo can only be picked after
				// clearPhoto.
				if (photo != null) {
					Intent intent = new Intent(BaseEmojiFragmentActivity.this, ImageScanActivity.class);
					intent.putExtra("scan_url", "file://" + photoPath);
					startActivity(intent);
				} else {
					photoPicker.show();
				}
			}
		}
	};

	private View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				emojiInput.setCursorVisible(true);// 设置显示游标
				if (checkLogin()) {
					if (emojiLayout.isShown()) {
						toggleKeyboard();
						emojiLayout.setVisibility(View.GONE);
						emojiInput.requestFocus();
					}
				}
				break;
			default:
				break;
			}
			// Returning false lets the EditText still handle the touch itself, so focus and caret
			// placement keep working; the caret is shown on every press, even before the login
			// check.
			return false;
		}
	};

	/**
	 * emoji相关
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(emojiInput, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(emojiInput);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 从相册选择
			case 2:
				if (data != null) {
					String[] proj = { MediaStore.Images.Media.DATA };
					// The picked image's content URI is resolved to a file path through the media
					// DATA column; the cursor is also kept in the field for onDestroy.
					cursor = this.managedQuery(data.getData(), proj, null, null, null);
					if (cursor != null) {
						int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						// Only the first row is read, as the result describes a single picked
						// image.
						cursor.moveToFirst();
						photoPath = cursor.getString(index);
						loadPhotoFromPath();
					}
				}
				break;

			// 拍照
			case 1000:
				if (photoPicker != null) {
					photoPath = photoPicker.getPhotoPath();
					// The capture path is recorded so onDestroy deletes the file; a capture whose
					// result is not RESULT_OK is never recorded.
					pendingPaths.add(photoPath);
					loadPhotoFromPath();
				}
				break;
			}
		}
	}

	private void loadPhotoFromPath() {
		if (!TextUtils.isEmpty(photoPath)) {
			photo = new Photo();
			photo.set_data(photoPath);
			// The EXIF orientation is passed to setRotate below as degrees and is also stored on
			// the Photo as a string.
			int orientation = ExifUtils.getOrientation(photoPath);
			photo.setOrientation(String.valueOf(orientation));
			File file = new File(photoPath);
			if (file.exists()) {
				FileInputStream input;
				try {
					input = new FileInputStream(file);
					if (input != null) {
						// Decodes a sampled bitmap aimed at 100 by 100 straight from the file
						// descriptor, enough for the button thumbnail.
						photoBitmap = BitmapDecoder.decodeSampledBitmap(input.getFD(), 100, 100);
						// For a non-zero orientation such as 90 the thumbnail is redrawn through a
						// rotation matrix over its full size, so a 120 by 90 sample becomes 90 by
						// 120.
						if(orientation != 0){
							Matrix matrix = new Matrix();
							int w = photoBitmap.getWidth();
							int h = photoBitmap.getHeight();
							matrix.setRotate(orientation);
							photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, w, h, matrix, true);
						}
						photoButton.setImageBitmap(photoBitmap);
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs after super.onDestroy, which has already cancelled the Volley requests
		// added through addRequest.
		if (cursor != null) {
			cursor.close();
		}
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
		}
		StorageUtil.deleteFiles(pendingPaths);
		StorageUtil.deleteTaskFiles(uploadTask);
		if (emojiInput != null) {
			hideKeyboard(emojiInput);
		}
		System.gc();
	}
}
