/*
 * Sends one HTTP request to a NotauScore peer and keeps the raw reply body for the caller to
 * parse. A caller sets the peer, an operation path with setOp and optional JSON text with setData,
 * then calls processRequest and reads getHttpResponse. Each call builds a fresh Apache HttpClient
 * with short timeouts and a cookie carrying the peer's API key. It adds a time-based query
 * parameter and closes the client once the body is read. The response field is filled here only
 * when no peer URL is set, as a failure record.
 */
package score.util.services.ops.notauscore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

import score.core.RemoteConnection;
import score.enums.Connections;
import score.util.ScoreLoggerFactory;
import score.util.services.ops.base.response.APIResponse;

public class NotauScoreOperation  {
	
	@JsonIgnore
	public static final Integer APIVER = 1;
	
	public static final String APITYPE = Connections.NOTAUSCORE.toString().toUpperCase();

	private static final Logger logger = ScoreLoggerFactory.make();
	
	public static final String API_AUTH_COOKIE_NAME = "NotauScoreAPIAuthToken";
	private String apiAuthCookieName;
	private RemoteConnection peer = null;
	/**
	 * Holds the error result built when no endpoint is available; processRequest leaves it
	 * untouched on every other path.
	 */
	private APIResponse response;
	private String httpResponse;
	private String op = null;
	private String data = null;

	public NotauScoreOperation() {
		super();
		response = null;
		apiAuthCookieName = NotauScoreOperation.API_AUTH_COOKIE_NAME;
	}

	public void setHttpResponse(String httpResponse) {
		this.httpResponse = httpResponse;
	}

	/**
	 * Defaults to POST, which sends the data text as the body.
	 */
	public boolean processRequest() throws UnsupportedEncodingException, IOException, URISyntaxException {
		return processRequest("POST");
	}

	public boolean processRequest(String method) throws UnsupportedEncodingException, IOException, URISyntaxException {

		// Without a peer or endpoint URL, the failure goes into response (an existing object is
		// reused) and false is returned before any network work.
		if (peer == null || peer.getEndpointUrl()==null) {
			if (this.response==null) {
				this.response = new APIResponse();
			}
			this.response.setResult("error");
			this.response.setMessage("No remote connection URL is set.");
			logger.error(this.response.getMessage());
			return false;
		}

		// A null operation becomes "/" through setOp, so the URL is the endpoint followed by a
		// slash.
		if (this.getOp()==null) this.setOp("");
		RequestConfig.Builder requestBuilder = RequestConfig.custom();
		// Both limits are in milliseconds: four seconds to connect and four seconds to obtain a
		// pooled connection; no socket read timeout is set here.
		requestBuilder.setConnectTimeout(4000);
		requestBuilder.setConnectionRequestTimeout(4000);

		CookieStore cookieStore = new BasicCookieStore();
		// The key is sent as a cookie scoped to the endpoint's host and root path; without a key
		// no cookie is sent. A malformed endpoint URL throws URISyntaxException here, outside the
		// catch below.
		if (peer.getApiKey()!=null) {
			BasicClientCookie cookie = new BasicClientCookie(apiAuthCookieName,peer.getApiKey());
			cookie.setPath("/");
			URI uri = new URI(peer.getEndpointUrl());
			cookie.setDomain(uri.getHost());
			cookieStore.addCookie(cookie);
		}

		CloseableHttpClient client = HttpClientBuilder.create()
				.setDefaultRequestConfig(requestBuilder.build())
				.setDefaultCookieStore(cookieStore).build();

		HttpRequestBase request = null;
		HttpEntityEnclosingRequestBase eRequest = null;
		// An empty string replaces null data so the entity can always be built; only PUT, PATCH
		// and POST attach it.
		StringEntity json_to_post = new StringEntity((this.data==null ? "" : this.data), "UTF-8");
		// Method names are matched case-sensitively, so any unrecognised name, such as "get",
		// falls through to POST.
		switch (method) {
		case "GET":
			request = new HttpGet();
			break;
		case "PUT":
			request = new HttpPut();
			((HttpEntityEnclosingRequestBase) request).setEntity(json_to_post);

			break;
		case "PATCH":
			eRequest = new HttpPatch();
			eRequest.setEntity(json_to_post);
			request = eRequest;
			break;
		case "DELETE":
			request = new HttpDelete();
			break;
		case "POST":
		default:
			request = new HttpPost();
			((HttpEntityEnclosingRequestBase) request).setEntity(json_to_post);
		}

		try {
			// Endpoint and operation are joined as plain strings, then a "_" parameter set to the
			// current epoch milliseconds makes each URL differ, e.g. endpoint + "/rounds?_=" +
			// millis.
			request.setURI(new URIBuilder(peer.getEndpointUrl().concat(this.getOp()))
					.addParameter("_", new Long(System.currentTimeMillis()).toString()).build());
		} catch (URISyntaxException e) {
			String emsg = (e.getMessage() != null ? e.getMessage() : e.toString());
			logger.error("Invalid URI: " + emsg);
			return false;
		}

		// The client and its connections are closed once the reply is read or fails
		try (client) {
			// Execute the API call
			HttpResponse response = client.execute(request);
			// Headers and then each body line are logged at trace level only.
			for (Header h : response.getAllHeaders()) {
				logger.trace(h.getName() + " : " + h.getValue());
			}

			String responseAsString = EntityUtils.toString(response.getEntity());
			BufferedReader bufReader = new BufferedReader(new StringReader(responseAsString));
			String line;
			while ((line = bufReader.readLine()) != null) {
				logger.trace(line);
			}

			// The body is stored and true returned whatever the HTTP status, so callers must check
			// the parsed result; an IOException from execute or reading propagates and keeps the
			// previous body.
			this.setHttpResponse(responseAsString);

			return true;
		}

	}

	public APIResponse getResponse() {
		return response;
	}

	public void setResponse(APIResponse response) {
		this.response = response;
	}

	public String getHttpResponse() {
		return httpResponse;
	}

	public RemoteConnection getPeer() {
		return peer;
	}

	public void setPeer(RemoteConnection peer) {
		this.peer = peer;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		// Adds a leading slash when it is missing, so "rounds" becomes "/rounds"; a null argument
		// throws NullPointerException.
		if (op.startsWith("/")) {
			this.op = op;
		} else {
			this.op="/";
			this.op = this.op.concat(op);
		}
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}



}
