/*
 * Fetches a URL with HTTP GET on a background thread and hands the body text, or a result type, to
 * the listener. The context constructor samples connectivity once; if it was down, no request is
 * made and a network error is reported. Up to three attempts are made, each with a fresh client
 * and 30-second timeouts, and cancellation is checked before and after the network call.
 */
package com.renvanix.rakuraku.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTP(S)のGetメソッドで通信を行なうクラス 
 */
public class HttpGetTask extends HttpTaskBase
{
	private static final String TAG = "HttpGetTask";

	/** 
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param listener 通信結果のコールバックを返すリスナー
	 */
	public HttpGetTask(Context context, OnHttpTaskListener listener)
	{
		// A null context or listener returns early, leaving both the listener and the network flag
		// unset here.
		if (context == null)
			return;
		if (listener == null)
			return;
		
		isNetworkError = false;
	
		onHttpTaskListener = listener;
		isNetworkError = !isConnected(context);
	}
	
	/**
	 * コンストラクタ
	 * 非同期処理では各活性の事前チェックが不要な場合
	 * @param listener 通信結果のコールバックを返すリスナー
	 */
	public HttpGetTask(OnHttpTaskListener listener)
	{
		// This path makes no connectivity check.
		if (listener == null)
			return;

		onHttpTaskListener = listener;
	}

	/** 
	 * HttpClient作成する
	 * @param connectionTimeoutMillis 接続待ちタイムアウト
	 * @param socketTimeoutMillis タイムアウト
	 * @return HttpClient
	 */
	private HttpClient createHttpClient(int connectionTimeoutMillis, int socketTimeoutMillis) throws Exception
	{
		HttpClient client = null;
		try
		{
			client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMillis);
			HttpConnectionParams.setSoTimeout(params, socketTimeoutMillis);
		}
		catch (Exception e)
		{
			throw e;
		}
		
		return client;
	}
	
	/* 
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		callbackStarted();
	}
	
	/* 
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(String... params)
	{
		// ネットワークが未接続の場合は処理を行なわない
		if (isNetworkError)
			return null;

		if (params == null)
			return null;
		String url = params[0];
		if (url == null)
			return null;

		String result = null;
		HttpClient client = null;
		// Three attempts in total: each exception or non-200 status uses one, so three 500
		// responses run the count 3, 2, 1, 0 and the method returns null.
		int tryCount = 3;		// リトライ回数
		
		while (tryCount > 0)
		{
			try
			{
				client = createHttpClient(30000, 30000);
				HttpGet method = new HttpGet(url);
				
				if (isCancelled())
					return null;

				HttpResponse response = client.execute(method);

				if (isCancelled())
					return null;

				switch (response.getStatusLine().getStatusCode())
				{
				case HttpStatus.SC_OK:
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					response.getEntity().writeTo(buffer);
					result = buffer.toString("UTF-8");
					// Zero ends the loop once a 200 body has been read.
					tryCount = 0;
					break;
				default:
					tryCount--;
					sleep(tryCount);
					break;
				}

				if (isCancelled())
					return null;
			}
			catch (Exception e)
			{
				tryCount--;
				sleep(tryCount);
				result = null;
			}
			finally
			{
				// Each attempt builds its own client, so that client's connections are shut down
				// before the next attempt starts.
				if (client != null)
					client.getConnectionManager().shutdown();
			}
		}

		return result;
	}
	
	/* 
	 * (非 Javadoc)
	 * @see com.renvanix.rakuraku.http.HttpTaskBase#onProgressUpdate(java.lang.Object[])
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
	}
	
	/* 
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result)
	{
		// A null body is an error, but a disconnected state seen at construction overrides it with
		// the network error type.
		HttpTaskResult resultType = (result != null) ? HttpTaskResult.RES_OK :
													   HttpTaskResult.RES_ERROR;
		
		callbackFinished((isNetworkError) ? HttpTaskResult.RES_ERR_NETWORK : resultType , result);
	}
	
	
	/* 
	 * (非 Javadoc)
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();

		// Cancellation reports its own result type with no body.
		callbackFinished(HttpTaskResult.RES_CANCEL, null);
	}
}
