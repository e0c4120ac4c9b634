package technologies.angular.bvms.chemistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * A connection of HTTP for client
 *
 * This is a class for getting response through web
 * address.
 * 
 */

public class HTTPConnectionHandler {
	/**
	 * One client per handler instance, shared by GET and POST calls on it.
	 */
	private HttpClient httpclient = new DefaultHttpClient();
	
	/**
	 * Sends GET Request for getting a HTTP Response from the urlFinder for website address
	 * @param urlFinder
	 * @return the response as a string
	 * @throws ServerResponseException Failed HTTP Connection
	 * @throws IOException Buffer error
	 */
	public String getResponse(String urlFinder) throws ServerResponseException, IOException {

		// Only a 200 status returns a body; any other status throws ServerResponseException, so
		// callers never get null from here.
		HttpResponse response = this.httpclient.execute(new HttpGet(urlFinder));
		StatusLine statusLine = response.getStatusLine();
		if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			out.close();
			// Bytes are decoded with the platform default charset.
			return out.toString();
		} else{
			//Close the connection
			response.getEntity().getContent().close();
			throw new ServerResponseException(statusLine.getReasonPhrase());
		}
	}
	
	/**
	 * Sends POST Request for getting a HTTP Response from the urlFinder for website address
	 * @param urlFinder
	 * @param arrayList List of name values
	 * @return the response as a string
	 * @throws ServerResponseException Failed HTTP Connection
	 * @throws IOException Buffer error
	 */
	public String postResponse(String urlFinder, List<NameValuePair> arrayList) throws ServerResponseException, IOException {

		HttpPost httpPost = new HttpPost(urlFinder);
		httpPost.setEntity(new UrlEncodedFormEntity(arrayList));
		HttpResponse response = this.httpclient.execute(httpPost);
		StatusLine statusLine = response.getStatusLine();
		if(statusLine.getStatusCode() == HttpStatus.SC_OK){
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.getEntity().writeTo(out);
			out.close();
			return out.toString();
		} else{
			//Close the connection
			response.getEntity().getContent().close();
			// The message carries the URL and posted form data to help trace the failed request.
			throw new ServerResponseException(statusLine.getReasonPhrase()+" URL:"+urlFinder+" data:"+arrayList.toString());
		}
	}

}
