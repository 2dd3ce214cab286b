/*
 * Sends one log line as a UTF-8 form POST with a single info field to the log server configured in
 * SystemConfig, blocking the calling thread until the reply arrives. LogUtils calls it from its
 * background executor.
 */
package com.utils;

import com.renlania.BaseClass.SystemConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils_2 {
	
    public static void saveLogToServer(String info) {
    	HttpPost httpPost = new HttpPost(SystemConfig.getInstance().getLogServer());
    	List <NameValuePair> params = new ArrayList <NameValuePair>();
    	params.add(new BasicNameValuePair("info", info));
    	try
    	{
    	   //设置请求参数
    	   httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
    	   DefaultHttpClient httpClient = new DefaultHttpClient();
    	   try
    	   {
    	      //发送post请求
    	      HttpResponse response = httpClient.execute(httpPost);
    	      // The status code is read and discarded; the entity is consumed on a reply, and the
    	      // finally block shuts the connection manager down whether or not the request
    	      // succeeded.
    	      response.getStatusLine().getStatusCode();
    	      HttpEntity entity = response.getEntity();
    	      if (entity != null)
    	      {
    	         entity.consumeContent();
    	      }
    	   }
    	   finally
    	   {
    	      httpClient.getConnectionManager().shutdown();
    	   }
    	}
    	catch (ClientProtocolException e)
    	{
    	   e.printStackTrace();
    	}
    	catch (IOException e)
    	{
    	   e.printStackTrace();
    	}
	}
}
