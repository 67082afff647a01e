/*
 * Downloads each item of a download set to a local file on a bounded thread pool, and reports each
 * outcome back to the set through fetchDone with 0 for success and -1 for failure. One instance is
 * kept per process through getInstance. The HTTP client is built the first time a worker needs the
 * network, and all workers then share it through a static field guarded by the class lock. The
 * public fetch queues items in order and stops queueing once the set reports failure. Because
 * downloads run asynchronously, that check sees only results already delivered. Files are written
 * to the path each item names.
 */
package com.pelmevex.android.storagemanager;

import android.content.Context;

import com.pelmevex.android.network.StorageManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class StorageManagerImpl implements StorageManager
{
	private final Context context;
	/**
	 * Cleared by stop(), so the next getInstance call builds a new instance with a fresh executor.
	 */
	private static StorageManagerImpl instance;
	private final ThreadPoolExecutor executor;
	private static final int EXECUTOR_CORE_POOL_SIZE = 0;
	private static final int EXECUTOR_MAX_POOL_SIZE = 8;
	private static final int EXECUTOR_QUEUE_SIZE = 200;
	/**
	 * With a core size of zero, every worker thread exits after being idle this long.
	 */
	private static final int KEEP_ALIVE_TIME = 1000;  
    private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
	private static final int READ_BUFFER_SIZE = 16 * 1024;
	/**
	 * Static, so it is shared across instances and is not released by stop().
	 */
	private static DefaultHttpClient httpClient;
	
	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored until
	 * stop() clears the instance.
	 */
	public static synchronized StorageManagerImpl getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new StorageManagerImpl(context);
		}
		return instance;
	}

	private StorageManagerImpl(Context context)
	{
		this.context = context;
		// With core size 0, the first task starts one worker and later tasks wait in the 200-slot
		// queue. Extra threads, up to 8, start only when the queue is full, and past that
		// CallerRunsPolicy runs the download on the submitting thread. For example, 300 items
		// submitted at once give 1 worker plus 200 queued, then 7 more threads, and then downloads
		// run synchronously inside fetch.
		executor = new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE, 
										KEEP_ALIVE_TIME, TIME_UNIT,
										new ArrayBlockingQueue<Runnable>(EXECUTOR_QUEUE_SIZE),
										new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * Builds a client with a 120 s connect timeout and a 60 s read timeout, pool limits of 1000
	 * connections in total and 100 per route, and plain http on 80 and https on 443 using the
	 * library's browser-compatible hostname verifier.
	 */
	private DefaultHttpClient getHttpClient()
	{
	    final X509HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	    HttpParams params = new BasicHttpParams();

	    int CONNECTION_TIMEOUT = 120000;
	    int SOCKET_TIMEOUT = 60000;
	    
	    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
	    
	    int MAX_TOTAL_CONNECTIONS = 1000;
	    ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
	    
	    int MAX_CONNECTIONS_PER_HOST = 100;
	    ConnPerRouteBean connPerRoute = new ConnPerRouteBean(MAX_CONNECTIONS_PER_HOST);
	    ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
	    
	    SchemeRegistry schemeRegistry = new SchemeRegistry();
	    
	    final org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
	    sslSocketFactory.setHostnameVerifier(hostnameVerifier);
	    
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
	    
	    // A thread-safe connection manager is required because several pool workers, and possibly
	    // the caller thread, use this one client at the same time.
	    ThreadSafeClientConnManager clientMan = new ThreadSafeClientConnManager(params, schemeRegistry);
	    
	    DefaultHttpClient httpClient = new DefaultHttpClient(clientMan, params);
	    
	    BasicCookieStore cookieStore = new BasicCookieStore();
	    httpClient.setCookieStore(cookieStore);
	    
	    // Setting ConnRouteParams.NO_HOST as the default proxy makes requests connect directly.
	    HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
	    httpClient.getParams().setParameter( ConnRouteParams.DEFAULT_PROXY, proxy );
	    
	    return httpClient;
	}



	/**
	 * Reads only the first Content-Encoding header and compares it case-insensitively. A missing
	 * header yields false.
	 */
	private boolean isGzipped(HttpResponse response)
	{
	    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	    return contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip");
	}

	/**
	 * Only hands the download to the executor and returns false at once. The real result arrives
	 * later through items.fetchDone. The method lock serializes submissions only, not the
	 * downloads.
	 */
	private synchronized boolean fetch(final DownloadSet items, final DownloadItem item)
	{
		executor.execute(new Runnable()
		{
			public void run()
			{
				// make sure the URL param doesn't have any weird spaces
				final String sURL = item.url.replaceAll("\\s", "");
				final String targetFile = item.file;
				final long manifestSize = item.size;

				Loggy.storage("fetching " + sURL + " to " + targetFile);
				File lFile_local = new File(targetFile);

				/*
				 * validate file size of a cached asset, if file already exists
				 */
				if (lFile_local.exists())
				{
					// A manifest size of 0 accepts any existing file. For example, a 5000-byte
					// manifest entry with a 5000-byte file is skipped and reported as 0, while a
					// 4096-byte file falls through and is overwritten.
					if (lFile_local.length() == manifestSize || manifestSize == 0)
					{
						Loggy.storage("cached asset validation passed or size defined as zero an file exists... skipping fetch " + targetFile);
						items.fetchDone(sURL, targetFile, 0);
		    			return;
					}
					Loggy.storage("file size mismatch manifest size " + manifestSize + " actual size " + lFile_local.length() + " " + sURL + " will be redownloaded");
					// just override file and download any way
				}

				// Reports -1 without touching the network when external storage is not mounted.
				if (!Utils.isSdCardPresent())
				{
	    			items.fetchDone(sURL, targetFile, -1);
	    			return;
				}
				
				//
				//	lazy http client
				//
				synchronized (StorageManagerImpl.class) {
					if( httpClient == null ){
						httpClient = getHttpClient();
					}
				}
				
				HttpRequestBase request = new HttpGet(sURL);

				HttpResponse response = null;
				try
				{
					response = httpClient.execute(request);
				} catch (ClientProtocolException e)
				{
					Loggy.storage("Fetch failed for " + sURL, e);
						items.fetchDone(sURL, targetFile, -1);
						return;
				} catch (IOException e)
				{
					Loggy.storage("Fetch failed for " + sURL, e);
						items.fetchDone(sURL, targetFile, -1);
						return;
				}

	    		int responseCode = response.getStatusLine().getStatusCode();
	    		// Any status other than 200 counts as failure. abort() releases the connection
	    		// without reading the body.
	    		if (responseCode != HttpStatus.SC_OK)
	    		{
	    			Loggy.storage(sURL + " failed to download. HttpResponse: " + responseCode);
	    			request.abort();
	    			items.fetchDone(sURL, targetFile, -1);
	    			return;
	    		}

		    	InputStream content = null;
				InputStream is      = null;
				FileOutputStream fOut = null;
				try
				{
					content = response.getEntity().getContent();
					is = content;

					// The raw stream is kept in content so it can still be closed after being
					// wrapped.
					if (isGzipped(response))
					{
						is = new GZIPInputStream(content);
					}

					File file = new File(targetFile);
					// Opening the stream truncates any existing file, including a cached one that
					// failed the size check.
					fOut = new FileOutputStream(file);

					//
					//	use a local buffer, to minimize a number of write ops
					//
					byte[] buffer = new byte[READ_BUFFER_SIZE];
					long size = 0;
					while (true)
					{
						int nRead = is.read(buffer);
						if (nRead == -1)
						{
							break;
						}
						// Counts bytes after decompression. It is only logged and is never
						// compared with the manifest size.
						size += nRead;
						fOut.write(buffer, 0, nRead);
					}
					fOut.flush();
					fOut.close();
					is.close();
					content.close();

					Loggy.storage("StorageManager.fetchDone(" + sURL + ", " + targetFile + ", " + size + ")");
					items.fetchDone(sURL, targetFile, 0);
				} catch (Exception e)
				{
					Loggy.storage("Fetch failed for " + sURL, e);
					// Deleting the partial file matters because an item with manifest size 0 would
					// otherwise accept it as cached on the next run. fetchDone is called before
					// the streams are closed.
					new File(targetFile).delete();
					items.fetchDone(sURL, targetFile, -1);
					//
					// sometimes, on slow network, network exception can
					//	be throw here, like java.net.NoRouteToHostException
					//
					try{
						if( fOut != null ){
							fOut.flush();
							fOut.close();
						}
						if( is != null ){
							is.close();
						}
						if( content != null ){
							content.close();
						}
					}
					catch( Exception e1 ){
						//	a second failure
					}
				}
			}
		});

		Loggy.storage("StorageManager.fetch(" + item.url + ", " + item.file + ")");
		
		return false;
	}

	@Override
	public synchronized String baseDir()
	{
		String path = "";
		if (Utils.isSdCardPresent() && this.context.getExternalCacheDir() != null)
		{
			path = this.context.getExternalCacheDir().toString() + "/.hide";
			File mci_cache = new File(path);
			mci_cache.mkdirs();
			Loggy.storage("StorageManager.baseDir(): " + path);
		}
		return path;
	}
	
	@Override
	public File getAssetBasePath()
	{
		// When baseDir returns an empty string this becomes new File(""), a relative path.
		return new File(baseDir());
	}

	@Override
	public void stop()
	{
		Loggy.storage("shutting down...");
		if (executor != null)
		{
			// Interrupts running workers and discards queued tasks, so those items get no
			// fetchDone call.
			executor.shutdownNow();
		}
		instance = null;
	}
	
	@Override
	public void fetch(final DownloadSet items)
	{
		for (DownloadItem item : items)
		{
			fetch(items, item);
			// Checked right after each submission, so with asynchronous workers it can only see
			// failures already reported.
			if (items.failed())
			{
				break;
			}
		}
	}

}
