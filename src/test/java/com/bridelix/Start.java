/*
 * Runs the home screen end to end in a single Robolectric test. HomeActivity is built through
 * setup, and the test waits until both the product list and the ad header are filled. It then
 * prints the title, each city with the selected one in brackets, the header text and one line per
 * product. Finally it draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package com.bridelix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridelix.data.HomeListData;
import com.bridelix.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: `mvn test -Dtest=Start`. Robolectric is the app's host here; this does the host's part:
 * starts the travel API stand-in, points the app at it, opens HomeActivity as the launcher would,
 * prints what the home screen shows and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ApiStandIn.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.list_plan);
		// Row 0 of the adapter is the ad header, so the count must exceed 1 before any product is
		// present. The wait also requires the header text to be non-empty.
		ApiStandIn.await("the home list", () -> list.getAdapter().getCount() > 1
				&& ((TextView) home.findViewById(R.id.tv_head)).length() > 0);

		System.out.println("== " + ((TextView) home.findViewById(R.id.title)).getText());
		Spinner cities = (Spinner) home.findViewById(R.id.citySelected);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < cities.getCount(); i++) {
			// Brackets mark the selected position. For example, with cities A and B and B
			// selected, the printed line reads "cities: A [B]".
			names.append(i == cities.getSelectedItemPosition() ? " [" : " ").append(cities.getItemAtPosition(i))
					.append(i == cities.getSelectedItemPosition() ? "]" : "");
		}
		System.out.println("cities:" + names);
		System.out.println("ad: " + ((TextView) home.findViewById(R.id.tv_head)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows whose item is null are skipped before the cast to HomeItem, so only product
			// rows are printed.
			if (item != null) {
				HomeListData.HomeItem plan = (HomeListData.HomeItem) item;
				System.out.println(plan.title + "  ￥" + plan.sale_price + "  余位:" + plan.leftover);
			}
		}

		View screen = home.getWindow().getDecorView();
		// The decor view's size after setup gives the bitmap's size, and createBitmap throws for a
		// zero width or height. The NATIVE graphics mode on the class lets draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target directory does not exist. Try-with-resources closes
		// the stream even when compress throws.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png");
	}
}
