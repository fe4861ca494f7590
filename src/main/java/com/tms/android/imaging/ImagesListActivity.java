/*
 * Lists the images the server holds for the "type" and "id" extras of the launching intent and
 * opens a chosen one as a PDF. Both the list load and the image download run on a new worker
 * thread per call, and they hand results back through uiHandler, which was built on the UI thread,
 * so every view change runs there. The progress bar is shown before each worker starts and hidden
 * by a posted DismissProgressBarRunnable. ImageAdapter feeds the ListView, and a row's position
 * leads back to its Image through getItemAtPosition.
 */
package com.tms.android.imaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tms.android.LoadMaster;
import com.tms.android.R;
import com.tms.android.general.Permissions;
import com.tms.android.lib.EmptyListHandler;
import com.tms.android.lib.FileDownloader;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.ImageParser;

import java.io.File;
import java.util.List;

/**
 * Displays a list of images available for the given type and id
 */
public class ImagesListActivity extends ActionBarActivity
{
	ListView listViewImages;
	ProgressBar pb;

	ImageAdapter adapter;
	/**
	 * Gets message 0 from the load thread when no images came back or the call failed.
	 */
	EmptyListHandler handler;

	/**
	 * Built while the activity is constructed on the main thread, so runnables posted from worker
	 * threads run on the UI thread.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Holds the launching intent. onOptionsItemSelected reads it again to forward the same type
	 * and id.
	 */
	Intent i;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_images_list);

		i = getIntent();

		final String type = i.getStringExtra("type");
		final String id = i.getStringExtra("id");

		pb = ((ProgressBar)this.findViewById(R.id.progressBar));

		pb.setVisibility(View.GONE);

		handler = new EmptyListHandler();

		listViewImages = ((ListView)findViewById(R.id.imagesList));

		listViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				showImage(position);
			}
		});

		loadImages(type, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.images_list, menu);

		new Permissions(this);

		// The group is hidden only when both numbers are low: version 5 with revision 1 hides it,
		// while version 5 with revision 3 keeps it.
		if (LoadMaster.SERVICE_VERSION < 6 && LoadMaster.SERVICE_REVISION < 2)
		{
			// hide create
			menu.setGroupVisible(R.id.menuGroup_images_6, false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent i = getIntent();

		switch (item.getItemId())
		{
			// Passes this screen's type and id on, so the new image is created for the same owner.
			case R.id.menu_new_image:

				Intent newWireActivty = new Intent();
				newWireActivty.setClass(getApplicationContext(),CreateImageActivity.class);
				newWireActivty.putExtra("type",i.getStringExtra("type"));
				newWireActivty.putExtra("id",i.getStringExtra("id"));

				startActivity(newWireActivty);

				break;
			default:
				break;
		}

		// Reports every item as handled, including ids this switch ignores.
		return true;
	}

	private void loadImages(final String type, final String id)
	{
		// show progress bar
		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread()
		{
			public void run()
			{
				// Gives this worker thread a Looper of its own, which Android code that builds a
				// Handler on the current thread needs.
				Looper.prepare();

				List<Image> images = null;

				try
				{
					// get a query for the web service
					WebServiceQuery ws = new WebServiceQuery(ImagesListActivity.this, type + "/" + id, WebServiceQuery.IMAGES_LIST);

					// call the webservice and get the tms response back
					TmsResponse response = ws.callWebService();

					//TMS service call was successful
					if (response != null && response.getCode() < 400)
					{
						//parse for a list of images
						ImageParser parser = new ImageParser();
						images = parser.parseDataSet(response.getBody());
					}
				}
				catch (Exception e)
				{
					// Any failure, from the query or from parsing, leaves images null and falls
					// through to the empty-list branch.
					Log.e("Loadmaster", "Unable to get list of images.");
				}

				// Posted whatever the outcome, so the bar is hidden on success, on empty results
				// and on failure.
				uiHandler.post(new DismissProgressBarRunnable());

				// check to see if no images
				if (images != null && images.size() > 0)
				{
					//populate the list
					adapter = new ImageAdapter(ImagesListActivity.this, images);

					// Runs on the UI thread 250 ms after the dismiss posted above, so the list is
					// filled after the bar is hidden. The adapter itself was built on this worker
					// thread.
					uiHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							listViewImages.setAdapter(adapter);
						}
					}, 250);
				}
				else
				{
					handler.sendEmptyMessage(0);
				}
			}
		};

		t.start();
	}

	public void showImage(int pos)
	{
		final Image selectedImage = (Image)listViewImages.getItemAtPosition(pos);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoadMaster.getLoadmasterContext());
		// Falls back to the literal "unknown" when no server preference is stored.
		final String baseUrl = sharedPref.getString("server", "unknown");

		pb.setVisibility(View.VISIBLE);

		Thread t = new Thread()
		{
			public void run()
			{
				Looper.prepare();


				try
				{
					// E.g. server "srv" and image id 42 give "srv/images/42".
					String url = baseUrl + "/images/" + selectedImage.getId();

					Log.i("Loadmaster", "URL: " + url);
					File file = FileDownloader.getFile(url, "pdf");


					// When the download yields no file, no viewer opens and no message shows, but
					// the bar is still dismissed below.
					if(file.exists())
					{
						Uri path = Uri.fromFile(file);

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, "application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						try
						{
							uiHandler.post(new DismissProgressBarRunnable());
							// Launched from the worker thread. A missing PDF viewer ends up in the
							// catch below rather than in the outer handler.
							startActivity(intent);
						}
						catch(ActivityNotFoundException activityNotFoundException)
						{
							uiHandler.postDelayed(new Runnable()
							{
								public void run()
								{
									// Shown 500 ms after the failed launch, through the UI
									// handler.
									Toast.makeText(getApplicationContext(), "Unable to find pdf reader. Please install one from the marketplace.", Toast.LENGTH_SHORT).show();
								}
							}, 500);

							Log.i("Loadmaster","Cannot find activity to read the pdf!");
						}
					}
				}
				catch (Exception ex)
				{
					Log.e("Loadmaster", "Unable to get image. " + ex.getMessage());

					uiHandler.post(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), "Unable to get image.", Toast.LENGTH_SHORT).show();
						}
					});
				}

				// Posted on every path, so after a successful launch the bar gets a second,
				// harmless GONE.
				uiHandler.post(new DismissProgressBarRunnable());
			}
		};

		t.start();
	}

	/**
	 * Hides the progress bar. Instances are only posted through uiHandler, so they run on the UI
	 * thread.
	 */
	private class DismissProgressBarRunnable implements Runnable
	{
		public void run()
		{
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Serves the parsed Image list as rows of the generic list layout, one text line per image.
	 */
	static class ImageAdapter extends BaseAdapter implements View.OnClickListener
	{			
		Context context;
		List<Image> images;
		
		public ImageAdapter(Context context, List<Image> images)
		{
			this.context = context;
			this.images = images;
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object getItem(int position)
		{
			return images.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Uses the position as the row id, so the rowId in click callbacks equals position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Image image = images.get(position);

			// Inflates a row only when the ListView offers no recycled view, and otherwise
			// rewrites the recycled row's text.
			if (convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.generic_listrow, null);
			}

			// create a text view, set the text
			TextView tvText = (TextView)convertView.findViewById(R.id.listText);

			// The row text is whatever the Image's toString returns.
			tvText.setText(image.toString());

			return convertView;
		}


		@Override
		public void onClick(View view)
		{
		}
	}
}
