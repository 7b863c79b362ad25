/*
 * Sends one HTTP request to a remote peer and keeps the raw reply body. Callers set the peer, an
 * operation path with setOp and optional body data, then call processRequest. That method builds a
 * new Apache HttpClient with a cookie carrying the peer's API key and picks the request class from
 * the method name. It appends the operation and a timestamp query parameter to the peer's endpoint
 * URL and stores the body text for getHttpResponse. This class fills the response field only when
 * no endpoint is configured; otherwise callers set it through setResponse.
 */
package score.util.services.ops.base;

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

public class APIOperation
{

    @JsonIgnore
    public static String API_AUTH_COOKIE_NAME = "APIAuthToken";

    @JsonIgnore
    public static final Integer APIVER = null;

    @JsonIgnore
    private Connections apiType = null;

    private final static Logger logger = ScoreLoggerFactory.make();

    // Connection attributes
    protected String apiAuthCookieName;

    protected RemoteConnection peer = null;

    /**
     * Set here only on the no-endpoint path, as an error result; a successful call leaves it
     * untouched.
     */
    protected APIResponse response;

    protected String httpResponse;

    protected String op = null;

    protected String data = null;

    public APIOperation()
    {
        this.response = null;
        this.apiAuthCookieName = API_AUTH_COOKIE_NAME;
    }

    public Connections getApiType()
    {
        return apiType;
    }

    public void setApiType(Connections apiType)
    {
        this.apiType = apiType;
    }

    public void setHttpResponse(String httpResponse)
    {
        this.httpResponse = httpResponse;
    }

    public boolean processRequest()
            throws UnsupportedEncodingException,
            IOException,
            URISyntaxException
    {
        return processRequest("POST");
    }

    public boolean processRequest(String method)
            throws UnsupportedEncodingException,
            IOException,
            URISyntaxException
    {
        // Without a peer or endpoint URL nothing is sent; the else branch records an error
        // APIResponse and the method returns false.
        if (this.peer != null && this.peer.getEndpointUrl() != null)
        {
            if (this.getOp() == null)
            {
                // setOp("") turns a missing operation into "/" or "", depending on whether the
                // peer URL ends with a slash.
                this.setOp( "");
            }

            // Request Configuration
            RequestConfig.Builder requestBuilder = RequestConfig.custom();
            // Four seconds for connecting and for getting a pooled connection; no read timeout is
            // set here, so the client's default applies.
            requestBuilder.setConnectTimeout(4000);
            requestBuilder.setConnectionRequestTimeout(4000);

            // Establish cookie used for authentication
            CookieStore cookieStore = new BasicCookieStore();
            if (this.peer.getApiKey() != null)
            {
                BasicClientCookie cookie = new BasicClientCookie(this.apiAuthCookieName, this.peer.getApiKey());
                cookie.setPath("/");
                // The cookie is scoped to the endpoint's host and path "/"; a malformed endpoint
                // URL throws URISyntaxException out of this method rather than returning false.
                URI uri = new URI(this.peer.getEndpointUrl());
                cookie.setDomain(uri.getHost());
                cookieStore.addCookie(cookie);
            }

            CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(requestBuilder.build())
                    .setDefaultCookieStore(cookieStore).build();

            HttpRequestBase request = null;
            HttpEntityEnclosingRequestBase eRequest = null;
            

            // A null body becomes an empty UTF-8 entity; GET and DELETE ignore it.
            StringEntity json_to_post = new StringEntity((this.data == null) ? "" : this.data, "UTF-8");
            switch (method)
            {
                case "GET":
                    request = new HttpGet();                    
                    break;
                case "DELETE":
                    request = new HttpDelete();
                    break;
                case "PATCH":
                    eRequest = new HttpPatch();
                     eRequest.setEntity(json_to_post);
                    request = eRequest;
                    break;
                case "PUT":
                    request = new HttpPut();
                    ((HttpEntityEnclosingRequestBase)request).setEntity(json_to_post);
                    break;
                case "POST":
                // Any method name other than these exact upper-case strings is sent as POST.
                default:
                    request = new HttpPost();
                    ((HttpEntityEnclosingRequestBase)request).setEntity(json_to_post);
                    break;
            }

            try
            {
                request.setURI(new URIBuilder(this.peer.getEndpointUrl().concat( this.getOp())).addParameter("_", new Long(System.currentTimeMillis()).toString()).build());
            }
            catch (URISyntaxException e)
            {
                String emsg = (e.getMessage() != null) ? e.getMessage() : e.toString();
                logger.error("Invalid URI: "+emsg);
                return false;
            }

            // The client and its connections are closed once the reply is read or fails
            try (client)
            {
                // This local response is the raw HTTP reply and hides the APIResponse field.
                HttpResponse response = client.execute(request);

                for (Header h : response.getAllHeaders())
                {
                    logger.trace(h.getName() + " : " + h.getValue());
                }

                // Reads the whole body as text whatever the status code, so a 404 or 500 still
                // stores its body and returns true. Transport errors from execute propagate as
                // IOException.
                String responseAsString = EntityUtils.toString(response.getEntity());

                BufferedReader bufReader = new BufferedReader(new StringReader(responseAsString));
                String line;
                while ((line = bufReader.readLine()) != null)
                {
                    logger.trace(line);
                }
                this.setHttpResponse(responseAsString);

                return true;
            }
        }
        else
        {
            if (this.response == null)
            {
                this.response = new APIResponse();
            }
            this.response.setResult("error");
            this.response.setMessage("No remote connection URL is set.");
            logger.error(this.response.getMessage());
        }
        return false;
    }

    public APIResponse getResponse()
    {
        return response;
    }

    public void setResponse(APIResponse response)
    {
        this.response = response;
    }

    public String getHttpResponse()
    {
        return httpResponse;
    }

    public RemoteConnection getPeer()
    {
        return peer;
    }

    public void setPeer(RemoteConnection peer)
    {
        this.peer = peer;
    }

    public String getOp()
    {
        return op;
    }

    public void setOp(String op)
    {
        // Requires a peer to be set when op lacks a leading slash, since peer.getUrl() is read; a
        // leading slash is kept as given.
        if (op.startsWith("/"))
        {
            this.op = op;
        }
        else
        {
            if (!this.peer.getUrl().endsWith("/"))
            {
                this.op = "/";
            }
            else
            {
                this.op = "";
            }
            this.op = this.op.concat(op);
        }
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

}
