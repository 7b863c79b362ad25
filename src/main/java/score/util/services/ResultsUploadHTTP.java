/*
 * Checks that the results file exists and that a target URL is set, then builds a client with
 * fixed timeouts. It sends one POST whose body is the file, with a Basic authorization header
 * built by hand when a user is set. The reply body is always read; only a 2xx status counts as
 * success. I/O failures and a malformed URL both end in false, and try-with-resources closes the
 * client on every path.
 */
package score.util.services;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;

import score.io._BaseIO;
import score.util.ScoreLoggerFactory;
import score.util.scorepad.SPD;

/**
 * Publishes the final results: POSTs the contest's results data file (report_results3.xml, the
 * most complete one) as application/xml to SPD.HTTPUPLOADURL with HTTP basic authentication
 * (SPD.HTTPUPLOADUSER, SPD.HTTPUPLOADPASS).
 */
public class ResultsUploadHTTP
{
    private final static Logger logger = ScoreLoggerFactory.make();

    /**
     * @return true when the server accepted the results (a 2xx reply)
     */
    public static boolean upload()
    {
        File results = new File(_BaseIO.getReportsDirFilename("results3.xml"));
        if (!results.isFile())
        {
            logger.error("There is no results file " + results.getPath() + " to upload: run the results report first.");
            return false;
        }
        if (SPD.HTTPUPLOADURL == null || SPD.HTTPUPLOADURL.isEmpty())
        {
            logger.error("No HTTP upload URL is set.");
            return false;
        }
        // The client waits up to 20 seconds to connect and up to 60 seconds of silence while the
        // reply is read.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(20000).setSocketTimeout(60000).build();
        try (CloseableHttpClient client = HttpClientBuilder.create().setDefaultRequestConfig(config).build())
        {
            HttpPost post = new HttpPost(SPD.HTTPUPLOADURL);
            if (SPD.HTTPUPLOADUSER != null && !SPD.HTTPUPLOADUSER.isEmpty())
            {
                // A null password becomes empty, so user "ab" with no password sends the Base64 of
                // "ab:".
                String userPass = SPD.HTTPUPLOADUSER + ":" + (SPD.HTTPUPLOADPASS == null ? "" : SPD.HTTPUPLOADPASS);
                post.setHeader(HttpHeaders.AUTHORIZATION,
                        "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8)));
            }
            post.setEntity(new FileEntity(results, ContentType.create("application/xml")));
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            // The body is read before the status is judged, so a refusal can be logged with the
            // server's own explanation.
            String body = EntityUtils.toString(response.getEntity());
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and succeed, while 302
            // gives 3 and 404 gives 4 and are refused.
            if (status / 100 != 2)
            {
                logger.error("The results upload was refused (" + response.getStatusLine() + "): " + body);
                return false;
            }
            logger.info("Final results uploaded. They are at " + SPD.HTTPRESULTSURL);
            return true;
        }
        catch (IOException | IllegalArgumentException e)
        {
            // Besides network errors, this also catches the IllegalArgumentException that HttpPost
            // throws for a URL that is not a valid URI.
            logger.error("HTTP upload to " + SPD.HTTPUPLOADURL + " failed: " + e.getMessage());
            return false;
        }
    }
}
