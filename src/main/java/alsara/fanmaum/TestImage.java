/*
 * Shows one image: on creation it finds the ImageView and asks Ion to load the path into it,
 * scaled with fitCenter.
 */
package alsara.fanmaum;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class TestImage extends Activity
{

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		setView();
	}

	private void setView()
	{
		ImageView image = (ImageView) findViewById(R.id.image);

		String path = "";

		// ion으로 해보자
		Ion.with(image).fitCenter().load(path);
	}

}
