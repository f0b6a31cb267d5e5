/*
 * Hosts a full-screen doodle editor for the image file named by the "imgpath" extra. onCreate
 * decodes that file against the screen size and hands a mutable copy to DoodleView. The save
 * button writes the drawing back to the same path and returns RESULT_OK with a "doodleScreenshot"
 * flag telling whether the save worked. Cancel clears the view and finishes.
 */
package com.uc.woodpecker.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.uc.woodpecker.ResourceIds;
import com.uc.woodpecker.utils.BitmapUtils;

public class SGActivity extends Activity implements View.OnClickListener{
	private DoodleView doodleView;
	private Button saveButton;
	private Button cancelButton;
	private String imagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceIds.Layout.screenshot_doodle_layout);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no image path, so the activity ends at once with result code 2.
		if (extras == null) {
			this.setResult(2);
			this.finish();
			return;
		}
		imagePath = extras.getString("imgpath"); 
		
		doodleView = (DoodleView)findViewById(ResourceIds.Id.doodleview);
		saveButton = (Button)findViewById(ResourceIds.Id.save_doodle_btn);
		cancelButton = (Button) findViewById(ResourceIds.Id.cancel_doodle_btn);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		try {
			final Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);
			// The display width and height in pixels are passed as the decode targets.
			Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, point.x, point.y);
			if (bitmap != null) {
				// A copy made with true is mutable, which drawing onto the bitmap requires.
				doodleView.setBitmap(bitmap.copy(Bitmap.Config.RGB_565, true));
			}else {
				Toast.makeText(getApplicationContext(), getResources().getString(ResourceIds.StringRes.pecker_into_doodle_failed),
	   				 Toast.LENGTH_SHORT).show();
				finish();
			}  
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		} 
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both save outcomes return RESULT_OK, so the caller must read the boolean extra to know
		// whether the file was written.
		Intent data = new Intent();
		if (id == ResourceIds.Id.save_doodle_btn) {
			boolean save;
			save = doodleView.saveBitmap(imagePath);
			if (save) {
				try {
					Toast.makeText(getApplicationContext(),  getResources().getString(ResourceIds.StringRes.doodle_save_success),
			   				 Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				data.putExtra("doodleScreenshot", true);  
				this.setResult(Activity.RESULT_OK, data);
				finish();
			}else {
				try {
					Toast.makeText(getApplicationContext(),  getResources().getString(ResourceIds.StringRes.doodle_save_failed),
			   				 Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				data.putExtra("doodleScreenshot", false);  
				this.setResult(Activity.RESULT_OK, data);
				finish();
			}
		}else if (id == ResourceIds.Id.cancel_doodle_btn) {
			// Cancel sets no result, so the caller gets Activity's default RESULT_CANCELED.
			doodleView.clear();
			finish();
		}
	}
}
