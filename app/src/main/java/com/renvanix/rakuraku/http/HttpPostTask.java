/*
 * Sends URL-encoded form fields with HTTP POST on a background thread and hands the response text,
 * or a result type, to the listener. Callers add fields with setPostValue or setPostValues and
 * then start the task with the target URL; with no fields, no request is made. Each of up to three
 * attempts builds a client with 30-second timeouts, no Expect: 100-continue and a user agent
 * carrying the app's version name. Cancellation is checked before and after the network call.
 */
package com.renvanix.rakuraku.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * HTTP(S)Postで通信をするクラス
 */
public class HttpPostTask extends HttpTaskBase
{
	private static final String TAG = "HttpPostTask";

	/**
	 * コンテキスト
	 */
	private Context context;

	/**
	 * POSTするパラメータ
	 */
	private List<NameValuePair> nameValuePair;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param listener 通信結果のコールバックを返すリスナー
	 */
	public HttpPostTask(Context context, OnHttpTaskListener listener)
	{
		// Fields are cleared first so that an early return leaves no context. getVersionName then
		// returns null, and the user agent becomes "renvanix/null".
		this.context = null;
		nameValuePair = null;
		if (context == null)
			return;

		if (listener == null)
			return;

		this.context = context;
		onHttpTaskListener = listener;
		// Connectivity is sampled once, here; if it is down, doInBackground makes no request.
		isNetworkError = !isConnected(context);
	}

	/**
	 * POSTするパラメータを追加する
	 * @param name パラメータ名
	 * @param value パラメータ値
	 */
	public void setPostValue(String name, String value)
	{
		// Null or empty values are dropped silently; repeated names are kept as separate fields in
		// the order they were added.
		if ((value == null) || (value.equals("")))
			return;

		if (nameValuePair == null)
			nameValuePair = new ArrayList<>();

		nameValuePair.add(new BasicNameValuePair(name, value));
	}

	/**
	 * POSTするパラメータをセットする
	 * @param nameValuePair パラメータ
	 */
	public void setPostValues(List<NameValuePair> nameValuePair)
	{
		// Replaces any fields added before with a copy of the given list, which must not be null.
		this.nameValuePair = new ArrayList<>(nameValuePair);
	}

	/**
	 * バージョン名を取得する
	 */
	private String getVersionName()
	{
		if (context == null)
			return null;

		PackageManager pm = context.getPackageManager();
		// If the package lookup fails, "0" is kept as the version name.
		String versionName = "0";
		try
		{
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return versionName;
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
			final HttpParams params = client.getParams();
			// With Expect: 100-continue off, the form body goes out with the headers instead of
			// waiting for the server to agree first.
			params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);

			HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMillis);
			HttpConnectionParams.setSoTimeout(params, socketTimeoutMillis);

			// For example, versionName "2.1" gives the user agent "renvanix/2.1".
			String userAgent = String.format("renvanix/%s", getVersionName());
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		}
		catch (Exception e)
		{
			throw e;
		}

		return client;
	}


	/* (非 Javadoc)
	 * @see com.renvanix.rakuraku.http.HttpTaskBase#onPreExecute()
	 */
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		callbackStarted();
	}

	/* (非 Javadoc)
	 * @see com.renvanix.rakuraku.http.HttpTaskBase#doInBackground(java.lang.Object[])
	 */
	@Override
	protected String doInBackground(String... arrayURL)
	{
		if (isNetworkError)
			return null;
		if (arrayURL == null)
			return null;
		String url = arrayURL[0];
		if (url == null)
			return null;
		// With no fields there is nothing to post, so the result is null and an error is reported.
		if (nameValuePair == null)
			return null;

		String result = null;
		HttpClient client = null;
		int tryCount = 3;
		while (tryCount > 0)
		{
			try
			{
				client = createHttpClient(30000, 30000);
				HttpPost method = new HttpPost(url);
				// Fields are form-encoded as UTF-8; the entity is rebuilt on each attempt along
				// with the client.
				method.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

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
						tryCount = 0;
						break;
					default:
						// A non-200 status uses up an attempt just as an exception does; three
						// failures leave result null.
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
				// Shutting down each attempt's client frees its connections before a retry builds
				// a new one.
				if (client != null)
					client.getConnectionManager().shutdown();
			}
		}

		return result;
	}

	/* (非 Javadoc)
	 * @see com.renvanix.rakuraku.http.HttpTaskBase#onProgressUpdate(java.lang.Object[])
	 */
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
	}

	/* (非 Javadoc)
	 * @see com.renvanix.rakuraku.http.HttpTaskBase#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(String result)
	{
		HttpTaskResult resultType = (result != null) ? HttpTaskResult.RES_OK :
				HttpTaskResult.RES_ERROR;

		// A disconnected state seen at construction is reported as a network error, whatever
		// result holds.
		callbackFinished((isNetworkError) ? HttpTaskResult.RES_ERR_NETWORK : resultType, result);
	}

	/* (非 Javadoc)
	 * @see com.renvanix.rakuraku.http.HttpTaskBase#onCancelled()
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();

		// Cancellation is reported with its own result type and no body.
		callbackFinished(HttpTaskResult.RES_CANCEL, null);
	}
}
