/*
 * Downloads a URL into a file under FILEPATH, or decodes it into a Bitmap. getFileDownload holds
 * the whole response in memory before writing it, while getDownloadLargeFile streams it to disk;
 * getFile is getFileDownload with no override name. Every request sends the WebServiceQuery device
 * id as a header. The PUT requests and the bitmap GET also add the stored "companyId" preference
 * when one is set. The download methods log failures and return null instead of throwing.
 */
package com.tms.android.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.LoadMaster;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileDownloader
{
	/**
	 * Resolved once when the class loads; both file download methods create this directory on
	 * demand and write straight into it.
	 */
	public static final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.tms.android/files";

	/**
	 * With postData, only postData[0] is sent as a UTF-8 XML body; any further elements are
	 * ignored. Without postData, a GET is sent. The whole response is held in memory before being
	 * written to tmp.<ext>, or to overrideFileName + ext when given. Returns null on any failure.
	 */
	public static File getFileDownload(String targetUrl, String overrideFileName, String ext, String... postData)
	{
		File file = null;

		try
		{
			String configCompanyId = "";

			Context context = LoadMaster.getLoadmasterContext();

			try
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

				// The lookup with a null default tells a missing key from a stored one. Any
				// exception leaves the id empty, so no companyId header is sent.
				if (prefs.getString("companyId", null) != null) configCompanyId = prefs.getString("companyId", "");
			}
			catch (Exception e) {}

			WebServiceQuery ws = new WebServiceQuery(context);

			URL url = new URL(targetUrl);

			HttpClient httpclient = new DefaultHttpClient();

			byte[] result = null;

			// Calling with no varargs yields an empty array, which takes the GET branch.
			if (postData != null && postData.length > 0)
			{
				HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

				httpCon.setDoOutput(true);
				httpCon.setRequestMethod("PUT");

				httpCon.addRequestProperty("deviceId", ws.getDeviceId());

				if (!Util.isEmptyString(configCompanyId)) httpCon.addRequestProperty("companyId", configCompanyId);

				httpCon.addRequestProperty("Content-Type", "application/xml;charset=UTF-8");
				httpCon.setDoOutput(true);

				// The body must be written and the writer closed before getInputStream, which
				// sends the request and waits for the reply.
				OutputStreamWriter out = new OutputStreamWriter(httpCon.getOutputStream(), "UTF-8");

				out.write(postData[0]);

				out.close();

				InputStream in = httpCon.getInputStream();
				try
				{
					// readBytes leaves the stream open, so this finally block closes it and
					// disconnects even when reading fails.
					result = readBytes(in);
				}
				finally
				{
					in.close();
					httpCon.disconnect();
				}

			}
			else
			{
				// Unlike the PUT branch, this GET sends no companyId header.
				HttpGet request = new HttpGet(targetUrl);

				request.addHeader("deviceId", ws.getDeviceId());

				// If Image, set proper Accept header
				if ("png".equals(ext))  request.addHeader("Accept", "image/png");
				if ("jpg".equals(ext))  request.addHeader("Accept", "image/jpeg");
				if ("tiff".equals(ext)) request.addHeader("Accept", "image/tiff");
				if ("gif".equals(ext))  request.addHeader("Accept", "image/gif");
				if ("bmp".equals(ext))  request.addHeader("Accept", "image/bmp");
				if ("pdf".equals(ext))  request.addHeader("Accept", "application/pdf");

				try
				{
					// An exception here is only logged, and a response without an entity gives
					// null. Either way result stays null, so the write below throws and the method
					// returns null.
					result = httpclient.execute(request, handler);
				}
				catch (Exception e)
				{
					Log.e("Loadmaster", e.toString());
				}

				httpclient.getConnectionManager().shutdown();
			}

			Log.i("Loadmaster","Filepath: "+FILEPATH);
			File path = new File(FILEPATH);
			if(!path.exists())
			{
				if(path.mkdirs())
					Log.i("Loadmaster","Created output directory!");
				else
				{
					Log.i("Loadmaster","Unable to create directory!!!");
					throw new IOException("Unable to create directory for: "+FILEPATH);
				}
			}
			// Without an override name, always the same name per extension, so each download
			// overwrites the previous tmp.<ext>.
			String tmpFileName = (Util.isEmptyString(overrideFileName) ? "tmp." : overrideFileName);
			// The override name is joined to ext with no separator: "report" with "pdf" gives
			// "reportpdf", while "report." gives "report.pdf".
			FileOutputStream f = new FileOutputStream(new File(FILEPATH, tmpFileName + ext));
			Log.i("Loadmaster","Created output file!");
			try
			{
				f.write(result, 0, result.length);
				f.flush();
			}
			finally
			{
				f.close();
			}
			Log.i("Loadmaster","File closed");
			file = new File(FILEPATH, tmpFileName + ext);
		}
		catch (Exception e)
		{
			// 'file' remains null if we reach this point
			Log.i("Loadmaster","Unable to download file");
		}

		return file;
	}

	public static File getFile(String targetUrl, String ext, String... postData)
	{
		return getFileDownload(targetUrl, null, ext, postData);
	}

	/**
	 * Streams the response to disk through one 8 KB buffer and returns the path as a String, or
	 * null on any Throwable. It uses HttpURLConnection for both GET and PUT and sends no Accept
	 * header.
	 */
	public static String getDownloadLargeFile(String targetUrl, String overrideFileName, String ext, String... postData)
	{
		String filePath = null;

		try
		{
			String configCompanyId = "";
			Context context = LoadMaster.getLoadmasterContext();

			try
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

				if (prefs.getString("companyId", null) != null) configCompanyId = prefs.getString("companyId", "");
			}
			catch (Exception e) {}

			WebServiceQuery ws = new WebServiceQuery(context);

			URL url = new URL(targetUrl);

			FileOutputStream f;
			InputStream in = null;
			byte[] buf = new byte[8192];
			int count = 0, writeCount = 0;
			String tmpFileName = (Util.isEmptyString(overrideFileName) ? "tmp." : overrideFileName);

			File file = new File(FILEPATH);
			if(!file.exists())
			{
				if(file.mkdirs())
					Log.i("Loadmaster","Created output directory!");
				else
				{
					Log.i("Loadmaster","Unable to create directory!!!");
					throw new IOException("Unable to create directory for: "+FILEPATH);
				}
			}
			// The file is created before connecting, so a failed request leaves an empty or
			// partial file at this path while null is returned.
			f = new FileOutputStream(new File(FILEPATH, tmpFileName + ext));
			Log.i("Loadmaster","Created output file!");
			try
			{

			HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

			httpCon.addRequestProperty("deviceId", ws.getDeviceId());
			// Without postData the connection stays a default GET carrying only deviceId.
			if (postData != null && postData.length > 0)
			{
				httpCon.setDoOutput(true);
				httpCon.setRequestMethod("PUT");
				if (!Util.isEmptyString(configCompanyId)) httpCon.addRequestProperty("companyId", configCompanyId);
				httpCon.addRequestProperty("Content-Type", "application/xml;charset=UTF-8");
				httpCon.setDoOutput(true);

				OutputStreamWriter out = new OutputStreamWriter(httpCon.getOutputStream(), "UTF-8");
				out.write(postData[0]);
				out.close();
			}
			in = httpCon.getInputStream(); 
			while((count = in.read(buf)) > -1)
			{    
				f.write(buf, 0, count);
				// writeCount counts bytes since the last flush. With full 8192-byte reads, the
				// 129th read passes 1,048,576 and triggers a flush.
				writeCount += count;
				// Flush buffer roughly every 1 Mb
				if (writeCount > 1024 * 1024)
				{
					writeCount = 0;
					f.flush();
				}
			}
			f.flush();
			f.close();
			in.close();
			}
			finally
			{
				f.close();
				if (in != null) in.close();
			}
			Log.i("Loadmaster", "File closed");
			filePath = FILEPATH+"/"+tmpFileName+ext;
		}
		catch (Throwable thr)
		{
			// Catching Throwable also turns errors such as running out of memory into a null
			// return. The message may be null, so String.valueOf is used.
			Log.i("Loadmaster","Unable to download file");
			Log.i("Loadmaster", String.valueOf(thr.getMessage()));
		}

		return filePath;
	}

	/**
	 * Returns the text after the last dot, so "a.b.pdf" gives "pdf" and "notes." gives an empty
	 * string. A name with no dot counts as "txt".
	 */
	public static String getExtension(String fName)
	{
		String ext;
		if (fName.indexOf(".") < 0) ext = "txt";
		else ext =  fName.substring(fName.lastIndexOf(".")+1);
		return ext;
	}

	/**
	 * Extensions not listed fall back to "image/" plus the extension, so "zip" gives "image/zip".
	 * Matching is case-sensitive, so "PDF" also falls through to that case.
	 */
	public static String getIntentType(String ext)
	{
		String intType;

		if (ext.equals("pdf")) intType = "application/"+ext;
		else if (ext.equals("txt")) intType = "text/plain";
		else if (ext.equals("doc") || ext.equals("docx")) intType = "application/msword";
		else if (ext.equals("xls") || ext.equals("xlsx")) intType = "application/vnd.ms-excel";
		else if (ext.equals("wav") || ext.equals("mid") || ext.equals("mp3")) intType = "audio/"+ext;
		else if (ext.equals("mp4") || ext.equals("h264")) intType = "video/"+ext;
		else if (ext.equals("jpg")) intType = "image/jpeg";
		else intType = "image/"+ext;

		return intType;
	}

	/**
	 * Returns the entity bytes whatever the status code, or null when the response has no entity.
	 */
	protected static ResponseHandler<byte[]> handler = new ResponseHandler<byte[]>() // use byte[] instead of string
			{
		public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException
		{
			HttpEntity entity = response.getEntity();

			if (entity != null)
			{
				return EntityUtils.toByteArray(entity);
			}
			else
			{
				return null;
			}      
		}
			};

			/**
			 * Reads to end of stream in 1 KB chunks. An empty stream gives an empty array, and the
			 * caller closes the stream.
			 */
			public static byte[] readBytes(InputStream inputStream) throws IOException
			{
				ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int len = 0;

				while ((len = inputStream.read(buffer)) != -1)
				{
					byteBuffer.write(buffer, 0, len);
				}

				return byteBuffer.toByteArray();
			}

			/**
			 * url is a path appended to the WebServiceQuery base URL. Returns null for a non-200
			 * status, a missing entity, a body BitmapFactory cannot decode, or any exception; the
			 * client is closed in every case.
			 */
			public static Bitmap downloadBitmap(String url)
			{
				String configCompanyId = "";
				Context context = LoadMaster.getLoadmasterContext();

				try
				{
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

					if (prefs.getString("companyId", null) != null) configCompanyId = prefs.getString("companyId", "");
				}
				catch (Exception e) {}

				WebServiceQuery ws = new WebServiceQuery(context);

				final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
				final HttpGet getRequest = new HttpGet(ws.getBaseUrl()+url);

				if (!Util.isEmptyString(configCompanyId)) getRequest.setHeader("companyId", configCompanyId);

				getRequest.setHeader("deviceId", ws.getDeviceId());

				try
				{
					HttpResponse response = client.execute(getRequest);
					final int statusCode = response.getStatusLine().getStatusCode();
					if(statusCode != HttpStatus.SC_OK)
					{
						Log.w("ImageDownloader", "Error " + statusCode +
								" while retrieving bitmap from " + ws.getBaseUrl()+url); 
						return null;
					}

					final HttpEntity entity = response.getEntity();
					if(entity != null)
					{
						InputStream inputStream = null;
						try
						{
							inputStream = entity.getContent(); 
							return BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
						}
						finally
						{
							if(inputStream != null)
							{
								inputStream.close();  
							}
							entity.consumeContent();
						}
					}
				}
				catch (Exception e)
				{
					getRequest.abort();
					Log.e("Loadmaster", "Error while retrieving bitmap from " + ws.getBaseUrl()+url+"\n"+e.toString());
				}
				finally
				{
					if(client != null) client.close();
				}

				return null;
			}

			/**
			 * Wraps the image stream so that skip falls short of n only at end of stream, since an
			 * underlying skip may return 0 before the data runs out.
			 */
			static class FlushedInputStream extends FilterInputStream
			{
				public FlushedInputStream(InputStream inputStream)
				{
					super(inputStream);
				}

				@Override
				public long skip(long n) throws IOException 
				{
					long totalBytesSkipped = 0L;       
					while (totalBytesSkipped < n)
					{         
						long bytesSkipped = in.skip(n - totalBytesSkipped);
						// After a zero skip, one byte is read to tell a stall from end of stream.
						// For n = 100, skips of 60 then 0 plus one read byte make 61, and the loop
						// continues for the other 39.
						if (bytesSkipped == 0L)
						{
							int b = read();
							if (b < 0) break;  // we reached EOF
							else bytesSkipped = 1; // we read one byte
						}
						totalBytesSkipped += bytesSkipped;
					}

					return totalBytesSkipped;
				}
			}

}
