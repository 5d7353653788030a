package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renralor.stub.AppLauncher.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.renralor.android.csepeltechno.activities.CustomPopupActivity;
import org.renralor.android.csepeltechno.activities.PopupActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PopupTest extends AppTestBase {

	@Test
	public void imagePopupDownloadsCachesAndShowsTheImage() throws Exception {
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
		String url = serve("/kep.png", ex -> {
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class)
				.putExtra("url", url);
		Activity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
		ImageView image = popup.findViewById(R.id.image);
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, popup.findViewById(R.id.progressBar).getVisibility());
		File cached = new File(((App) popup.getApplication()).externalStorageDir, ".img/popup/normal/10102.jpg");
		assertEquals(png.length, cached.length());

		popup.findViewById(R.id.button1).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void messagePopupShowsTheHtmlMessage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPopupActivity.class)
				.putExtra("message", "<b>Figyelem:</b> új adatok érkeztek.");
		Activity popup = Robolectric.buildActivity(CustomPopupActivity.class, intent).setup().get();
		assertEquals("Figyelem: új adatok érkeztek.", ((TextView) popup.findViewById(R.id.tv_info)).getText().toString());
		popup.findViewById(R.id.button1).performClick();
		assertTrue(popup.isFinishing());
	}
}
