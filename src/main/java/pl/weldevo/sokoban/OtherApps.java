/*
 * Screen of links: six rows open store pages built from a market prefix plus a package string, and
 * two rows open web addresses taken from string resources. Each link builds an ACTION_VIEW intent
 * and shows a toast when no activity can handle it. On every resume it stops the music service if
 * that service is running.
 */
package pl.weldevo.sokoban;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

public class OtherApps extends Activity
{
	/**
	 * Clickable rows found in initListeners; each gets its own click listener.
	 */
	LinearLayout app1, app2, app3, app4, app5, app6,weldevo,facebook;

	/** Wywolane przy uaktywnieniu aplikacji */

	@Override
	public void onCreate(Bundle poprzednia)
	{
		// Logs free heap headroom and the heap limit in units of 100000 bytes, as onPause also
		// does.
		Log.d("Maniak", "Memory " + ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 100000) + " / "
				+ Runtime.getRuntime().maxMemory() / 100000);
		super.onCreate(poprzednia);

		setContentView(R.layout.otherapps_layout);
		
		initListeners();

	}
	/**
	 * Must run after setContentView, because it looks up the rows before attaching their
	 * listeners.
	 */
	private void initListeners()
	{
		app1 = (LinearLayout) findViewById(R.id.app1);
		app2 = (LinearLayout) findViewById(R.id.app2);
		app3 = (LinearLayout) findViewById(R.id.app3);
		app4 = (LinearLayout) findViewById(R.id.app4);
		app5 = (LinearLayout) findViewById(R.id.app5);
		app6 = (LinearLayout) findViewById(R.id.app6);
		weldevo = (LinearLayout) findViewById(R.id.weldevo);
		
		facebook = (LinearLayout) findViewById(R.id.facebook);
		
		
		app1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				linkToApp(getString(R.string.uri_app1));

			}
		});
		app2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				linkToApp(getString(R.string.uri_app2));
			}
		});
		app3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				linkToApp(getString(R.string.uri_app3));
			}
		});
		app4.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				linkToApp(getString(R.string.uri_app4));
			}
		});
		app5.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				linkToApp(getString(R.string.uri_app5));
			}
		});
		app6.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				linkToApp(getString(R.string.uri_app6));

			}
		});
		weldevo.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The last two rows open complete web addresses instead of store pages.
				openUrl(getString(R.string.website_url));

			}
		});
		
		facebook.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openUrl(getString(R.string.facebook_url));

			}
		});
	}

	/**
	 * Appends a package string to the market prefix from resources and opens the result. Only
	 * ActivityNotFoundException is caught, and it shows the not-found toast.
	 */
	private void linkToApp(String pack)
	{
		String url = getString(R.string.market_url) + pack;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(url);
		intent.setData(u);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Opens the address exactly as given, with the same fallback toast as linkToApp.
	 */
	private void openUrl(String url)
	{

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{

			Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onResume()
	{

		// Stops the music on each resume, including a return from an opened link.
		if (isMyServiceRunning(MusicService.class))
		{
			stopService(new Intent(this, MusicService.class));
		}

		super.onResume();

	}

	@Override
	protected void onPause()
	{
		Log.d("Maniak", "Memory " + ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 100000) + " / "
				+ Runtime.getRuntime().maxMemory() / 100000);
		super.onPause();
	}

	/**
	 * Same scan as in MenuActivity: true on the first running service with a matching class name,
	 * otherwise false.
	 */
	private boolean isMyServiceRunning(Class<MusicService> serviceClass)
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

}
